package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the gratuity entry state of the transaction flow.
 */
public interface TransactionFlowGratuityEntryListener extends TransactionFlowListener {
	/**
	 * Invoked when a request to change the language on card reader is requested by the client.
	 */
	public void onChangeLanguageRequested();

	/**
	 * Invoked when gratuity entry data is available.
	 */
	public void onGratuityEntryAvailable(final IngenicoGratuityEntryResponse gratuityEntryResponse);

	/**
	 * Invoked when gratuity entry operation failed.
	 */
	public void onGratuityEntryFailure(final IngenicoRbaWrapperError error);
}
