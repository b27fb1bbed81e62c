package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * The listener that should be implemented to receive notifications on an operation.
 */
public interface IngenicoOperationListener {

	/**
	 * This will be invoked when the operation failed.
	 */
	public void onOperationFailed(final IngenicoRbaWrapperError error);

	/**
	 * This will be invoked when the operation started.
	 */
	public void onOperationStarted();

}
