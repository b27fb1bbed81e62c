/*
 * Supplies the EMV contact and contactless configuration data as streams.
 */
package com.fenterio.commerce.cardreader;

import java.io.InputStream;

public interface CardReaderConfigurationLoaderInterface
{
	public InputStream getEmvContactConfigurationStream();
	public InputStream getEmvContactlessConfigurationStream();
}
