package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This state will inform the user of basic lifecycle activity for EMV initialization.
 */
public interface TransactionFlowEmvInitListener extends TransactionFlowListener {

	/**
	 * Invoked when the operation successfully started.
	 */
	public void onEmvInitSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onEmvInitFailure(final IngenicoRbaWrapperError error);

}
