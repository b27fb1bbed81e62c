package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the EMV auth response state of the transaction flow.
 */
public interface TransactionFlowEmvAuthResponseListener extends TransactionFlowListener {

	/**
	 * Invoked when the operation went through successfully.
	 */
	public void onEmvAuthResponseSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onEmvAuthResponseFailure(final IngenicoRbaWrapperError error);

}
