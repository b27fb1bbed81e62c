/*
 * Bundles two lookup results for a card, the extra-charge outcome and the DCC eligibility info,
 * under the JSON keys extraChargeInfo and dccEligibilityInfo. Jackson builds it through the
 * two-argument constructor and passes null for a missing key. Either part can be replaced
 * afterwards through its setter.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLCardEligibilityInfo {

    @JsonProperty("extraChargeInfo")
    private ECLExtraChargeLookupOutcome extraChargeInfo;
    @JsonProperty("dccEligibilityInfo")
    private ECLDccEligibilityInfo dccEligibilityInfo;

    @JsonCreator
    public ECLCardEligibilityInfo(
            @JsonProperty("extraChargeInfo") ECLExtraChargeLookupOutcome extraChargeInfo,
            @JsonProperty("dccEligibilityInfo") ECLDccEligibilityInfo dccEligibilityInfo) {
        this.extraChargeInfo = extraChargeInfo;
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

    public ECLExtraChargeLookupOutcome getExtraChargeInfo() {
        return this.extraChargeInfo;
    }

    public void setExtraChargeInfo(ECLExtraChargeLookupOutcome extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    public ECLDccEligibilityInfo getDccEligibilityInfo() {
        return this.dccEligibilityInfo;
    }

    public void setDccEligibilityInfo(ECLDccEligibilityInfo dccEligibilityInfo) {
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

}
