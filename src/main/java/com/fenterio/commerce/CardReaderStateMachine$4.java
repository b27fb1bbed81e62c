package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

/**
 * Disconnect listener. State changes are skipped while a card response is awaited.
 */
class CardReaderStateMachine$4
extends StateMachineStateListener {

	final CardReaderStateMachine owner;
final CardReader cardReader;
final CardReaderState2 currentState;

CardReaderStateMachine$4(final CardReaderStateMachine owner, final CardReader cardReader, final CardReaderState2 currentState) {
	this.owner = owner;
	this.cardReader = cardReader;
	this.currentState = currentState;
}

@Override
public void started() {
		
		// A running transaction is flagged with an on-demand disconnect error before any state
		// change.
		if( owner.transactionListener != null ) {
			owner.transactionListener.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLOnDemandDisconnect)) ;
		}
		
		if( ! owner.isAwaitingCardResponse() ) {
			// Only change state if we are not waiting for a card response.
			owner.setState( (CardReaderStateMachine.disconnectingState )) ;			
		}
	}

	@Override
	public void completed() {
		if( ! owner.isAwaitingCardResponse() ) {
			// Only change state if we are not waiting for a card response.
			owner.setState( CardReaderStateMachine.disconnectedState ) ;
		}
	}
	
	@Override
	public void alreadyThere() {
		// An already disconnected reader still gets a disconnected callback, with the flag false
		// and an unknown reason.
		owner.cardReaderListenerDispatcher.cardReaderDisconnected( cardReader, false, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN ) ;
	}
	@Override
	public void inProgress() {
		// ignore this "error"
	}
	
	@Override
	public void failed(ECCError error) {
		// On failure the state captured at request time is restored before the error is reported.
		owner.setState( currentState ) ;
		owner.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError( cardReader, error ) ;
	}
	
	@Override
	public void progress(ECLTransactionProgress progress) {
		
		// Route progress notifications to cardReaderProgress
		owner.cardReaderListenerDispatcher.cardReaderProgress( cardReader, progress ) ;
	}
}
