package com.fenterio.terminal.ingenico.transaction.listener;

/**
 * Listener for the EMV transaction completed state of the transaction flow.
 */
public interface TransactionFlowEmvTransactionCompletedListener extends TransactionFlowListener {

	/**
	 * This will indicate that the EMV transaction was completed.
	 */
	public void onEmvTransactionCompleted();

}
