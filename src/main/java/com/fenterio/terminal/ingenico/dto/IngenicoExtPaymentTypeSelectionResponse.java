package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

/** 
* Ingenico wrapper for providing the payment type selected in response to a form listing the payment type options the user can choose from.
*
*/
public class IngenicoExtPaymentTypeSelectionResponse extends IngenicoExtResponse {

//the selected payment type
private IngenicoPaymentType paymentType = null;
	
/**
 * Constructor
 */
public IngenicoExtPaymentTypeSelectionResponse(IngenicoPaymentType paymentType) {
	// Stored as given, null included. No setter exists, so the selection is fixed once the object
	// is built.
	this.paymentType = paymentType;
}

/**
 * Retrieves the payment type selected by the user using the corresponding form.
 */
public IngenicoPaymentType getPaymentType() {
	return paymentType;
}
}
