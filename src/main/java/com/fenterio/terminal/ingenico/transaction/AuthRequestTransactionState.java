/*
 * Auth-request step of the transaction flow: start hands control straight to the listener's
 * onAuthRequestDataAvailable, and each RBA message in this state is only logged. setListener must
 * run before start, since sendAuthRequest dereferences the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthRequestListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class AuthRequestTransactionState extends BaseTransactionState {

    private TransactionFlowAuthRequestListener listener = null;

    public AuthRequestTransactionState() {
    }

    public void setListener(TransactionFlowAuthRequestListener transactionFlowAuthRequestListener) {
        listener = transactionFlowAuthRequestListener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.TXN_AUTH_REQUEST;
    }

    @Override
    public void start() {
        sendAuthRequest();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    private void sendAuthRequest() {
        listener.onAuthRequestDataAvailable();
    }

    /**
     * Validity check with side effects: before answering true it marks a card reader reset as
     * pending, resets the reader modes and asks the flow to redo the card read, in that order,
     * each time it is called.
     */
    @Override
    public boolean isValidForFlow(DefaultTransactionFlow transactionFlow) {
        transactionFlow.markCardReaderResetPending();
        transactionFlow.resetCardReaderModes();
        transactionFlow.redoCardRead();
        return true;
    }
}
