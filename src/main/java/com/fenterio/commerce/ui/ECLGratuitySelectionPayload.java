/*
 * Carries the data for a gratuity selection prompt as immutable public fields: the transaction
 * amount, the quick-value choices, and two flags for offering an other-amount option and a
 * language-change option. One constructor leaves every field at null or false; the other sets all
 * four as given.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.List;

/**
 *   ECLGratuitySelectionPayload.java
 *   Contains data for a REQ from the CSDK Framework to libECL requesting that the user select a gratuity amount
 */
public class ECLGratuitySelectionPayload {
    public final ECLMoney transactionAmount;
    public final List<ECLGratuityQuickValue> gratuityQuickValues;
    public final boolean includeOtherAmount;
    public final boolean allowLanguageSelection;

    /**
     * Both object fields are null here, so code reading this payload should check the amount and
     * the list before using them.
     */
    public ECLGratuitySelectionPayload() {
        this.transactionAmount = null;
        this.gratuityQuickValues = null;
        this.includeOtherAmount = false;
        this.allowLanguageSelection = false;
    }

    public ECLGratuitySelectionPayload(ECLMoney transactionAmount,
                                       List<ECLGratuityQuickValue> gratuityQuickValues,
                                       boolean includeOtherAmount,
                                       boolean allowLanguageSelection) {
        this.transactionAmount = transactionAmount;
        this.gratuityQuickValues = gratuityQuickValues;
        this.includeOtherAmount = includeOtherAmount;
        this.allowLanguageSelection = allowLanguageSelection;
    }
}
