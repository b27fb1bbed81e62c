package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This represents the state of setting the transaction amount.
 */
public interface TransactionFlowSetTransactionAmountListener extends TransactionFlowListener {

	/**
	 * Invoked when the transaction amount was set.
	 */
	public void onSetTransactionAmountSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onSetTransactionAmountFailure(final IngenicoRbaWrapperError error);
}
