package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAccountType;

/** 
* Ingenico wrapper for providing the account type response to an account type selection form, which is part of the payment type selection form.
*
*/
public class IngenicoExtAccountTypeSelectionResponse extends IngenicoExtResponse {

//the selected account type
private IngenicoAccountType accountType = null;
	
/**
 * Constructor
 */
public IngenicoExtAccountTypeSelectionResponse(IngenicoAccountType accountType) {
	// Stored as given, null included. No setter exists, so the selection is fixed once the object
	// is built.
	this.accountType = accountType;
}

/**
 * Retrieves the account type selected by the user via the corresponding form
 */
public IngenicoAccountType getAccountType() {
	return accountType;
}
}
