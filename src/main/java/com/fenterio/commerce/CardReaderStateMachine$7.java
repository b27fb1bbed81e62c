/*
 * Drives a reader reset. Start moves the machine to resetting and notifies listeners. On
 * completion, an active transaction makes the machine restore the captured state and cancel that
 * transaction; otherwise the machine goes to initialized. Failure cancels the active transaction
 * unless the reader reports the feature as unsupported. It then restores the captured state and
 * reports a reset error, with every callback holding the owner's lock.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$7
extends StateMachineStateListener {

	final CardReaderStateMachine owner;
final CardReader cardReader;
final CardReaderState2 currentState;

CardReaderStateMachine$7(final CardReaderStateMachine owner, final CardReader cardReader, final CardReaderState2 currentState) {
	this.owner = owner;
	this.cardReader = cardReader;
	this.currentState = currentState;
}

@Override
public void started() {
		synchronized (owner.lock) {
			owner.setState( CardReaderStateMachine.resettingState ) ;
			owner.cardReaderListenerDispatcher.cardReaderProgress( cardReader, ECLTransactionProgress.PIN_PAD_RESETTING ) ;
			owner.cardReaderListenerDispatcher.cardReaderWillReset( cardReader ) ;
		}
	}

	@Override
	public void completed() {
		synchronized (owner.lock) {
			// The state is restored before the cancellation, so the cancel runs against the
			// pre-reset state rather than initialized.
			if( cardReader.getActiveTransaction() != null ) {
				owner.setState( currentState ) ;
				cardReader.cancelActiveTransaction( false ) ;
			} else {
				owner.setState( CardReaderStateMachine.initializedState ) ;
			}
			// Sent last, after the state and any cancellation are settled.
			owner.cardReaderListenerDispatcher.cardReaderDidReset( cardReader ) ;
		}
	}
	
	@Override
	public void alreadyThere() {
		
	}
	
	@Override
	public void inProgress() {
	}
	
	@Override
	public void failed(ECCError error) {
		
		synchronized (owner.lock) {
			// Compares the error's debug description, ignoring case, with the text form of the
			// unsupported-feature code. Only an exact match skips cancelling the active
			// transaction.
			if( !error.getDebugDescription().equalsIgnoreCase(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature.toString() ) ) {
				cardReader.cancelActiveTransaction( false ) ;
			}
			owner.setState( currentState ) ;
			owner.cardReaderListenerDispatcher.cardReaderResetError( cardReader, error ) ;
		}
	}
	
	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock) {
			owner.cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress) ;
		}
	}
}
