/*
 * Holds DCC eligibility data as a read-only value: a token, cardholder and merchant amounts and
 * currencies, a conversion rate, a markup percent, a rate provider, an ECLDccAmount and an HSM
 * card token. Objects are filled either by the nine-argument constructor or by Jackson through the
 * annotated private fields, and only getters are exposed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@SupportedSince(Version = "6.5.0")
public class ECLDccEligibilityInfo {

    /**
     * Each JSON key equals its field name, so renaming a field keeps the wire format as long as
     * the annotation value stays.
     */
    @JsonProperty("dccToken")
    private String dccToken;

    @JsonProperty("cardholderAmount")
    private String cardholderAmount;

    @JsonProperty("cardholderCurrency")
    private String cardholderCurrency;

    /**
     * Amounts are kept as strings while the rate and markup are BigDecimal, so no parsing or
     * rounding happens in this class.
     */
    @JsonProperty("merchantAmount")
    private String merchantAmount;

    @JsonProperty("merchantCurrency")
    private String merchantCurrency;

    @JsonProperty("dccConversionRate")
    private BigDecimal dccConversionRate;

    @JsonProperty("dccMarkupPercent")
    private BigDecimal dccMarkupPercent;

    @JsonProperty("dccRateProvider")
    private String dccRateProvider;

    @JsonProperty("dccAmount")
    private ECLDccAmount dccAmount;

    @JsonProperty("hsmCardToken")
    private String hsmCardToken;

    /**
     * Leaves every field null; Jackson uses this constructor and then sets the annotated fields.
     */
    public ECLDccEligibilityInfo() {}

    /**
     * Sets every field except hsmCardToken, which stays null unless JSON supplies it.
     */
    public ECLDccEligibilityInfo(String dccToken, String cardholderAmount, String cardholderCurrency,
                                 String merchantAmount, String merchantCurrency, BigDecimal dccConversionRate,
                                 BigDecimal dccMarkupPercent, String dccRateProvider, ECLDccAmount dccAmount) {
        this.dccToken = dccToken;
        this.cardholderAmount = cardholderAmount;
        this.cardholderCurrency = cardholderCurrency;
        this.merchantAmount = merchantAmount;
        this.merchantCurrency = merchantCurrency;
        this.dccConversionRate = dccConversionRate;
        this.dccMarkupPercent = dccMarkupPercent;
        this.dccRateProvider = dccRateProvider;
        this.dccAmount = dccAmount;
    }

    public String getDccToken() {
        return dccToken;
    }

    public String getCardholderAmount() {
        return cardholderAmount;
    }

    public String getCardholderCurrency() {
        return cardholderCurrency;
    }

    public String getMerchantAmount() {
        return merchantAmount;
    }

    public String getMerchantCurrency() {
        return merchantCurrency;
    }

    public BigDecimal getDccConversionRate() {
        return dccConversionRate;
    }

    public BigDecimal getDccMarkupPercent() {
        return dccMarkupPercent;
    }

    public String getDccRateProvider() {
        return dccRateProvider;
    }

    public ECLDccAmount getDccAmount() {
        return dccAmount;
    }

    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public String getHsmCardToken() {
        return hsmCardToken;
    }
}
