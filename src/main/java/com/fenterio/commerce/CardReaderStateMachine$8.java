/*
 * Drives a reader reboot. Start moves the machine to rebooting and notifies listeners. Completion
 * leaves the machine disconnected. Failure restores the state captured at construction and reports
 * a reboot error, with every callback holding the owner's lock.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$8
extends StateMachineStateListener {

	final CardReaderStateMachine owner;
final CardReader cardReader;
final CardReaderState2 currentState;

CardReaderStateMachine$8(final CardReaderStateMachine owner, final CardReader cardReader, final CardReaderState2 currentState) {
	this.owner = owner;
	this.cardReader = cardReader;
	this.currentState = currentState;
}

@Override
public void started() {
		synchronized (owner.lock) {
			owner.setState( CardReaderStateMachine.rebootingState ) ;
			owner.cardReaderListenerDispatcher.cardReaderProgress( cardReader, ECLTransactionProgress.PIN_PAD_REBOOTING ) ;
			owner.cardReaderListenerDispatcher.cardReaderWillReboot( cardReader ) ;
		}
	}

	@Override
	public void completed() {
		synchronized (owner.lock) {
			// After a reboot, the machine goes to disconnected rather than back to its earlier
			// state.
			owner.setState(CardReaderStateMachine.disconnectedState);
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
			// The state is restored before the error is dispatched.
			owner.setState( currentState ) ;
			owner.cardReaderListenerDispatcher.cardReaderRebootError( cardReader, error ) ;
		}
	}
	
@Override
public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock) {
			owner.cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress) ;
		}
	}
}
