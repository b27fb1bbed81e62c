package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This will notify about a failed EMV transaction, with or without an error.
 */
public interface TransactionFlowEmvTransactionFailedListener extends TransactionFlowListener {

	/**
	 * Invoked when the EMV transaction failed with an error.
	 */
	public void onEmvTransactionFailed(final IngenicoRbaWrapperError error);

	/**
	 * Overload for a failure that has no error to report.
	 */
	public void onEmvTransactionFailed();

}
