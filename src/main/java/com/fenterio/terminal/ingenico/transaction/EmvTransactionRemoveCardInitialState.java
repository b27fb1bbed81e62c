package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

/**
 * Card removal state used at the beginning of the transaction flow.
 */
public class EmvTransactionRemoveCardInitialState extends EmvTransactionRemoveCardState
{
	/**
	 * @param op                    IngenicoOperation instance to initiate the necessary actions for the state
	 * @param theListener           listener that will be notified of all events
	 * @param skipCardInsertedCheck Whether the card inserted check should be skipped
	 */
	public EmvTransactionRemoveCardInitialState(final IngenicoOperation op, final Listener theListener, final boolean skipCardInsertedCheck)
	{
		// The inverted Axium check is passed as the second superclass argument. It is true on
		// every non-Axium device and false on Axium.
		super(op, !IngenicoConfigurationHelper.getInstance().isAxiumDevice(), theListener, skipCardInsertedCheck);
	}

	/**
	 * @return TransactionFlowState TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY;
	}
}
