package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

/**
 * Converts the commerce card types a transaction allows to the payment types of the RBA wrapper.
 */
class RBAWrapperPaymentTypeToTenderType {

    /**
     * Null and UNKNOWN have no payment type and give null, which the caller skips.
     */
    static IngenicoPaymentType convert(ECLCardType cardType) {
        if (cardType == null) {
            return null;
        }

        switch (cardType) {
            case CREDIT:
                return IngenicoPaymentType.CREDIT;
            case DEBIT:
                return IngenicoPaymentType.DEBIT;
            case EBT_FOOD_STAMP:
                return IngenicoPaymentType.EBT_FOOD_STAMP;
            case EBT_CASH_BENEFIT:
                return IngenicoPaymentType.EBT_CASH_BENEFIT;
            default:
                return null;
        }
    }
}
