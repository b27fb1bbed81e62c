/*
 * Entry point a card reader plugin implements. After initialize, the host sets connection,
 * operation and update listeners and reaches the plugin's work through three sub-interfaces:
 * reader management, transactions and on-demand operations. Optional inputs such as localized
 * strings, persistent settings and terminal configuration have empty defaults, the TCP/IP server
 * interface defaults to null, and the plugin properties default to using the UI framework.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCommerceStringInterface;
import com.fenterio.commerce.ECLPersistentSettingsInterface;
import com.fenterio.commerce.ECLTerminalConfiguration;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginConnectionListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginOperationListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginUpdateListener;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import nornelin.content.Context;

public interface CardReaderPluginInterface
{
	/**
	 * Receives the platform context and whether the plugin runs against production.
	 */
	public void initialize(Context context, boolean isProductionEnvironment); 

	public ECLDeviceProviderType getDeviceProviderType();
	public void setConnectionListener(CardReaderPluginConnectionListener listener);
	public void setOperationListener(CardReaderPluginOperationListener listener);
	public void setUpdateListener(CardReaderPluginUpdateListener listener);
	/**
	 * This and the two getters below hand out the sub-interfaces the host drives directly.
	 */
	public CardReaderManagerInterface getCardReaderManagerInterface();
	public CardReaderPluginTransactionInterface getTransactionInterface();
	public CardReaderPluginOnDemandInterface getOnDemandInterface(); 
	
	/**
	* Sets any localized strings to use during processing.
	* <p>
	* 
	* @param commerceStrings Contains commerce strings to be used during processing.
	*/
	public default void setCommerceStringInterface(ECLCommerceStringInterface commerceStrings) {};
	
	public default void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {};
	public default void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {};
	/**
	 * Returns null by default even after setTerminalConfiguration, because the default setter
	 * stores nothing; a plugin must override both to keep the value.
	 */
	public default ECLTerminalConfiguration getTerminalConfiguration() { return null; };
	
	public default CardReaderPluginTcpIpServerInterface getTcpIpServerInterface() { return null; } //returns null by default
	
	/**
	 * Builds a new properties object on each call; a plugin not using the UI framework overrides
	 * this to return false.
	 */
	public default CardReaderPluginProperties getPluginProperties()
		{ return new CardReaderPluginProperties.Builder().usesUiFramework(true).build(); } //Default: uses the UI framework
}
