package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

/** 
* Ingenico wrapper for responding to a custom gratuity value request.
*
*/
public class IngenicoGratuityCustomValueEntryResponse  {

	private final ECLMoney customGratuityValue;

	public IngenicoGratuityCustomValueEntryResponse(final ECLMoney customGratuityValue) {
		// Stored as given, and null is not rejected here.
		this.customGratuityValue = customGratuityValue;
	}
	
	public ECLMoney getCustomGratuityValue() {
		return customGratuityValue;
	}
	
}
