/*
 * Relays a device pairing operation to the pairing dispatcher without touching the state machine.
 * It sends started and completed milestones, a null completion result, and any errors and
 * intermediate progress. All forwarding happens under the owner's lock, and alreadyThere and
 * inProgress are ignored.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$6
extends StateMachineStateListener {

	final CardReaderStateMachine owner;
final DevicePairingListenerDispatcher devicePairingListenerDispatcher;
final CardReader cardReader;

CardReaderStateMachine$6(final CardReaderStateMachine owner, final DevicePairingListenerDispatcher dispatcher, final CardReader cardReader) {
	this.owner = owner;
	this.devicePairingListenerDispatcher = dispatcher;
	this.cardReader = cardReader;
}
	
	@Override
	public void started() {
		synchronized (owner.lock) {
			devicePairingListenerDispatcher.deviceOperationProgress( cardReader, ECLTransactionProgress.DEVICE_PAIRING_STARTED ) ;
		}
	}

	@Override
	public void completed() {
		synchronized (owner.lock) {
			devicePairingListenerDispatcher.deviceOperationProgress( cardReader, ECLTransactionProgress.DEVICE_PAIRING_COMPLETED ) ;
			// The completed milestone is sent before completion, which carries null because
			// pairing yields no result.
			devicePairingListenerDispatcher.deviceOperationCompleted(cardReader,null);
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
			// No aborted milestone is sent for pairing, only the error.
			devicePairingListenerDispatcher.deviceOperationError( cardReader, error ) ;
		}
	}

	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock) {
			devicePairingListenerDispatcher.deviceOperationProgress( cardReader, progress ) ;
		}
	}
}
