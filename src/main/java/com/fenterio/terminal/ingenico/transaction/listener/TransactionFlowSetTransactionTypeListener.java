package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This represents the state of setting the transaction type.
 */
public interface TransactionFlowSetTransactionTypeListener extends TransactionFlowListener {

	/**
	 * Invoked when the operation is complete.
	 */
	public void onSetTransactionTypeSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onSetTransactionTypeFailure(final IngenicoRbaWrapperError error);
}
