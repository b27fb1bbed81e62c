package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * A transaction state where no other transaction processing has been started.
 */
public class NotStartedState extends BaseTransactionState
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.NOT_STARTED;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAwaitingCardRemoval()
	{
		// No card removal is awaited before a transaction has started.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleRbaMessage(final MESSAGE_ID messageId)
	{
		// Nothing is in progress, so every RBA message is only logged.
		logUnhandledMessage(messageId);
	}

	/**
	 * The cancel method does not need to do anything if transaction processing has not started.
	 *
	 * @return True always.
	 */
	@Override
    public boolean onTransactionCancel() { return true; }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start()
	{
		// N/A
	}
}
