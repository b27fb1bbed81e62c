/*
 * Defines what a card reader plugin offers for finding, connecting to, updating and querying a
 * reader. The abstract methods cover device search, the connection lifecycle, reader information,
 * quick chip and the daily reboot listener. The default methods let a plugin skip optional
 * features: most do nothing or return null. Pairing-related defaults still answer through the
 * supplied listener, by ending the search or reporting that pairing is not supported, so callers
 * get a callback.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.DeviceUpdateListener;
import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCardReaderDailyRebootNotificationListener;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCommerceException;
import com.fenterio.commerce.ECLDeviceLedPairingListener;
import com.fenterio.commerce.ECLDevicePairingListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginSearchListener;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

import nornelin.content.Activity;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.Map;

public interface CardReaderManagerInterface
{
	/**
	 * Passed as an EnumSet to getCardReaderInformation, so a caller can ask for none, one or both
	 * behaviours at once.
	 */
	public static enum CardReaderInformationRetrievalFlag
	{
		RECONNECT_IF_NEEDED,
		VERSION_INFO_ONLY
	}
	
	/**
	 * Results are delivered through the search listener rather than returned, and
	 * stopFindingDevices ends the search.
	 */
	public abstract void findDevices(EnumSet<CardReaderConnectionMethod> connectionMethods, CardReaderPluginSearchListener searchListener);
	public abstract void stopFindingDevices();
	public abstract void connect(String deviceId);
	public abstract void disconnect();
	/**
	 * The only abstract method declaring ECLCommerceException, so callers must handle a failed
	 * up-to-date check.
	 */
	public abstract boolean isUpToDate() throws ECLCommerceException;
	public abstract void update();
	public abstract boolean isConnected();
	public abstract CardReaderConnectionMethod getCurrentConnectionMethod();
	/**
	 * The retrieval flags shape how the information is gathered, such as reconnecting first or
	 * fetching version details only.
	 */
	public abstract ECLCardReaderAttributes getCardReaderInformation(EnumSet<CardReaderInformationRetrievalFlag> retrievalFlags);
	public abstract void enableQuickChip(boolean enableQuickChip);
	public abstract boolean isConnectionSecured();
	public abstract void setDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener);

	//Optional methods:
	
	public default void findPairableDevices(EnumSet<CardReaderConnectionMethod> connectionMethods, CardReaderPluginSearchListener listener)
		{ listener.cardReaderSearchDone(); } 
	
	/**
	 * By default the listener is told at once, with a null first argument, that device pairing is
	 * not supported.
	 */
	public default void pair(String deviceId, ECLDevicePairingListener pairingListener)
		{ pairingListener.deviceOperationError(null, new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported)); }
	  
	/**
	 * This and the no-op defaults that follow let a plugin without LED pairing, production
	 * switching, configuration items or update listening leave them unimplemented.
	 */
	public default void setLedPairingListener(ECLDeviceLedPairingListener listener) {}
    
	public default void setIsProduction(boolean isProduction) {}
	
	public default void setConfigurationItem(String item, Integer value) {}
	
	public default void setExpectedCardReaderSerialNumber(String serialNumber) {}
	
	public default void cardReaderInitialized() {}
	
	public default void startScheduledNotificationsForInitializedCardReader() {}
	
	public default void setDeviceUpdateListener(DeviceUpdateListener listener) {}
	
	public default void updateConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {}
	
	/**
	 * Both this and resetCurrentLanguage return null by default and change nothing, so callers
	 * must allow a null result.
	 */
	public default ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation forLanguage)
		{ return null; }
	
	public default ECLLanguageInformation resetCurrentLanguage()
		{ return null; }
	
	public default void currentLanguageNotNeededAnymore() {}
	
	public default void setBridgeMaintenanceSystem(BmsInterface bmsInterface) {}
	
	/**
	 * Set the bundled PIN entry activity to allow a PIN entry open/close to occur
	 * 
	* @param activity Contains the activity instance 
	 */
	public default void setPinEntryActivity(Activity activity) {};
	
	/**
	 * Contact and contactless configuration arrive as separate streams, matching the two getters
	 * of CardReaderConfigurationLoaderInterface; the default neither reads nor closes them.
	 */
	public default void setEmvConfiguration(InputStream emvContactConfiguration, InputStream emvContactlessConfiguration) {}
}
