/*
 * Handles the outcome of cancelling an on-demand card data retrieval. Success notifies the cancel
 * dispatch listener and moves the state machine to its initialized state. Failure logs the error,
 * notifies the same listener and restores the state captured before the cancel. Both paths hold
 * the state machine's lock, and the card data, progress and start callbacks do nothing.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$10 extends CardReaderStateMachine.RetrieveCardDataStateListener {
    final CardReaderCancelDispatchListener val$dispatchListener;
    /**
     * State that was current when the cancel began, restored only if the cancel fails.
     */
    final CardReaderState currentState;
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$10(CardReaderStateMachine this$0, CardReaderCancelDispatchListener cardReaderCancelDispatchListener, CardReader cardReader, CardReaderState currentState) {
        this.this$0 = this$0;
        this.val$dispatchListener = cardReaderCancelDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            this.val$dispatchListener.cardReaderCancelRetrieveCardDataDidSucceed(this.cardReader);
            // On success the machine always goes to initialized, not back to currentState.
            this.this$0.transitionToState(this$0.initializedState);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            CardReaderStateMachine.commerceLogger.error("CardReaderStateMachine: cancelRetrieveCardData failed {}", error);
            this.val$dispatchListener.cardReaderCancelRetrieveCardDataDidFail(this.cardReader, error);
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void providedMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
    }

    @Override
    public void providedEMVCardData(ECLEmvCardData emvCardData) {
    }
}
