/*
 * Immutable pair of a card brand and the version string of its contactless EMV kernel. Jackson
 * builds it through the annotated constructor from the JSON properties cardBrand and version, and
 * either is null when missing from the JSON.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@CsdkApiChange(version = "6.6.0", type = ECLApiChangeType.Add)
public class ECLEmvContactlessKernelVersion {
    private final ECLCardBrand cardBrand;
    private final String version;

    @JsonCreator
    public ECLEmvContactlessKernelVersion(@JsonProperty("cardBrand") ECLCardBrand cardBrand,
                                          @JsonProperty("version") String version) {
        this.cardBrand = cardBrand;
        this.version = version;
    }

    public ECLCardBrand getCardBrand() {
        return cardBrand;
    }

    public String getVersion() {
        return version;
    }
}
