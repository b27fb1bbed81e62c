/*
 * Describes a number-entry prompt as immutable public fields: a title key with default text, the
 * kind of input, length limits and an optional currency. Its three constructors build an empty
 * payload, a payload without a currency, or a full one.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

/**
 *   ECLNumberInputPayload.java
 *   Contains data for a REQ from the CSDK Framework to libECL requesting that the user input a number
 */
public class ECLNumberInputPayload {
    public final String titleId;
    public final String titleDefaultText;
    public final NumberInputType inputType;
    public final int minLength;
    public final int maxLength;
    public final ECLCurrencyCode currencyCode;

    /**
     * Leaves both length limits at 0 and every object field null.
     */
    public ECLNumberInputPayload() {
        this.titleId = null;
        this.titleDefaultText = null;
        this.inputType = null;
        this.minLength = 0;
        this.maxLength = 0;
        this.currencyCode = null;
    }


    /**
     * Delegates to the six-argument constructor with a null currency, so currencyCode is null
     * whenever this form is used.
     */
    public ECLNumberInputPayload(String titleId, String titleDefaultText, NumberInputType inputType, int minLength, int maxLength) {
        this(titleId, titleDefaultText, inputType, minLength, maxLength, null);
    }

    public ECLNumberInputPayload(String titleId, String titleDefaultText, NumberInputType inputType, int minLength, int maxLength, ECLCurrencyCode currencyCode) {
        this.titleId = titleId;
        this.titleDefaultText = titleDefaultText;
        this.inputType = inputType;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.currencyCode = currencyCode;
    }
    public enum NumberInputType {
        MONEY, NUMBER, NUMBER_DECIMAL
    }
}
