package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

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
}
