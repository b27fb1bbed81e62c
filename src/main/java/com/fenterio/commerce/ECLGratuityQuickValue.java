package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * ECLGratuityQuickValue instances specify amounts which will be used to populate the UI presenting the Gratuity related
 * quick values to the consumer.
 */
public class ECLGratuityQuickValue {

    public enum ECLGratuityQuickValueType {
        MONETARY_AMOUNT,
        PERCENTAGE
    }

    @JsonProperty("valueType")
    private ECLGratuityQuickValueType valueType = null;

    @JsonProperty("valueAsAmount")
    private ECLMoney amount = null;

    @JsonProperty("valueAsPercentage")
    private BigDecimal percentage = null;

    /**
     * Leaves every field null, so getValueType and getValue both return null.
     */
    public ECLGratuityQuickValue() {
    }

    /**
     * Creates a QuickValue for a gratuity which is specified as percentage of the Base Amount.
     *
     * @param percentage
     *            The gratuity amount as a Percentage of the Base Amount.
     */
    public ECLGratuityQuickValue(BigDecimal percentage) {
        this.valueType = ECLGratuityQuickValueType.PERCENTAGE;
        this.percentage = percentage;
    }

    /**
     * Creates a QuickValue for a gratuity which is specified as an absolute monetary amount.
     *
     * @param monetaryAmount
     *            The gratuity as a monetary amount.
     */
    public ECLGratuityQuickValue(ECLMoney monetaryAmount) {
        this.valueType = ECLGratuityQuickValueType.MONETARY_AMOUNT;
        this.amount = monetaryAmount;
    }

    @JsonIgnore
    public ECLGratuityQuickValueType getValueType() {
        return valueType;
    }

    @JsonIgnore
    public Object getValue() {
        // Each constructor sets exactly one of the two fields, so the value matches getValueType.
        // Callers cast according to that type.
        return (percentage != null ? percentage : amount);
    }
}
