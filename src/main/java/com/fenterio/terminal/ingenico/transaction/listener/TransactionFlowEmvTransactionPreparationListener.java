package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the EMV transaction preparation state of the transaction flow.
 */
public interface TransactionFlowEmvTransactionPreparationListener extends TransactionFlowListener {

	/**
	 * Invoked when EMV transaction preparation data is available.
	 */
	public void onEmvTransactionPreparationDataAvailable(final IngenicoEmvTransactionPreparation dataAvailable);

	/**
	 * Invoked when the preparation operation failed.
	 */
	public void onEmvTransactionPreparationFailure(final IngenicoRbaWrapperError error);

}
