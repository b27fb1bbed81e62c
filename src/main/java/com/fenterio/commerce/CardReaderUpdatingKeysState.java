/*
 * Represents the state in which the reader is updating its keys. Connect, initialize, disconnect
 * and update all fail with the ECLCardReaderUpdating error, and only connect also logs the
 * refusal. A second updateKeys request is not restarted; the listener is told the update is
 * already in progress. Pairing and status refresh are forwarded to the reader implementation. The
 * state allows cancellation and reports no active transaction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * class to implement the UpdatingKeys state.
 * </p>
 */
class CardReaderUpdatingKeysState extends CardReaderState {

    /**
     * The logger is static and shared by every instance of this state. commerceLogger wraps it and
     * is tagged with this class's name.
     */
    protected final static Logger logger = LoggerFactory.getLogger(CardReaderUpdatingKeysState.class);
    protected final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,
            CardReaderUpdatingKeysState.class.getName());

    @Override
    protected ECCError getError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdating);
    }

    @Override
    public void connect(CardReader cardReader, StateMachineStateListener listener) {
        // Connect is the only refusal in this state that is logged before the listener fails.
        commerceLogger.error("cannot connect because the card reader is performing key update");
        listener.failed(getError());
    }

    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // Reports disconnected at once, without contacting the reader.
        listener.disconnected();
    }

    @Override
    public boolean canCancel() {
        // Unlike the transaction states, this state can be cancelled.
        return true;
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        listener.failed(getError());
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.failed(getError());
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force) {
        listener.failed(getError());
    }

    public void notifyListener(CardReader cardReader, ECLCardReaderListener listener) {

    }

    public void notifyListenerOfError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {

    }

    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // Completion is acknowledged without any call to the reader.
        listener.completed();
    }

    @Override
    public boolean isInTransaction() {
        return false;
    }

    @Override
    public void updateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener,
            List<ECLPublicKeyData> keysData, String emvKeyDate) {
        // A request that arrives while keys are being updated is not forwarded. The caller learns
        // that the running update is still in progress.
        listener.inProgress();
    }

    @Override
    public void pairReader(CardReader cardReader, StateMachineStateListener pairingListener) {
        // Pairing is forwarded with no started signal, unlike the status check below.
        cardReader.getCardReaderImpl().pair(pairingListener);
    }

    @Override
    public void checkDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().refreshStatus(listener);
    }


}
