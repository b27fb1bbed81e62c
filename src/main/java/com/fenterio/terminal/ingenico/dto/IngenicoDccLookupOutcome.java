/*
 * Immutable record of a Dcc lookup: whether the card is eligible, the merchant and cardholder
 * currencies and amounts, the conversion rate, the markup percentage and a base amount. All values
 * are set once in the constructor and exposed through getters, with no checks or calculations.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoDccLookupOutcome {
    private final boolean dccEligible;
    private final String dccMerchantCurrency;
    /**
     * Currencies and amounts are plain Strings, while the base amount is an ECLMoney. Nothing here
     * links one to the other, so the strings are kept exactly as supplied.
     */
    private final String dccMerchantAmount;
    private final String dccCardholderCurrency;
    private final String dccCardholderAmount;
    /**
     * Primitive doubles cannot be null, so these always hold a number, even when dccEligible is
     * false.
     */
    private final double dccConversionRate;
    private final double dccMarkupPercent;
    private final ECLMoney baseAmount;

    public IngenicoDccLookupOutcome(boolean dccEligible,
                                    String dccMerchantCurrency,
                                    String dccMerchantAmount,
                                    String dccCardholderCurrency,
                                    String dccCardholderAmount,
                                    double dccConversionRate,
                                    double dccMarkupPercent,
                                    ECLMoney baseAmount) {
        // The fields are assigned in a different order from the parameters. The parameters run
        // currency then amount for both merchant and cardholder, so callers must pass them in that
        // order.
        this.dccEligible = dccEligible;
        this.dccMerchantAmount = dccMerchantAmount;
        this.dccMerchantCurrency = dccMerchantCurrency;
        this.dccCardholderCurrency = dccCardholderCurrency;
        this.dccCardholderAmount = dccCardholderAmount;
        this.dccConversionRate = dccConversionRate;
        this.dccMarkupPercent = dccMarkupPercent;
        this.baseAmount = baseAmount;
    }

    public boolean isDccEligible() {
        return this.dccEligible;
    }

    public String getDccMerchantCurrency() {
        return this.dccMerchantCurrency;
    }

    public String getDccMerchantAmount() {
        return this.dccMerchantAmount;
    }

    public String getDccCardholderCurrency() {
        return this.dccCardholderCurrency;
    }

    public String getDccCardholderAmount() {
        return this.dccCardholderAmount;
    }

    public double getDccConversionRate() {
        return this.dccConversionRate;
    }

    public double getDccMarkupPercent() {
        return this.dccMarkupPercent;
    }

    public ECLMoney getBaseAmount() {
        return this.baseAmount;
    }
}
