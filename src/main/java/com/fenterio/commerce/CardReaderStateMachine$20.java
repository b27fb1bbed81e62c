/*
 * Tracks one MAC value validation on a card reader, with the same state flow as the MAC
 * calculation listener. Start switches the owning machine to the on-demand-operation state, and
 * completion or failure restores the state captured at construction. Milestones, the boolean
 * verdict and errors go to the validation dispatcher, while intermediate progress goes to the
 * caller's listener. All callbacks hold the owner's lock. Both alreadyThere and inProgress are
 * reported as a transaction-in-progress failure.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$20
extends CardReaderStateMachine.ValidateMacValueStateListener {

	final CardReaderStateMachine owner;
final MacValidationDispatcher dispatcherListener;
final CardReader cardReader;
/**
 * State to return to once validation ends, whether it succeeds or fails.
 */
final CardReaderState2 currentState;
final ECLCardReaderValidateMacValueListener listener;

CardReaderStateMachine$20(final CardReaderStateMachine owner, final MacValidationDispatcher dispatcherListener, final CardReader cardReader, final CardReaderState2 currentState, final ECLCardReaderValidateMacValueListener listener) {
	this.owner = owner;
	this.dispatcherListener = dispatcherListener;
	this.cardReader = cardReader;
	this.currentState = currentState;
	this.listener = listener;
}

	@Override
	public void validatedMacValue(boolean isValid) {
		// The verdict is passed on as completion data; a false value is a normal result here, not
		// an error.
		synchronized (owner.lock ) {
			dispatcherListener.deviceOperationProgress( cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_COMPLETED ) ;
			dispatcherListener.deviceOperationCompleted( cardReader, isValid ) ;
		}
	}
	@Override
	public void started() {
		synchronized (owner.lock ) {
			dispatcherListener.deviceOperationProgress( cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_STARTED ) ;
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
			// failed() takes the same lock again, which Java monitors allow.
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
			dispatcherListener.deviceOperationProgress( cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_ABORTED ) ;
			// The state is restored before the error is dispatched, so error handlers observe the
			// pre-operation state.
			owner.setState( currentState ) ;
			dispatcherListener.deviceOperationError( cardReader, error ) ;
		}
	}

	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock ) {
			// Progress that is not a start, complete or abort milestone goes to the caller's
			// listener.
			listener.deviceOperationProgress(cardReader, progress);
		}
	}
}
