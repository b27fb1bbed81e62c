package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.List;

/** 
* Ingenico wrapper for showing the quick values on the gratuity screen.
*
*/
public class IngenicoGratuityQuickValueSelectionRequest  {
	
    /**
     * Keeps insertion order and duplicates, so values appear in the order they were added.
     */
    private final List<ECLGratuityQuickValue> quickValueSelections = new ArrayList<ECLGratuityQuickValue>();
	private final ECLMoney baseAmount;
	private final boolean customEntryAllowed;
	
	/**
	 * Constructor
	 * @param baseAmount
	 * @param isCustomEntryAllowed
	 */
	public IngenicoGratuityQuickValueSelectionRequest(final ECLMoney baseAmount, final boolean isCustomEntryAllowed) {
		this.baseAmount = baseAmount;
		this.customEntryAllowed = isCustomEntryAllowed;
	}
	
	/**
	 * @return the base transaction amount to calculate the quick values off of.
	 */
	public ECLMoney getBaseAmount() {
		return baseAmount;
	}
	
	/**
	 * @param quickValue the quick value selection to add to the request.
	 */
	public void addQuickValueSelection(final ECLGratuityQuickValue quickValue) {
	    // A null entry is accepted and stored.
	    quickValueSelections.add(quickValue);
	}
	
	/**
	 * @param quickValues the collection of quick value selections to add to the request.
	 */
	public void addQuickValueSelections(final List<ECLGratuityQuickValue> quickValues) {
	    // A null list throws NullPointerException.
	    quickValueSelections.addAll(quickValues);
	}
	
	/**
	 * @return the collection of quick value selections added to the request.
	 */
	public List<ECLGratuityQuickValue> getQuickValueSelections() {
	    // This returns the live list, so caller changes alter the request.
	    return quickValueSelections;
	}
	
	/**
	 * @return true if the user should have the option to enter a custom value other than the quick values provided, false if not.
	 */
	public boolean isCustomEntryAllowed() {
		return customEntryAllowed;
	}

}
