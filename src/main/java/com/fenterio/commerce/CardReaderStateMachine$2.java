/*
 * Drives the connect sequence of a card reader. Start moves the machine to connecting. Completion
 * registers the disconnect listener, marks the machine connected, runs the machine's post-connect
 * handling and announces CONNECTED to device-status listeners. Failure reports a connection error
 * and falls back to disconnected, unless the error says the reader is updating.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

class CardReaderStateMachine$2
extends StateMachineStateListener {

	final CardReaderStateMachine owner;
/**
 * State transitions in started and completed go through this reference, while failed goes through
 * owner.
 */
final CardReaderStateMachine machine;
final CardReader cardReader;
final boolean updateIfNecessary;

CardReaderStateMachine$2(final CardReaderStateMachine owner, final CardReaderStateMachine machine, final CardReader cardReader, final boolean updateIfNecessary) {
	this.owner = owner;
	this.machine = machine;
	this.cardReader = cardReader;
	this.updateIfNecessary = updateIfNecessary;
}

	@Override
	public void started() {
		machine.setState((CardReaderStateMachine.connectingState)) ;
	}

	@Override
	public void completed() {
		// The disconnect listener is registered before the state becomes connected.
		owner.registerDisconnectListener( cardReader ) ;
		machine.setState( CardReaderStateMachine.connectedState ) ;
		machine.onCardReaderConnected( cardReader, updateIfNecessary ) ;
		
		owner.deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTED ) ;
	}

	@Override
	public void alreadyThere() {
		// Already connected: only the post-connect handling runs, with no state change and no
		// CONNECTED event.
		machine.onCardReaderConnected( cardReader, updateIfNecessary ) ;
	}

	@Override
	public void inProgress() {
	}

	@Override
	public void failed(ECCError error) {
		
		owner.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError( cardReader, error ) ;
		
		// Matches if the error carries either of the two updating codes.
		if( error instanceof ECLCommerceError && ((ECLCommerceError) error).contains( EnumSet.of( ECLCommerceError.Codes.ECLCardReaderUpdating, ECLCommerceError.Codes.ECLCardReaderUpdatingKeys))) {
			
			// the state is left unchanged while the reader is updating
			
		} else {
			owner.setState( CardReaderStateMachine.disconnectedState ) ;
		}
	}
	
	@Override
	public void progress( ECLTransactionProgress progress ) {
		owner.cardReaderListenerDispatcher.cardReaderProgress( cardReader, progress ) ;
	}
}
