package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This represents the state of setting the transaction payment type.
 */
public interface TransactionFlowSetTransactionPaymentTypeListener extends TransactionFlowListener {

	/**
	 * Invoked when the transaction payment type was set.
	 */
	public void onSetTransactionPaymentTypeSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onSetTransactionPaymentTypeFailure(final IngenicoRbaWrapperError error);
}
