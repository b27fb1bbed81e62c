/*
 * Tracks one MAC value calculation on a card reader and keeps the owning state machine in step
 * with it. When the operation starts, the machine moves into the on-demand-operation state. When
 * it completes or fails, the machine returns to the state captured at construction. Progress
 * milestones and results go through the dispatcher, while intermediate progress goes to the
 * caller's listener. Every callback holds the owner's lock, so dispatching and state changes are
 * serialized with the rest of the machine. Both alreadyThere and inProgress are turned into a
 * transaction-in-progress failure.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$19
extends CardReaderStateMachine.CalculateMacValueStateListener {

	final CardReaderStateMachine owner;
final CardReaderEventDispatcher dispatcherListener;
final CardReader cardReader;
/**
 * State the machine was in before the calculation; it is restored on both completion and failure.
 */
final CardReaderState2 currentState;
final ECLCardReaderCalculateMacValueListener listener;

CardReaderStateMachine$19(final CardReaderStateMachine owner, final CardReaderEventDispatcher dispatcherListener, final CardReader cardReader, final CardReaderState2 currentState, final ECLCardReaderCalculateMacValueListener listener) {
	this.owner = owner;
	this.dispatcherListener = dispatcherListener;
	this.cardReader = cardReader;
	this.currentState = currentState;
	this.listener = listener;
}

	@Override
	public void calculatedMacValue(ECLMacValueData macValueData) {
		// Sends the completed milestone before the MAC data; the state is left alone here because
		// completed() restores it.
		synchronized (owner.lock ) {
			dispatcherListener.cardReaderProgress( cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_COMPLETED ) ;
			dispatcherListener.cardReaderCalculatedMacValue( cardReader, macValueData ) ;
		}
	}
	@Override
	public void started() {
		synchronized (owner.lock ) {
			dispatcherListener.cardReaderProgress( cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_STARTED ) ;
			owner.setState( CardReaderStateMachine.onDemandOperationInProgressState ) ;
		}
	}

	@Override
	public void completed() {
		synchronized (owner.lock ) {
			owner.setState( currentState ) ;
		}
	}
	@Override
	public void alreadyThere() {
		synchronized (owner.lock ) {
			// Calling failed() while already holding the lock is fine, because Java monitors are
			// reentrant.
			failed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress)  ) ;
		}
	}

	@Override
	public void inProgress() {
		synchronized (owner.lock ) {
			failed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress)  ) ;
		}
}

	@Override
	public void failed(ECCError error) {
		synchronized (owner.lock ) {
			dispatcherListener.cardReaderProgress( cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_ABORTED ) ;
			// The state is restored before the error is dispatched, so a listener reacting to the
			// error sees the machine already back in its earlier state.
			owner.setState( currentState ) ;
			dispatcherListener.cardReaderCalculateMacValueError( cardReader, error ) ;
		}
	}

	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock ) {
			// Intermediate progress goes to the caller-supplied listener, not the dispatcher.
			listener.cardReaderProgress(cardReader, progress);
		}
	}
}
