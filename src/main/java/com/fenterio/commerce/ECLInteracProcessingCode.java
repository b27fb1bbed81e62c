package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;

/**
 * Processing code of a Canadian INTERAC debit transaction (EMV tag 37 of the authorization request
 * and the first field of its MAC data): two digits for the transaction type (00 purchase,
 * 09 purchase with cash back, 20 return), then the account debited and the account credited, each
 * as 00 default, 10 savings or 20 chequing.
 */
public enum ECLInteracProcessingCode {
    UNKNOWN(null),
    PURCHASE_DEFAULT("000000"),
    PURCHASE_SAVINGS("001000"),
    PURCHASE_CHECKING("002000"),
    PURCHASE_WITH_CASHBACK_DEFAULT("090000"),
    PURCHASE_WITH_CASHBACK_SAVINGS("091000"),
    PURCHASE_WITH_CASHBACK_CHECKING("092000"),
    RETURN_DEFAULT("200000"),
    RETURN_SAVINGS("200010"),
    RETURN_CHECKING("200020");

    private final String code;

    ECLInteracProcessingCode(String code) {
        this.code = code;
    }

    /**
     * @return the six-digit code, or null for UNKNOWN
     */
    public String getCode() {
        return code;
    }

    /**
     * A sale debits the card's account. Account types other than checking and savings use the
     * card's default account. The card entry type does not change the code.
     */
    public static ECLInteracProcessingCode getSaleProcessingCode(ECLAccountType accountType, ECLCardEntryType cardEntryType, boolean withCashback) {
        if (accountType == ECLAccountType.CHECKING) {
            return withCashback ? PURCHASE_WITH_CASHBACK_CHECKING : PURCHASE_CHECKING;
        }
        if (accountType == ECLAccountType.SAVINGS) {
            return withCashback ? PURCHASE_WITH_CASHBACK_SAVINGS : PURCHASE_SAVINGS;
        }
        return withCashback ? PURCHASE_WITH_CASHBACK_DEFAULT : PURCHASE_DEFAULT;
    }

    /**
     * A return credits the card's account, so the account stands in the second account field.
     */
    public static ECLInteracProcessingCode getReturnProcessingCode(ECLAccountType accountType, ECLCardEntryType cardEntryType) {
        if (accountType == ECLAccountType.CHECKING) {
            return RETURN_CHECKING;
        }
        if (accountType == ECLAccountType.SAVINGS) {
            return RETURN_SAVINGS;
        }
        return RETURN_DEFAULT;
    }
}
