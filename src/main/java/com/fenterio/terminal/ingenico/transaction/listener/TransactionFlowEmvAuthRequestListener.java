package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the EMV auth request state of the transaction flow.
 */
public interface TransactionFlowEmvAuthRequestListener extends TransactionFlowListener {

	/**
	 * Invoked when full request data is available.
	 *
	 * @param request - the request data.
	 */
	public void onEmvAuthRequestDataAvailable(final IngenicoEmvAuthorizationRequest request);

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onEmvAuthRequestFailure(final IngenicoRbaWrapperError error);

}
