package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

/** 
* Ingenico wrapper for embedding the request to display a "do you want to leave a gratuity" prompt on the Ingenico terminal.
*
*/
public class IngenicoGratuityInputRequest  {
	
private final ECLMoney transactionAmount;	
	
	public IngenicoGratuityInputRequest( ECLMoney transactionAmount ) {
		// Stored as given, and null is not rejected.
		this.transactionAmount = transactionAmount;
	}
	
	public ECLMoney getTransactionAmount() {
		return transactionAmount;
	}

}
