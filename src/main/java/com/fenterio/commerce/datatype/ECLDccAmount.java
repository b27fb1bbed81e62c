package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds the dcc amount information resulting from a dcc lookup.
 *
 */
@SupportedSince(Version = "6.5.0")
public class ECLDccAmount
{
    /**
     * The (POS currency) amount for which the lookup was requested
     */
    @JsonProperty("baseAmount")
    private final ECLMoney baseAmount;

    /**
     * The amount, represented in a string representation, in the dcc currency
     */
    @JsonProperty("cardholderAmountString")
    private final String cardholderAmountString;

    /**
     * The amount of the dcc currency
     */
    @JsonProperty("cardholderAmount")
    private final long cardholderAmount;

    /**
     * The cardholder ISO 4217 currency code to be charged by Fenterio
     */
    @JsonProperty("cardholderCurrency")
    private final String cardholderCurrency;

    /**
     * cardholderAmount has no creator parameter; it is derived from the amount string and currency
     * here, so the two stay in step when built this way.
     */
    @JsonCreator
    public ECLDccAmount(
        @JsonProperty("baseAmount") ECLMoney baseAmount,
        @JsonProperty("cardholderAmountString") String cardholderAmountString,
        @JsonProperty("cardholderCurrency") String cardholderCurrency)
    {
        super();

        this.baseAmount = baseAmount;
        this.cardholderAmountString = cardholderAmountString;
        this.cardholderCurrency = cardholderCurrency;
        // Uses the constructor arguments rather than the fields, so the order of these assignments
        // does not matter.
        this.cardholderAmount = ECLMoneyUtil.convertStringToAmount(cardholderAmountString, cardholderCurrency);
    }

    public ECLMoney getBaseAmount()
    {
        return baseAmount;
    }

    public String getCardholderAmountString()
    {
        return cardholderAmountString;
    }

    public long getCardholderAmount()
    {
        return cardholderAmount;
    }

    public String getCardholderCurrency()
    {
        return cardholderCurrency;
    }
}
