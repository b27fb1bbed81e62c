package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the auth response state of the transaction flow.
 */
public interface TransactionFlowAuthResponseListener extends TransactionFlowListener {

	/**
	 * Invoked when full response data is available.
	 *
	 * @param response - the response data.
	 */
	public void onAuthResponseDataAvailable(final IngenicoAuthorizationResponse response);

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onAuthResponseFailure(final IngenicoRbaWrapperError error);

}
