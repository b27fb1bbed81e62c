package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;

/**
 *   ECLCardReadPromptPayload.java
 *   Contains data for a REQ from the CSDK Framework to libECL requesting that the user be prompted for card read method
 */
public class ECLCardReadPromptPayload {
    /**
     * The set is stored as passed, not copied, so a caller that changes it afterwards changes this
     * payload too.
     */
    public final EnumSet<ECLCardEntryType> openedCardEntryTypes;
    public final ECLMoney transactionAmount;

    /**
     * The no-argument constructor leaves both the entry types and the amount null, so readers must
     * handle null.
     */
    public ECLCardReadPromptPayload() {
        this.openedCardEntryTypes = null;
        this.transactionAmount = null;
    }

    public ECLCardReadPromptPayload(EnumSet<ECLCardEntryType> openedCardEntryTypes,
                                    ECLMoney transactionAmount) {
        this.openedCardEntryTypes = openedCardEntryTypes;
        this.transactionAmount = transactionAmount;
    }
}
