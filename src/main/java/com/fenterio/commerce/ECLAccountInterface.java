package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;

/**
 * An account with a payment gateway, created by ECLCommerce.createAccount and handed to
 * ECLAccountListener.accountDidInitialize.
 */
public interface ECLAccountInterface {

    ECLAccountListener getListener();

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
