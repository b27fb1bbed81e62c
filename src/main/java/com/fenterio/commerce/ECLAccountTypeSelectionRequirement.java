package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;

import java.util.EnumSet;

/**
 * The account types that one has to be chosen from for the transaction.
 */
public class ECLAccountTypeSelectionRequirement {

    private final EnumSet<ECLAccountType> accountTypes;

    /**
     * The collection is kept by reference, as the tender hands it over.
     */
    public ECLAccountTypeSelectionRequirement(EnumSet<ECLAccountType> accountTypes) {
        this.accountTypes = accountTypes;
    }

    public EnumSet<ECLAccountType> getAccountTypes() {
        return accountTypes;
    }
}
