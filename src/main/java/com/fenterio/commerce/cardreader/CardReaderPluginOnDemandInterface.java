/*
 * Lists the reader operations a host can start on demand: card reads, PIN entry, amount
 * verification, signature and user input, forms, device settings such as time zone, volume and
 * reboot time, key loading, MAC calculation and maintenance. Only getDailyRebootTime and getVolume
 * return a value; every other method returns void, so none of them hand back a result to the
 * caller. clearSessionKeys alone has a default, which does nothing.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCardData;
import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardReaderUserInputType;
import com.fenterio.commerce.ECLFenterioConfigurationType;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;

import java.util.EnumSet;
import java.util.List;

public interface CardReaderPluginOnDemandInterface
{
	/**
	 * The set limits which card entry types this read accepts.
	 */
	public void startCardRead(EnumSet<ECLCardEntryType> entryModes);
	public void cancelCardRead();
	/**
	 * Takes the card data from an earlier read.
	 */
	public void startPinEntry(ECLCardData cardData);
	public void startAmountVerification(CardReaderAmountVerificationRequest amountVerificationRequest);

	public void startSignatureCapture();
	public void startUserInput(ECLCardReaderUserInputType requestType);
	public void showForm(ECLCardReaderInterface.Form form);
	/**
	 * Returns nothing despite its name, so the status cannot be read from this call.
	 */
	public void getDeviceStatus();
	public void setDailyRebootTime(ECLTime dailyRebootTime);
	public ECLTime getDailyRebootTime();
	public void setShutdownTimeout(int shutdownTimeout);
	public void updateTimeZone(ECLTimeZone timeZone);
	public void updateVolume(ECLVolumeLevel volume);
	public ECLVolumeLevel getVolume();
	/**
	 * The request carries the data and, optionally, a session key and key index; its
	 * cleanupMacData zeroes the data.
	 */
	public void calculateMacValue(CardReaderMacValueCalculationRequest macValueRequest);
	/**
	 * Loads both MAC and PIN session keys from a single request.
	 */
	public void loadSessionKeys(CardReaderSessionKeysLoadRequest loadSessionKeysRequest);
	public void resetDeviceState();
	public void rebootDevice();
	public void configureCardReader(ECLCardReaderConfiguration cardReaderConfiguration);
	public void performPublicKeysUpdate(CardReaderPublicKeysUpdateRequest publicKeyUpdateRequest);
	/**
	 * The window length is given in minutes alongside the time.
	 */
	public void setTmsUpdateCheckTimeWindow(ECLTime time, int checkTimeWindowInMinutes);
	/**
	 * Takes a list, so several configuration types can be cleared in one call.
	 */
	public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> fenterioConfigTypes);
	
	/**
	 * Removes any loaded session keys.
	 * 
	 */
	public default void clearSessionKeys() {}
}
