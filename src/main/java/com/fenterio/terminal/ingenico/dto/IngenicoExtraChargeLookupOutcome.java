/*
 * Holds the result of an extra-charge lookup as one immutable value. The constructor sets every
 * public final field once, there are no setters, and callers read the fields directly.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCommerceAttributeName;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.Map;

/**
 * Wrapper data object for working with the Ingenico terminal.
 *
 */
public class IngenicoExtraChargeLookupOutcome {
    
    /**
     * The lookup type and the allow flag come first; allowExtraCharge is a primitive, so it can
     * never be null.
     */
    public final ECLExtraChargeType extraChargeLookupType;
    public final boolean allowExtraCharge;
    /**
     * The percent is a boxed Double, so it may be null.
     */
    public final Double extraChargePercent;
    public final ECLMoney extraChargeAmount;
    public final ECLMoney totalAmount;
    public final Map<ECLCommerceAttributeName, String> customAttributes;
    
    
    public IngenicoExtraChargeLookupOutcome(final ECLExtraChargeType extraChargeLookupType, 
                                               final boolean allowExtraCharge, 
                                               final Double extraChargePercent, 
                                               final ECLMoney extraChargeAmount, 
                                               final ECLMoney totalAmount, 
                                               final Map<ECLCommerceAttributeName, String> customAttributes) {
        
        this.extraChargeLookupType = extraChargeLookupType;
        this.allowExtraCharge = allowExtraCharge;
        this.extraChargePercent = extraChargePercent;
        this.extraChargeAmount = extraChargeAmount;
        this.totalAmount = totalAmount;
        // The map reference is stored as given, not copied, so later changes the caller makes to
        // that map show through this field.
        this.customAttributes = customAttributes;
    }
    

}
