/*
 * Holds the extra charge result of a lookup together with an optional AVS zip. The amount is taken
 * from the lookup outcome once at construction, while the type and custom attributes are read from
 * the outcome on each call. Those two getters are marked JsonIgnore, so only avsZip, amount and
 * the outcome are JSON properties. With no outcome, the amount is null, the type is NONE and the
 * attributes are null.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.ECLCommerceAttributeName;
import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.Map;

public class ECLExtraChargeInfo
{
    @JsonProperty("avsZip")
    private String avsZip;

    /**
     * The total extra component of the amount
     */
    @JsonProperty("amount")
    private final ECLMoney amount;

    /**
     * Holds information like type and amount of the extra charge
     */
    @JsonProperty("extraChargeLookupOutcome")
    @JsonDeserialize(builder = ECLExtraChargeLookupOutcome.Builder.class)
    ECLExtraChargeLookupOutcome extraChargeLookupOutcome;

    @JsonCreator
    public ECLExtraChargeInfo()
    {
        // With no outcome, getType returns NONE and getCustomAttributes returns null until the
        // outcome field is set.
        this.extraChargeLookupOutcome = null;
        this.amount = null;
    }

    public ECLExtraChargeInfo(final ECLExtraChargeLookupOutcome extraChargeLookupOutcome, final String avsZip)
    {
        this.extraChargeLookupOutcome = extraChargeLookupOutcome;
        // The amount is read from the outcome only here, so a null outcome leaves it null for this
        // object's lifetime.
        this.amount = extraChargeLookupOutcome != null
                ? extraChargeLookupOutcome.getExtraChargeAmountInternal()
                : null;
        this.avsZip = avsZip;
    }

    public ECLExtraChargeInfo(final ECLExtraChargeLookupOutcome extraChargeLookupOutcome)
    {
        // Leaves avsZip null; setAvsZip can fill it later.
        this(extraChargeLookupOutcome, null);
    }

    public ECLMoney getAmount()
    {
        return amount;
    }

    public String getAvsZip()
    {
        return avsZip;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public ECLExtraChargeInfo setAvsZip(String avsZip)
    {
        this.avsZip = avsZip;
        return this;
    }

    @JsonIgnore
    public ECLExtraChargeType getType()
    {
        if (extraChargeLookupOutcome != null)
        {
            return extraChargeLookupOutcome.getExtraChargeType();
        }

        // The fallback whenever no outcome is held.
        return ECLExtraChargeType.NONE;
    }

    /**
     * Extra Charge Lookup Service Custom Attributes
     */
    @JsonIgnore
    public Map<ECLCommerceAttributeName, String> getCustomAttributes()
    {
        if (extraChargeLookupOutcome != null)
        {
            final Map<ECLCommerceAttributeName, String> result = extraChargeLookupOutcome.getCustomAttributes();

            // Wraps the outcome's map in a read-only view; a null map from the outcome passes
            // through as null, not as an empty map.
            return (result != null)
                ? Collections.unmodifiableMap(result)
                : null;
        }

        return null;
    }
    
    /**
     * Returns the associated ECL extra charge lookup outcome.
     * 
     */
    public ECLExtraChargeLookupOutcome getExtraChargeLookupOutcome() 
    {
        return extraChargeLookupOutcome;
    }
}
