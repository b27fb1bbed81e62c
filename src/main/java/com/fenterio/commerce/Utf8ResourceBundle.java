/*
 * Pairs a ResourceBundle with the Locale it stands for and passes string lookups straight through
 * to the bundle.
 */
package com.fenterio.commerce;

import java.util.Locale;
import java.util.ResourceBundle;

class Utf8ResourceBundle
{
	private final ResourceBundle resourceBundle;
	private final Locale locale;
	
	public Utf8ResourceBundle(Locale theLocale, ResourceBundle theBundle)
	{
		locale = theLocale;
		resourceBundle = theBundle;
	}
	
	public Locale getLocale() {return locale;}
	
	public String getString(String key)
	{
		// A missing key surfaces as the bundle's MissingResourceException, since nothing here
		// catches it.
		return resourceBundle.getString(key);
	}
}
