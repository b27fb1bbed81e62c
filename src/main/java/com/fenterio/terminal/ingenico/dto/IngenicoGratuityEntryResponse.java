/*
 * Immutably pairs a gratuity quick-value selection with a gratuity amount; both are set once by
 * the constructor and read back through the two getters.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;

/**
 * Wrapper data object for working with the Ingenico terminal.
 *
 */
public class IngenicoGratuityEntryResponse {
    
    private final IngenicoGratuityQuickValueSelection gratuityQuickSelection;
    private final ECLMoney gratuityAmount;
    
    
    /**
     * Neither argument is checked, so either getter may return null, and callers must allow for
     * that.
     */
    public IngenicoGratuityEntryResponse(final IngenicoGratuityQuickValueSelection gratuityQuickSelection, 
                                            final ECLMoney gratuityAmount) {
        this.gratuityQuickSelection = gratuityQuickSelection;
        this.gratuityAmount = gratuityAmount;
    }

    
    public ECLMoney getGratuityAmount() {
        return gratuityAmount;
    }

    public IngenicoGratuityQuickValueSelection getGratuityQuickSelection() {
        return gratuityQuickSelection;
    }
    
 
}
