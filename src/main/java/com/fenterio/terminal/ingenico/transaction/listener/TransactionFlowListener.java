package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

/**
 * The listener that should be implemented to receive notifications on the transaction flow
 */
public interface TransactionFlowListener {

	/**
	 * Invoked whenever a status comes from the terminal.
	 *
	 * @param status - the terminal status.
	 */
	public void onStatusUpdate(final IngenicoRbaWrapperStatus status);

	/**
	 * This will be invoked whenever the implementation finishes its specific business flow logic.
	 */
	public void onStateFinished();
}
