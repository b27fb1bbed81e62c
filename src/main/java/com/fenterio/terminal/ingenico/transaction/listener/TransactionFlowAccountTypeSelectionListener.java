/*
 * Per-state listener for account type selection. It receives either the chosen type, the set the
 * user must pick from externally, or a failure, on top of the inherited status and finish
 * callbacks.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Listener for the account type selection state of the transaction flow.
 */
public interface TransactionFlowAccountTypeSelectionListener extends TransactionFlowListener {

	public void onTransactionAccountTypeSelectionAvailable(final IngenicoAccountType chosenAccountType);

	/**
	 * An EnumSet holds no duplicate types.
	 */
	public void onTransactionExtAccountTypeSelectionRequestDataAvailable(final EnumSet<IngenicoAccountType> accountTypesRequiredFromTheUser);

	public void onTransactionAccountTypeSelectionFailure(final IngenicoRbaWrapperError error);

}
