package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

/**
 * Follows a disconnect asked for through the machine. While it runs the machine sits in
 * disconnectingState, unless a card response is awaited; then the state is left to the
 * disconnect handling of that waiting state. The outcome is handed to one of three hooks: the
 * reader is gone (disconnected), it is still there (connected), or there is nothing to do
 * (ignore).
 */
abstract class CardReaderDisconnectingStateListener extends StateMachineStateListener {

    private final CardReaderStateMachine machine;
    private final CardReader cardReader;
    private final CardReaderState2 stateAtCall;

    CardReaderDisconnectingStateListener(CardReader cardReader, CardReaderState2 stateAtCall) {
        this.machine = cardReader.getStateMachine();
        this.cardReader = cardReader;
        this.stateAtCall = stateAtCall;
    }

    /**
     * The reader is disconnected.
     */
    public abstract void disconnected();

    /**
     * The disconnect did not take place and the reader is still connected.
     */
    public abstract void connected();

    /**
     * Nothing changed; the state from before the call stands.
     */
    public abstract void ignore();

    @Override
    public void started() {
        // A running transaction is flagged with an on-demand disconnect error before any state
        // change.
        if (machine.transactionListener != null) {
            machine.transactionListener.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLOnDemandDisconnect));
        }

        if (!machine.isAwaitingCardResponse()) {
            machine.setState(CardReaderStateMachine.disconnectingState);
        }
    }

    @Override
    public void completed() {
        if (!machine.isAwaitingCardResponse()) {
            disconnected();
        }
    }

    @Override
    public void alreadyThere() {
        // An already disconnected reader still gets a disconnected callback, with the flag false
        // and an unknown reason.
        machine.cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, false, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
        ignore();
    }

    @Override
    public void inProgress() {
        // A disconnect is already under way.
        ignore();
    }

    @Override
    public void failed(ECCError error) {
        // On failure the state captured at request time is restored before the error is reported.
        machine.setState(stateAtCall);
        machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, error);
        connected();
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        machine.cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
    }
}
