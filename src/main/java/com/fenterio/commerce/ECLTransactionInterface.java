package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * A transaction created by the transaction processor.
 */
public interface ECLTransactionInterface {

    ECLTransactionType getType();

    ECLValidationErrors validate();

    ECLLanguageInformation getLanguageInformation();

    String getTransactionLaneNumber();

    void setTransactionLaneNumber(String laneNumber);

    String getClientTransactionIdentifier();

    /**
     * @return null when a receipt can be made for this transaction, otherwise why not
     */
    ECLCommerceError checkReceiptSupport();

    ECLCurrencyCode getCurrencyCode();
}
