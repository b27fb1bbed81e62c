/*
 * Prepares an EMV authorization by asking the card data processing strategy to get ready to
 * authorize. It relays the strategy's two possible outcomes to the listener: the state is reported
 * finished, or the listener is asked to resume the EMV flow on the card reader. initialize must
 * supply both the strategy and the listener before start, because prepareAuthRequest dereferences
 * both.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPreparingEmvAuthRequestListener;

public class EmvPreparingAuthTransactionState extends BaseTransactionState {

    private TransactionFlowPreparingEmvAuthRequestListener emvAuthListener = null;
    private CardDataProcessingStrategy strategy;

    public EmvPreparingAuthTransactionState() {
    }

    public void initialize(CardDataProcessingStrategy cardDataProcessingStrategy, TransactionFlowPreparingEmvAuthRequestListener transactionFlowPreparingEmvAuthRequestListener) {
        strategy = cardDataProcessingStrategy;
        emvAuthListener = transactionFlowPreparingEmvAuthRequestListener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_PREPARING_AUTH_REQUEST;
    }

    @Override
    public void start() {
        prepareAuthRequest();
    }

    private void prepareAuthRequest() {
        // The strategy may answer later; the anonymous listener reads emvAuthListener when each
        // callback fires, not when it is created.
        strategy.prepareToAuthorize(new CardDataProcessingStrategy.PrepareToAuthorizeListener() {
            @Override
            public void onReadyToAuthorize() {
                emvAuthListener.onStateFinished();
            }

            @Override
            public void onNeedsToResumeTransactionFlowOnCardReader() {
                emvAuthListener.onNeedsToResumeEmvFlowOnCardReader();
            }
        });
    }

    /**
     * Besides answering true, each query also reports this state as finished to the listener.
     */
    @Override
    public boolean isSignatureRequired() {
        emvAuthListener.onStateFinished();
        return true;
    }
}
