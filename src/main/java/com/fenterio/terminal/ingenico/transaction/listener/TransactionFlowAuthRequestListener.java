package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This state represents a listener that will acknowledge the data for auth request.
 */
public interface TransactionFlowAuthRequestListener extends TransactionFlowListener {

	/**
	 * Invoked when request data is available.
	 */
	public void onAuthRequestDataAvailable();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onAuthRequestFailure(final IngenicoRbaWrapperError error);

}
