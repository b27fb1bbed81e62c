package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An amount of money that may be negative, such as a settlement total with more refunds than
 * sales. ECLMoney refuses negative amounts, so the amount is held here and getAmount is
 * overridden; equals and hashCode of ECLMoney go through getAmount and so see it.
 */
public class ECLMoneySupportingNegativeMoney extends ECLMoney {

    /**
     * Shadows the amount of ECLMoney, which stays 0. Jackson reads and writes this one.
     */
    @JsonProperty("amount")
    private long amount;

    /**
     * For Jackson, which then sets the amount and the currency code.
     */
    private ECLMoneySupportingNegativeMoney() {
        super(null, 0L);
    }

    /**
     * @param amount the amount in the minor unit of the currency, negative or not
     */
    public ECLMoneySupportingNegativeMoney(ECLCurrencyCode currencyCode, long amount) {
        super(currencyCode, 0L);
        this.amount = amount;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public String presentation() {
        return (getCurrencyCode() != null ? getCurrencyCode().name() : "null") + ", " + amount;
    }
}
