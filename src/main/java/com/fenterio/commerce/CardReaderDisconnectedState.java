package com.fenterio.commerce;

/**
 * No reader is connected. This is where the machine starts and where every lost connection ends.
 * Only connect, pairing, and an update the implementation can run while disconnected reach the
 * reader; other requests report ECLCardReaderNotConnected.
 */
class CardReaderDisconnectedState extends CardReaderState {

    @Override
    protected ECCError getError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }

    /**
     * started() comes before the implementation call, so the machine is in connectingState before
     * any outcome arrives.
     */
    @Override
    public void connect(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().connect(listener);
    }

    /**
     * Already disconnected: nothing is sent to the reader.
     */
    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.alreadyThere();
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force) {
        if (cardReader.canUpdateWhileDisconnected2()) {
            listener.started();
            cardReader.getCardReaderImpl().update(listener, force);
        } else {
            listener.failed(getError());
        }
    }

    /**
     * A transaction cancelled on the way to this state still finishes, so its outcome reaches
     * the client.
     */
    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }
}
