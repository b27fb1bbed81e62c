/*
 * Sends a transaction type to the terminal and turns the outcome into flow-listener calls. The
 * caller sets the type and calls configure before start; configure also registers this state as
 * the operation's listener. Success is reported as soon as the operation starts, while
 * onStateFinished waits for the terminal's M14 set-transaction-type message.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionTypeOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionTypeListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Sends the chosen transaction type to the terminal and reports back through the flow listener.
 * configure must run before start, because operation and listener start as null.
 */
public class SetTransactionTypeState extends BaseTransactionState implements IngenicoSetTransactionTypeOperationListener {

    /**
     * Sent as-is by start; nothing here checks that it was set.
     */
    private IngenicoTransactionType transactionType = null;
    private TransactionFlowSetTransactionTypeListener listener = null;
    private IngenicoOperation operation = null;

    public void configure(IngenicoRbaWrapper theWrapper, TransactionFlowSetTransactionTypeListener transactionFlowSetTransactionTypeListener) {
        listener = transactionFlowSetTransactionTypeListener;
        operation = new IngenicoOperation(theWrapper);
        // Registering this state routes the operation's started and failure callbacks back through
        // the two overrides below.
        operation.setTransactionTypeListener(this);
    }

    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_TYPE;
    }

    @Override
    public void start() {
        sendTransactionType();
    }


    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M14_SET_TXN_TYPE) {
            // A normal run produces two signals: onSetTransactionTypeSuccess when the operation
            // starts, then onStateFinished here when the terminal answers with M14.
            listener.onStateFinished();
        } else {
            logUnhandledMessage(messageId);
        }
    }

    private void sendTransactionType() {
        operation.setTransactionType(transactionType);
    }

    @Override
    public void onSetTransactionTypeFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Errors are forwarded unchanged; this state does not retry.
        listener.onSetTransactionTypeFailure(ingenicoRbaWrapperError);
    }

    @Override
    public void onSetTransactionTypeStarted() {
        listener.onSetTransactionTypeSuccess();
    }

}
