/*
 * State held while an EMV authorization response is pending. It reports that authorization is
 * pending, forwards the authorization confirmation message to its listener, and leaves other
 * messages to the base state.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTransactionWaitingForResponseState extends BaseTransactionState {
    private final CardDataProcessingStrategy strategy;
    private final Listener listener;

    public EmvTransactionWaitingForResponseState(CardDataProcessingStrategy cardDataProcessingStrategy, Listener listener) {
        this.strategy = cardDataProcessingStrategy;
        this.listener = listener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_AUTH_WAITING_RESPONSE;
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

    @Override
    public boolean isAuthorizationPending() {
        return true;
    }

    @Override
    public boolean onTransactionEnd() {
        return true;
    }

    /**
     * This does more than check validity. With a deferred-prompt strategy, card data processing
     * resumes. Otherwise the card reader is marked for reset and the transaction ends with a
     * general error. It returns true in both cases.
     */
    @Override
    public boolean isValidForFlow(DefaultTransactionFlow transactionFlow) {
        if (strategy.isDeferredPrompt()) {
            strategy.processCardData();
        } else {
            transactionFlow.markCardReaderResetPending();
            transactionFlow.endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
        }

        return true;
    }

    public interface Listener {
        void confirmationReady();
    }
}
