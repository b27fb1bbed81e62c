package com.fenterio.terminal.ingenico.dto;

/** 
* Ingenico wrapper for the response to a request to confirm the cancellation of gratuity entry
*
*/
public class IngenicoGratuityCancellationConfirmationResponse  {

	private final boolean gratuityCancelled;

	public IngenicoGratuityCancellationConfirmationResponse(final boolean didCancelGratuity) {
		// True means the cardholder confirmed cancelling gratuity entry.
		gratuityCancelled = didCancelGratuity;
	}
	
	public boolean didCancelGratuity() {
		return gratuityCancelled;
	}
	
}
