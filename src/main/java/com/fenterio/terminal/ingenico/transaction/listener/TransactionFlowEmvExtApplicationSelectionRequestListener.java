package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionRequest;

/**
 * Listener for the EMV external application selection request state of the transaction flow.
 */
public interface TransactionFlowEmvExtApplicationSelectionRequestListener extends TransactionFlowListener {


	/**
	 * Invoked when request data is available.
	 *
	 * @param emvAppSelectionRequest - the application selection request.
	 */
	public void onEmvExtApplicationSelectionRequestDataAvailable(final IngenicoEmvExtApplicationSelectionRequest emvAppSelectionRequest);

	/**
	 * Invoked when the operation failed.
	 */
	public void onEmvExtApplicationSelectionRequestFailure();

}
