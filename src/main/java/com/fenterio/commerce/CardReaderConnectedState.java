/*
 * Handles card reader requests while the reader is connected but not yet initialized. Connect and
 * ensure-disconnected report success at once. Initialize, disconnect, update, pairing and status
 * refresh are passed to the card reader implementation, all but pairing after telling the listener
 * the operation started.
 */
package com.fenterio.commerce;

class CardReaderConnectedState extends CardReaderState {
    @Override
    protected ECCError getError() {
        // Operations that need an initialized reader fail with ECLCardReaderNotInitialized, as
        // update does below.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }

    @Override
    public void connect(CardReader cardReader, StateMachineStateListener listener) {
        listener.alreadyThere();
    }

    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnected();
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().initialize(listener);
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().disconnect(listener);
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force) {
        // Whether an update may run here is asked of the implementation through the card reader,
        // not of this state's own canUpdateWhileDisconnected.
        if (cardReader.canUpdateWhileDisconnected2()) {
            listener.started();
            cardReader.getCardReaderImpl().update(listener, force);
        } else {
            listener.failed(this.getError());
        }
    }

    public void connectAndInitializeDevice(CardReader cardReader, ECLCardReaderListener cardReaderListener) {
        // The request is routed back through the card reader and its state machine, with updating
        // allowed.
        cardReader.connectAndInitialize(true);
    }

    public void reportConnectionError(CardReader cardReader, ECLCardReaderListener cardReaderListener, ECCError errorCode) {
        cardReaderListener.cardReaderConnectionOrInitializationError(cardReader, errorCode);
    }

    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    @Override
    public void handleDisconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        // A disconnect event in this state is answered by rebooting the device.
        cardReader.getCardReaderImpl().reboot(listener);
    }
    @Override
    public void pairReader(CardReader cardReader, StateMachineStateListener pairingListener) {
        cardReader.getCardReaderImpl().pair(pairingListener);
    }

    @Override
    public void checkDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().refreshStatus(listener);
    }
}
