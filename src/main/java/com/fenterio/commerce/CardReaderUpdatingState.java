/*
 * Represents the state in which the reader is updating. Connect answers alreadyThere, and
 * initialize and update report the running operation as inProgress. Disconnect fails with
 * ECLCardReaderUpdating. Pairing is forwarded to the reader implementation. The state allows
 * cancellation, reports no active transaction, and allows authorization.
 */
package com.fenterio.commerce;

/**
 * <p>
 * class to implement the Updating state.
 * </p>
 */
class CardReaderUpdatingState extends CardReaderState {

    @Override
    protected ECCError getError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdating);
    }

    @Override
    public void connect(CardReader cardReader, StateMachineStateListener listener) {
        // The reader counts as connected while updating, so no connection step is started.
        listener.alreadyThere();
    }

    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnected();
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        // Initialize and update both report the running operation rather than starting a new one.
        listener.inProgress();
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        // Disconnecting is refused while the update runs.
        listener.failed(getError());
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force) {
        listener.inProgress();
    }

    public void notifyListener(CardReader cardReader, ECLCardReaderListener listener) {

    }

    public void notifyListenerOfError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {

    }

    @Override
    public boolean canCancel() {
        return true;
    }

    @Override
    public boolean isInTransaction() {
        return false;
    }

    @Override
    public void authorizeTransaction(CardReader cardReader,
                                     CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transaction,
                                     ECLTransactionOutcome outcome) {
        // Authorization is allowed in this state, unlike in the transaction-started state.
        listener.allow();
    }

    @Override
    public void pairReader(CardReader cardReader, StateMachineStateListener pairingListener) {
        cardReader.getCardReaderImpl().pair(pairingListener);
    }


}
