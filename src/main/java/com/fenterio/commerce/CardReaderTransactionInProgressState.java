/*
 * Defines the shared behaviour of every card reader state that applies while a transaction is
 * active. Connection, initialization and update requests are not sent to the reader. Connect and
 * initialize answer alreadyThere, and update fails with a transaction-in-progress error.
 * Operations that can run alongside a transaction follow one pattern: the handler signals started
 * on the listener, then forwards to the reader's implementation with the same listener, which then
 * reports the rest. These include disconnecting, MAC work, forms, session keys, shutdown, reboot
 * and, when supported, status. Subclasses supply the transaction-step callbacks and decide how
 * each step is handled.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.List;

/**
 * <p>
 * class to implement the InTransaction state
 * </p>
 */
abstract class CardReaderTransactionInProgressState extends CardReaderState {

    /**
     * Builds a new error object on each call, so update, the status check and getError all report
     * the same code.
     */
    protected ECLCommerceError createTransactionInProgressError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);
    }

    @Override
    public void connect(CardReader cardReader, StateMachineStateListener listener) {
        // The reader is already connected while a transaction runs, so the listener learns that no
        // step is needed and the reader is not contacted.
        listener.alreadyThere();
    }

    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // Answers at once, without calling the reader implementation.
        listener.disconnected();
    }

    @Override
    public void initialize(CardReader cardReader, StateMachineStateListener listener) {
        listener.alreadyThere();
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        // Started is signalled before the implementation receives the listener, so the listener
        // sees the start before any result the implementation reports through it.
        listener.started();
        cardReader.getCardReaderImpl().disconnect(listener);
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force) {
        // An update is refused during a transaction whatever the force flag holds.
        listener.failed(createTransactionInProgressError());
    }

    public void notifyListener(CardReader cardReader, ECLCardReaderListener listener) {

    }

    public void notifyListenerOfError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {

    }

    @Override
    public void startTransaction(CardReader cardReader, StateMachineTransactionStateListener listener,
            ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details) {

    }

    @Override
    public boolean isInTransaction() {
        // Inherited as true by every subclass, which marks all of them as states with an active
        // transaction.
        return true;
    }

    @Override
    public void calculateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData,
            boolean isDataPreEncoded, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        // Uses the same pattern as disconnect: started first, then the implementation reports the
        // MAC result through the same listener.
        listener.started();
        cardReader.getCardReaderImpl().calculateMacValue(macType, macData, isDataPreEncoded, listener);
    }

    @Override
    public void validateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData,
            boolean isDataPreEncoded, ECCSensitiveDataInterface originalMacValue,
            CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().validateMacValue(macType, macData, isDataPreEncoded, originalMacValue, listener);
    }

    @Override
    public void showForm(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderInterface.Form form) {
        listener.started();
        cardReader.getCardReaderImpl().showForm(listener, form);
    }

    @Override
    public void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> sessionKeys,
            CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().loadSessionKeys(sessionKeys, listener);
    }

    @Override
    public void checkDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        // A status refresh is only allowed mid-transaction when the reader reports that it
        // supports status during a card read. Otherwise the listener fails with the
        // transaction-in-progress error and the reader is not queried.
        if (cardReader.supportsStatusDuringCardRead()) {
            listener.started();
            cardReader.getCardReaderImpl().refreshStatus(listener);
        } else {
            listener.failed(createTransactionInProgressError());
        }
    }

    @Override
    public void handleShutdown(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        // On shutdown the reader is reset. On disconnect handling below it is rebooted instead.
        cardReader.getCardReaderImpl().reset(listener);
    }

    @Override
    public void handleDisconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().reboot(listener);
    }

    @Override
    protected ECCError getError() {
        // Gives the generic error hook the same transaction-in-progress code used by update and
        // the status check.
        return createTransactionInProgressError();
    }
}
