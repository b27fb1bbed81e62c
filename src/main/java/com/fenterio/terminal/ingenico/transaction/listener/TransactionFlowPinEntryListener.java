package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This represents the state of the input of PIN data available.
 */
public interface TransactionFlowPinEntryListener extends TransactionFlowListener {

	/**
	 * Invoked when request data is available.
	 *
	 * @param pinData - the populated PIN data.
	 */
	public void onPinEntryDataAvailable(final IngenicoPinData pinData);

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onPinEntryFailure(final IngenicoRbaWrapperError error);

}
