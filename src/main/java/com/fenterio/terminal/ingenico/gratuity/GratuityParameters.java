package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing gratuity parameters such as quick values or custom amounts
 */
public class GratuityParameters
{
    private final ECLMoney baseAmount;
    /**
     * Package-visible, and getQuickValues returns this live list, so callers can change it without
     * the setter.
     */
    final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();
    /**
     * Defaults to false, so custom entry is off unless enabled, unlike the quick value state's
     * default of true.
     */
    private boolean customerAmountAllowed = false;
    
    /**
     * Gratuity parameters.
     * @param gratuityBaseAmount the base amount
     */
    public GratuityParameters(ECLMoney gratuityBaseAmount)
    {
        this.baseAmount = gratuityBaseAmount;
    }
    
    /**
     * Indicates the base amount.
     * @return base amount
     */
    public ECLMoney getBaseAmount()
    {
        return baseAmount;
    }
    
    /**
     * Set the quick values or percentages to display on the terminal.  If null or empty then the default values/percentages will be used instead.
     * 
     * @param gratuityQuickValues quick values or percentages
     */
    public void setQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues)
    {
        // Clears first so each call replaces the previous values. Null leaves the list empty,
        // which means the defaults are used.
        quickValues.clear();
        
        if (gratuityQuickValues != null)
        {
            quickValues.addAll(gratuityQuickValues);
        }
    }
    
    /**
     * Get the quick values that will be displayed on the terminal.
     * @return quick values
     */
    public List<ECLGratuityQuickValue> getQuickValues()
    {
        return quickValues;
    }
    
    /**
     * Set whether to allow the user to enter a custom amount other than those provided in the quick values.
     * @param isCustomerAmountAllowed true to allow custom amount entry, false otherwise
     */
    public void setCustomerAmountAllowed(boolean isCustomerAmountAllowed)
    {
        customerAmountAllowed = isCustomerAmountAllowed;
    }
    
    /**
     * Indicates whether a custom amount can be entered.
     * @return true if a custom amount can be entered, false otherwise
     */
    public boolean isCustomerAmountAllowed()
    {
        return customerAmountAllowed;
    }
}
