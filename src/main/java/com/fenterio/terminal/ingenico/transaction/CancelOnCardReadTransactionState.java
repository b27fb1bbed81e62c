/*
 * Cancels a transaction from the card read screen. start shows the configured message through the
 * flow, and the terminal's next form-entry callback is reported to the card read listener as a
 * cancellation on the device.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Shows a message on the card read screen, then reports the card read as cancelled on the device.
 * configure must be called before start.
 */
public class CancelOnCardReadTransactionState extends BaseTransactionState {
    private IngenicoRbaWrapper rbaWrapper;
    private DefaultTransactionFlow flow;
    private TransactionFlowCardReadListener cardReadListener;
    /**
     * Shown as given; this state does not inspect the message type.
     */
    private IngenicoShowPredefinedMessageRequest messageRequest;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CANCEL_TXN_ON_CARD_READ_SCREEN_WITH_DISPLAY;
    }

    void configure(IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theFlow, TransactionFlowCardReadListener transactionFlowCardReadListener,
                   IngenicoShowPredefinedMessageRequest messageToDisplayRequest) {
        rbaWrapper = theWrapper;
        flow = theFlow;
        cardReadListener = transactionFlowCardReadListener;
        messageRequest = messageToDisplayRequest;
    }

    /**
     * Uses the three-argument showPredefinedMessage, which also receives the flow, unlike the
     * auth-response state's two-argument call.
     */
    @Override
    public void start() {
        (new IngenicoOperation(rbaWrapper)).showPredefinedMessage(messageRequest, flow, null);
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            // Any form-entry callback counts as the cancellation; its exit status is not read, so
            // even a successful exit reports CancelledOnDevice.
            this.cardReadListener.onCardReadFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
        } else {
            super.logUnhandledMessage(messageId);
        }
    }
}
