package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The ECLMoney class represents a valid amount of money containing the BASIC unit of the currency code plus fraction digits.
 * Let's take USD as an example. The BASIC unit is a "Dollar" and the fraction digits are two (e.g. Cents)
 * When an amount in the form of a double for USD 10.01 USD is provided, the resulting "amount" field is 1001"
 */
@SupportedSince(Version = "3.0.0")
public class ECLMoney implements Serializable {

    @JsonProperty("amount")
    private long amount;
    @JsonProperty("currencyCode")
    private ECLCurrencyCode currencyCode;

    private ECLMoney() {
    }

    /**
     * Creates an ECLMoney object from an amount already given in the minor unit of the provided currency code.
     *
     * @throws IllegalArgumentException if the amount is < 0
     */
    public ECLMoney(ECLCurrencyCode currencyCode, long amount) throws IllegalArgumentException {
        // Zero is allowed. Unlike the double constructor, currencyCode is not checked here and may
        // be null.
        if (amount < 0L) {
            throw new IllegalArgumentException("amount must not be negative");
        }
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    /**
     * Creates a money object from an amount in the basic unit of the provided currency code,
     * rounded to the minor unit.
     *
     * @throws IllegalArgumentException if the amount is < 0, currencyCode is null or its fraction digits are negative
     */
    public ECLMoney(ECLCurrencyCode currencyCode, double amount) throws IllegalArgumentException {
        // Checked first because the next check dereferences currencyCode.
        if (currencyCode == null) {
            throw new IllegalArgumentException("currency code must not be null");
        }
        if (currencyCode.getFractionDigits() < 0) {
            throw new IllegalArgumentException("The fraction digits of the currency code must not be negative");
        }
        if (amount < 0d) {
            throw new IllegalArgumentException("amount must not be negative");
        }
        this.currencyCode = currencyCode;
        // Example: 0.29 with two fraction digits multiplies to 28.999999999999996; Math.round
        // gives 29 where a cast would truncate to 28. Zero fraction digits keep the multiple at 1.
        // NaN passes the sign check and rounds to 0.
        double fractionMultiple = Math.pow(10, currencyCode.getFractionDigits());
        double finalAmountInMinor = amount * fractionMultiple;
        this.amount = Math.round(finalAmountInMinor);
    }

    /**
     * The amount of money in minor of currency
     *
     * @return valid amount value
     */
    public long getAmount() {
        return this.amount;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ECLMoney that = (ECLMoney) o;

        // Currency is compared by enum identity. hashCode below matches this, with a null currency
        // hashing to 0.
        return getAmount() == that.getAmount() && getCurrencyCode() == that.getCurrencyCode();
    }

    @Override
    public int hashCode() {
        int result = Long.valueOf(getAmount()).hashCode();
        result = 31 * result + (getCurrencyCode() != null ? getCurrencyCode().hashCode() : 0);
        return result;
    }

    public String presentation() {
        return (this.currencyCode != null ? this.currencyCode.name() : "null") + ", " + this.amount;
    }
}
