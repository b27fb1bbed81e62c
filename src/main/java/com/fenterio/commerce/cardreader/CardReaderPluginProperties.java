/*
 * Immutable set of plugin traits, built through its nested Builder.
 */
package com.fenterio.commerce.cardreader;

public class CardReaderPluginProperties
{
	private final boolean usesUiFramework;
	
	public static class Builder
	{
		/**
		 * Defaults to false when usesUiFramework is never called on the builder, unlike the
		 * default getPluginProperties, which sets true.
		 */
		private boolean usesUiFramework;
		
		public Builder usesUiFramework(boolean theUsesUiFramework)
			{ usesUiFramework = theUsesUiFramework; return this; }
		
		public CardReaderPluginProperties build()
			{ return new CardReaderPluginProperties(this); }
	}
	
	private CardReaderPluginProperties(Builder builder)
	{
		usesUiFramework = builder.usesUiFramework;
	}
	
	public boolean usesUiFramework() { return usesUiFramework; }
}
