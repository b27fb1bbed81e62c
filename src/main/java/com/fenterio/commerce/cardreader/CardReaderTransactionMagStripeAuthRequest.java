/*
 * Holds magnetic-stripe card data for an authorization request, the object handed to
 * CardReaderPluginTransactionFlowListener.onAuthRequestDataAvailable. The data is set in the
 * constructor and can be replaced through the setter.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLMagStripeCardData;

public class CardReaderTransactionMagStripeAuthRequest extends CardReaderTransactionAuthRequest {

	private ECLMagStripeCardData magStripeCardData;

	public CardReaderTransactionMagStripeAuthRequest(
			ECLMagStripeCardData magStripeCardData) {
		super();
		// Stores the caller's object itself, not a copy, and does not check it for null.
		this.magStripeCardData = magStripeCardData;
	}

	/**
	 * @return the magStripeCardData
	 */
	public ECLMagStripeCardData getMagStripeCardData() {
		return magStripeCardData;
	}

	/**
	 * @param magStripeCardData the magStripeCardData to set
	 */
	public void setMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
		this.magStripeCardData = magStripeCardData;
	}
	
}
