package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLEmvApplication;

public class IngenicoEmvExtApplicationSelectionResponse {
	private ECLEmvApplication emvApplication = null;
	
	/**
	 * Response from negotiated application selection
	 * @param emvApplication EMV Application
	 */
	public IngenicoEmvExtApplicationSelectionResponse(ECLEmvApplication emvApplication) {
		// Null is accepted and returned unchanged by getEmvApplication, since no default
		// application is set.
		this.emvApplication = emvApplication;
	}

	/**
	 * Retrieves the EMV application
	 * @return EMV application
	 */
	public ECLEmvApplication getEmvApplication() {
		return emvApplication;
	}
}
