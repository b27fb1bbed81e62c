package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the EMV external application selection response state of the transaction flow.
 */
public interface TransactionFlowEmvExtApplicationSelectionResponseListener extends TransactionFlowListener {

	/**
	 * Invoked when the operation went through successfully.
	 */
	public void onEmvExtApplicationSelectionResponseSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onEmvExtApplicationSelectionResponseFailure(final IngenicoRbaWrapperError error);

}
