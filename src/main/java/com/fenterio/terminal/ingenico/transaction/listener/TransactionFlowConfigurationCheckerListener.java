package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Listener for the configuration checking state of the transaction flow.
 */
public interface TransactionFlowConfigurationCheckerListener extends TransactionFlowListener {

	/**
	 * Invoked when the configuration checker specifies any session key types required by the terminal.
	 *
	 * @param sessionKeyTypes - the required session key types.
	 */
	public void onConfigurationCheckerRequestsSessionKeys(final EnumSet<ECLSessionKeyType> sessionKeyTypes);

	/**
	 * Invoked when the operation is completed successfully.
	 */
	public void onConfigurationCheckerCompleted();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 */
	public void onConfigurationCheckerFailed(final IngenicoRbaWrapperError error);

}
