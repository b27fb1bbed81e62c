package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionFailedListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Transaction state for a failed EMV transaction.  If a card is still inserted, the device is put in ready to start
 * state and the state waits for the card to be removed.  The listener is then notified of the transaction failure.
 */
public class EmvTransactionFailedState extends BaseTransactionState
{
	private IngenicoRbaWrapper wrapper = null;
	private TransactionFlowEmvTransactionFailedListener failureListener = null;
	private IngenicoRbaWrapperError error = null;
	private boolean externalError = false;
	private DefaultTransactionFlow transactionFlow = null;
	private boolean forceOfflineSend = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.EMV_TXN_FAILED;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAwaitingCardRemoval()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleRbaMessage(final MESSAGE_ID rbaMessageId)
	{
		logUnhandledMessage(rbaMessageId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start()
	{
		completeFailure();
	}

	/**
	 * Runs on the deferred prompt. It may put the device in ready to start and wait for card
	 * removal, then always notifies the failure listener exactly once.
	 */
	private void completeFailure()
	{
		// Device work is done when a card is still inserted and the error is not
		// CardMustBeRemoved, or when forceOfflineSend is set, even with no card present.
		if( ( ( error != IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved ) &&
				( transactionFlow.isCardInserted() ) ) || forceOfflineSend )
		{
			commerceLogger.debug("EmvTransactionFailedTransactionState: put terminal in ready to start");

			// The removal prompt status and the wait below apply only to the card-inserted case.
			// With forceOfflineSend alone neither happens.
			if( ( error != IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved ) &&
				( transactionFlow.isCardInserted() ) )
			{
				transactionFlow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
			}

			final IngenicoOperation ingenicoOperation = new IngenicoOperation( wrapper);

			// Put the device in ready to start state.
			ingenicoOperation.putCardReaderInReadyToStartMode(forceOfflineSend);

			if( ( error != IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved ) &&
				( transactionFlow.isCardInserted() ) )
			{
				// Blocks the calling thread, polling every 50 ms with no timeout. Interrupts are
				// ignored, so only isCardInserted() returning false ends the loop.
				do
				{
					try {Thread.sleep(50);} catch(final InterruptedException ignored){}
				} while( transactionFlow.isCardInserted() );

				// The prompt flag is cleared before CARD_REMOVED is reported.
				transactionFlow.setCardRemovedPromptNotificationSent(false);
				transactionFlow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
			}
		}

		commerceLogger.debug("EmvTransactionFailedTransactionState: the pinpad will be reset at the end of the flow");

		// If the error is external to the device or flow, end the transaction flow in failure without any error code.
		if (!externalError)
		{
			// If the flow ended in DeviceHardReset, report it as cancelled on the device.
			if((error != null) && (error.getCode() == IngenicoRbaWrapperError.Code.DeviceHardReset))
			{
				// A null error is passed to the listener unchanged. Only a DeviceHardReset code is
				// rewritten.
				error = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
			}

			commerceLogger.debug("EmvTransactionFailedTransactionState: send emv transaction failure notification {}", error);
			failureListener.onEmvTransactionFailed(error);
		}
		else
		{
			// External errors are reported without an error code, whatever error holds.
			failureListener.onEmvTransactionFailed();
		}
	}

	/**
	 * Initialize the state.
	 *
	 * @param theWrapper    The RBA wrapper object.
	 * @param theFlow       The transaction flow.
	 * @param theListener   Listener
	 * @param theError      Error
	 * @param theExternalError      Whether the error is external to the device or flow
	 * @param theForceOfflineSend Whether to put the device in ready to start even when no card is inserted
	 */
	public void init(final IngenicoRbaWrapper theWrapper, final DefaultTransactionFlow theFlow,
	                 final TransactionFlowEmvTransactionFailedListener theListener,
	                 final IngenicoRbaWrapperError theError, final boolean theExternalError, final boolean theForceOfflineSend)
	{
		wrapper = theWrapper;
		failureListener = theListener;
		error = theError;
		externalError = theExternalError;
		transactionFlow = theFlow;
		forceOfflineSend = theForceOfflineSend;
	}
}
