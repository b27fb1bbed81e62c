package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Information about the merchant account as the gateway reports it: the merchant name and which
 * features the account has enabled. Jackson fills the fields directly.
 */
public class ECLAccountInformation {

    @JsonProperty("name")
    private String name;
    @JsonProperty("dccEnabled")
    private ECLTriState dccEnabled;
    @JsonProperty("gratuityEnabled")
    private ECLTriState gratuityEnabled;
    @JsonProperty("foodStampEnabled")
    private ECLTriState foodStampEnabled;
    @JsonProperty("cashBenefitEnabled")
    private ECLTriState cashBenefitEnabled;

    public String getName() {
        return name;
    }

    public ECLTriState isDccEnabled() {
        return dccEnabled;
    }

    public ECLTriState isGratuityEnabled() {
        return gratuityEnabled;
    }

    public ECLTriState isFoodStampEnabled() {
        return foodStampEnabled;
    }

    public ECLTriState isCashBenefitEnabled() {
        return cashBenefitEnabled;
    }
}
