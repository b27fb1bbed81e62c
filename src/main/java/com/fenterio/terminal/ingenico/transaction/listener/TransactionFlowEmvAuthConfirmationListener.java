package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for the EMV auth confirmation state of the transaction flow.
 */
public interface TransactionFlowEmvAuthConfirmationListener extends TransactionFlowListener {

	/**
	 * Invoked when full confirmation data is available.
	 *
	 * @param confirmationData - the confirmation data.
	 */
	public void onEmvAuthConfirmationDataAvailable(final IngenicoEmvAuthorizationConfirmation confirmationData);

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onEmvAuthConfirmationFailure(final IngenicoRbaWrapperError error);

}
