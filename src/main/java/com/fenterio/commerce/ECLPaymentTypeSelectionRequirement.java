package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.EnumSet;

/**
 * The payment types that one has to be chosen from for the transaction.
 */
public class ECLPaymentTypeSelectionRequirement {

    private final EnumSet<ECLPaymentType> paymentTypes;

    /**
     * The collection is kept by reference, as the tender hands it over.
     */
    public ECLPaymentTypeSelectionRequirement(EnumSet<ECLPaymentType> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public EnumSet<ECLPaymentType> getPaymentTypes() {
        return paymentTypes;
    }
}
