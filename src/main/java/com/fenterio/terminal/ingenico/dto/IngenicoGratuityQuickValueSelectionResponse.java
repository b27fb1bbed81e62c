/*
 * Immutable holder for a single gratuity quick-value selection; the constructor sets it once and
 * the one getter returns it unchanged.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;

/**
 * Wrapper data object for working with the Ingenico terminal.
 *
 */
public class IngenicoGratuityQuickValueSelectionResponse {
    
    private final IngenicoGratuityQuickValueSelection gratuityQuickValueSelection;
    
    
    /**
     * The selection is stored without a null check, so the getter can return null.
     */
    public IngenicoGratuityQuickValueSelectionResponse(final IngenicoGratuityQuickValueSelection gratuityQuickValueSelection) {
        this.gratuityQuickValueSelection = gratuityQuickValueSelection;
    }

    
    public IngenicoGratuityQuickValueSelection getGratuityQuickValueSelection() {
        return gratuityQuickValueSelection;
    }
    
 
}
