package com.fenterio.terminal.ingenico.dto;

/** 
* Ingenico wrapper for the response to a request to confirm the gratuity value passed in.
*
*/
public class IngenicoGratuityValueVerificationResponse  {

	private final boolean amountAccepted;

	public IngenicoGratuityValueVerificationResponse(final boolean didAcceptAmount) {
		// True means the cardholder accepted the shown gratuity amount.
		amountAccepted = didAcceptAmount;
	}
	
	public boolean didAcceptAmount() {
		return amountAccepted;
	}
	
}
