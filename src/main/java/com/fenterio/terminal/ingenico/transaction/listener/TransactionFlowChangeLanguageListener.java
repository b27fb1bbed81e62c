package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the change language state of the transaction flow.
 */
public interface TransactionFlowChangeLanguageListener extends TransactionFlowListener {

	/**
	 * Invoked when the language was changed.
	 */
	public void onChangeLanguageSuccess(final IngenicoChangeLanguageResponse changeLanguageResponse);

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onChangeLanguageFailure(final IngenicoRbaWrapperError error);
}
