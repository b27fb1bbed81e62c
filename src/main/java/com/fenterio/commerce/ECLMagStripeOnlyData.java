package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Card data of a card read through its magnetic stripe alone, with no chip data. It carries the
 * same fields as {@link ECLMagStripeCardData}; the host module tells the two apart by the class
 * name in the wrapped JSON (see DeserializerForECLMagStripeOnlyData).
 */
public class ECLMagStripeOnlyData extends ECLMagStripeCardData {

    @JsonCreator
    public ECLMagStripeOnlyData(@JsonProperty("source") ECLCardEntryType source,
                                @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
                                @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode,
                                @JsonProperty("cardPresent") ECLTriState cardPresent) {
        super(source, posEntryCapability, posEntryMode, cardPresent);
    }
}
