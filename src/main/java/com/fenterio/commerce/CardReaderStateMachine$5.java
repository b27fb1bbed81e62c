/*
 * Follows a reader configuration update. Start marks an initialization as pending, switches the
 * machine to updating and warns listeners. Completion clears the pending flag, re-registers the
 * disconnect listener, restores the captured state and re-enters it. Failure clears the flag,
 * falls back to connected if still updating, and re-enters the captured state with the error.
 * Every callback except cardReaderUpdateProgress takes the owner's lock.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$5
extends CardReaderStateMachine.UpdateListener {

	final CardReaderStateMachine owner;
final CardReader cardReader;
final CardReaderState2 currentState;

CardReaderStateMachine$5(final CardReaderStateMachine owner, final CardReader cardReader, final CardReaderState2 currentState) {
	this.owner = owner;
	this.cardReader = cardReader;
	this.currentState = currentState;
}

@Override
public void started() {
		synchronized( owner.lock ) {
			// Set before the switch to updating and cleared on both completion and failure, so it
			// is true only while the update runs.
			owner.pendingInit = true ;
			owner.setState( (CardReaderStateMachine.updatingState )) ;
			owner.cardReaderListenerDispatcher.cardReaderWillUpdateConfiguration( cardReader ) ;
		}
	}

	@Override
	public void completed() {
		synchronized( owner.lock ) {
			owner.pendingInit = false ;
			// The disconnect listener is registered again before the captured state is restored.
			owner.registerDisconnectListener( cardReader ) ;
			owner.setState( currentState ) ;
			// Entering the captured state again lets it redo its entry work on the updated reader.
			currentState.enter( cardReader, owner.cardReaderListenerDispatcher ) ;
		}
	}
	
	@Override
	public void alreadyThere() {
	}

	@Override
	public void inProgress() {
	}

	@Override
	public void cardReaderUpdateProgress(int percentCompleted, ECLCardReaderUpdateOperation operation) {
		// Forwarded without taking the owner's lock.
		owner.cardReaderListenerDispatcher.cardReaderUpdateProgress( cardReader, percentCompleted, operation ) ;
	}

	@Override
	public void failed(ECCError error) {
		synchronized( owner.lock ) {
			owner.pendingInit = false ;
			// The fallback applies only if nothing else has changed the state since the update
			// began.
			if( owner.currentState == CardReaderStateMachine.updatingState ) {
				owner.setState( CardReaderStateMachine.connectedState ) ;
			}
			// The captured state's error handling runs even when the machine itself was just set
			// to connected.
			currentState.enterWithError( cardReader, owner.cardReaderListenerDispatcher, error ) ;
		}
	}
	
	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized( owner.lock ) {
			owner.cardReaderListenerDispatcher.cardReaderProgress( cardReader, progress ) ;
		}
	}

	@Override
	public void requiresManualReboot() {
		synchronized( owner.lock ) {
			owner.cardReaderListenerDispatcher.cardReaderShouldManuallyReboot( cardReader, true ) ;
		}
	}
	
	/**
	 * Called when the updater requires the keystore certificate information from the terminal.
	 */
	@Override
	public void requiresCertificateInfo(){
		synchronized( owner.lock ) {
			owner.cardReaderListenerDispatcher.cardReaderRequiresKeystoreInfoUpdate( cardReader) ;
		}
	}
}
