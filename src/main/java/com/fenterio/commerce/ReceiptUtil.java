package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Utility class for receipt handling
 */
public class ReceiptUtil {

    /**
     * EMV_PROXIMITY Amex transactions in CAD currency print without a signature
     *
     * @param transactionTotalAmount  Transaction total amount or null or zero
     * @param applicationDedicatedFileName  Application Dedicated File Name or null or empty
     * @param cardEntryType  How the card transaction was conducted
     * @return True if the signature line should be printed on the receipt
     */
    public static boolean transactionSupportsSignature(ECLMoney transactionTotalAmount, String applicationDedicatedFileName, ECLCardEntryType cardEntryType) {
        // A null total skips the check, so the signature line is kept.
        if (transactionTotalAmount != null) {
            ECLEmvApplicationProviderRid applicationProviderRid = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(applicationDedicatedFileName);
            // The signature is dropped only when all three hold: CAD currency, Amex resolved from
            // the AID, and contactless EMV entry. Any other combination prints it.
            return !(
                transactionTotalAmount.getCurrencyCode() == ECLCurrencyCode.CAD
                && applicationProviderRid == ECLEmvApplicationProviderRid.AMEX
                && cardEntryType == ECLCardEntryType.EMV_PROXIMITY
            );
        }
        return true;
    }
}
