package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;

import java.util.EnumSet;

/**
 * An account with a payment gateway, created by ECLCommerce.createAccount and handed to
 * ECLAccountListener.accountDidInitialize.
 */
public interface ECLAccountInterface {

    ECLAccountListener getListener();

    ECLTransactionProcessorInterface getTransactionProcessor();

    /**
     * @return the receipt processor, or null if the account has none
     */
    ECLReceiptProcessorInterface getReceiptProcessor();

    /**
     * @return the historian, or null if the account has none
     */
    ECLHistorianInterface getHistorian();

    ECLDevicesInterface<ECLCardReaderInterface> getCardReaders();

    ECLDevicesInterface<ECLPrinterInterface> getPrinters();

    ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders();

    /**
     * Searches for every enabled kind of device.
     *
     * @return null when the search started, otherwise why it did not
     */
    ECCError findDevices(ECLFindDevicesListener listener, boolean forceToDisconnect, int timeoutInSeconds);

    ECLTerminalConfiguration getTerminalConfiguration();

    String getTransactionLaneNumber();

    ECLAccountInformation getAccountInformation();

    /**
     * Updates the EMV keys of the card reader.
     *
     * @param hostEmvKeyUpdateTime the time the host last updated its EMV keys, or null
     */
    void updateKeys(ECLCardReaderInterface cardReader, String hostEmvKeyUpdateTime);

    void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes, ECLAccountRetrieveSessionKeysListener listener);

    void appDidBecomeActive();

    void appWillResignActive();

    void appWillTerminate();

    void validateAccount(ECLAccountValidationListener listener);

    void validateBmsCredentials(ECLAccountValidationListener callback);

    void retrieveAccountInformation(ECLAccountInformationRetrievalListener listener);

    void retrieveAccountInformationWithUpdate(ECLAccountInformationRetrievalListener listener);

    ECLEnvironmentInfoInterface getEnvironmentInfo();

    void propertiesDidChange(ECLAccountValidationListener listener);

    void setUpdateKeysListener(ECLUpdateKeysListener theUpdateKeysListener);

    ECLLanguageInformation getLanguageInformation(boolean enforceSupportedLanguage);

    void setTerminalDeviceConfiguration(ECLTerminalDeviceConfiguration terminalDeviceConfiguration);

    void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode cardholderInputMode);

    /**
     * @return the language information that resulted from the override
     */
    ECLLanguageInformation overrideDefaultTerminalLanguage(ECLLanguageInformation languageInformation);

    void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences debitNetworkPrefs);

    void overrideSignatureOption(ECLSignatureOption signatureOption);

    /**
     * Only the card reader providers present now receive the listener.
     */
    void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener);

    /**
     * Only the card reader providers present now receive the listener.
     */
    void setTmsUpdateListener(ECLTmsUpdateListener listener);

    void setCardReaderSerialNumberListener(ECLCardReaderSerialNumberListener listener);

    void setTransactionLaneNumber(String laneNumber);

    boolean isSearchTransactionSupported();

    /**
     * @return the store-and-forward account, or null if the account has none
     */
    ECLStoreAndForwardAccountInterface getStoreAndForward();
}
