/*
 * Tracks one session key load on a card reader. The owning machine is moved into the
 * on-demand-operation state while the load runs. It is returned to the state captured at
 * construction on completion or failure. Milestones, completion and errors go to the session key
 * dispatcher, and intermediate progress goes to the caller's listener. Every callback runs under
 * the owner's lock. Both alreadyThere and inProgress become a transaction-in-progress failure.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$21
extends CardReaderStateMachine.LoadSessionKeysStateListener {

	final CardReaderStateMachine owner;
final SessionKeyDispatcher dispatcherListener;
final CardReader cardReader;
/**
 * State to restore when the load finishes or fails.
 */
final CardReaderState2 currentState;
final ECLCardReaderLoadSessionKeysListener listener;

CardReaderStateMachine$21(final CardReaderStateMachine owner, final SessionKeyDispatcher dispatcherListener, final CardReader cardReader, final CardReaderState2 currentState, final ECLCardReaderLoadSessionKeysListener listener) {
	this.owner = owner;
	this.dispatcherListener = dispatcherListener;
	this.cardReader = cardReader;
	this.currentState = currentState;
	this.listener = listener;
}

	@Override
	public void loadedSessionKeys() {
		synchronized (owner.lock ) {
			dispatcherListener.deviceOperationProgress( cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_COMPLETED ) ;
			// Loading keys yields no result value, so completion is reported with null.
			dispatcherListener.deviceOperationCompleted( cardReader, null ) ;
		}
	}
	@Override
	public void started() {
		synchronized (owner.lock ) {
			dispatcherListener.deviceOperationProgress( cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_STARTED ) ;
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
			// The nested failed() call re-enters the owner's lock, which is allowed because Java
			// monitors are reentrant.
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
			dispatcherListener.deviceOperationProgress( cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_ABORTED ) ;
			// The state is restored before the error reaches listeners, so they see the machine as
			// it was before the load.
			owner.setState( currentState ) ;
			dispatcherListener.deviceOperationError( cardReader, error ) ;
		}
	}

	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock ) {
			// Intermediate progress goes to the caller's listener rather than the dispatcher.
			listener.deviceOperationProgress(cardReader, progress);
		}
	}
}
