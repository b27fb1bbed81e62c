/*
 * Idle state that waits for the EMV authorization confirmation message and tells its listener when
 * it arrives. start does nothing, and every other message goes to the base state's handling.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTransactionWaitingForConfirmationState extends BaseTransactionState {
    private final Listener listener;

    public EmvTransactionWaitingForConfirmationState(Listener listener) {
        this.listener = listener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_WAITING_CONFIRMATION;
    }

    @Override
    public void start() {
        // Do nothing
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION) {
            listener.confirmationReady();
        } else {
            super.handleRbaMessage(messageId);
        }
    }

    public interface Listener {
        void confirmationReady();
    }
}
