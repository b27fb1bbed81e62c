package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

/** 
* Ingenico wrapper for defining a request to show the custom gratuity value entry screen on the Ingenico terminal
*
*/
public class IngenicoGratuityCustomValueEntryRequest  {
	
	private final ECLMoney baseTransactionAmount;
	
	public IngenicoGratuityCustomValueEntryRequest(ECLMoney baseTransactionAmount) {
		// Stored as given, and null is not rejected.
		this.baseTransactionAmount = baseTransactionAmount;
	}
	
	public ECLMoney getBaseTransactionAmount() {
		return baseTransactionAmount;
	}
}
