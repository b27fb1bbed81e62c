/*
 * Drives an on-demand card data retrieval and relays its events to a retrieval dispatch listener,
 * under the state machine's lock for every callback but progress. started reports a card entry
 * prompt and enters the on-demand card read state. Completion or failure restores the state
 * captured before the read. Card data arrives through providedEMVCardData or
 * providedMagStripeCardData, each preceded by progress events, and a request that finds a read
 * already running or in progress is turned into an ECLTransactionInProgress failure.
 */
package com.fenterio.commerce;

//============================================================================================================================
//        RETRIEVE CARD DATA
//----------------------------------------------------------------------------------------------------------------------------

class CardReaderStateMachine$11 extends CardReaderStateMachine.RetrieveCardDataStateListener {
    final RetrieveCardDataDispatchListener val$dispatchListener;
    /**
     * State to restore when the read completes, fails or is refused.
     */
    final CardReaderState currentState;
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$11(CardReaderStateMachine this$0, RetrieveCardDataDispatchListener retrieveCardDataDispatchListener, CardReader cardReader, CardReaderState currentState) {
        this.this$0 = this$0;
        this.val$dispatchListener = retrieveCardDataDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            this.val$dispatchListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_ENTRY_PROMPTED);
            this.this$0.transitionToState(this$0.onDemandCardReadInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            // Only the state is restored here; the card data itself was delivered by the provided
            // callbacks.
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            this.val$dispatchListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READ_ERROR);
            // The state is restored before the error is dispatched, so a listener reacting to the
            // error already sees the previous state.
            this.this$0.transitionToState(this.currentState);
            this.val$dispatchListener.deviceOperationError(this.cardReader, error);
        }
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        // Unlike the other callbacks, progress is forwarded without taking the lock.
        this.val$dispatchListener.deviceOperationProgress(this.cardReader, transactionProgress);
    }

    @Override
    public void providedEMVCardData(ECLEmvCardData emvCardData) {
        synchronized (this.this$0.lock) {
            // EMV data is reported as SMARTCARD_INSERTED followed by cardReaderProvidedEmvData,
            // with no completed call from this listener.
            this.val$dispatchListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.SMARTCARD_INSERTED);
            this.val$dispatchListener.cardReaderProvidedEmvData(this.cardReader, emvCardData);
        }
    }

    @Override
    public void providedMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
        synchronized (this.this$0.lock) {
            ECLTransactionProgress progress = null;
            // Only MANUALLY_ENTERED and SWIPE map to a progress event; any other source leaves
            // progress null and the source event is skipped, while CARD_ENTRY_COMPLETED below is
            // still sent.
            switch (magStripeCardData.getSource()) {
                case MANUALLY_ENTERED:
                    progress = ECLTransactionProgress.CARD_MANUALLY_ENTERED;
                    break;
                case SWIPE:
                    progress = ECLTransactionProgress.CARD_SWIPED;
                    break;
            }
            if (progress != null) {
                this.val$dispatchListener.deviceOperationProgress(this.cardReader, progress);
            }
            this.val$dispatchListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_ENTRY_COMPLETED);
            this.val$dispatchListener.deviceOperationCompleted(this.cardReader, magStripeCardData);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // failed takes the same lock again, which Java allows because monitors are reentrant,
            // so the refusal follows the ordinary failure path: CARD_READ_ERROR, state restore,
            // then the error.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void inProgress() {
        synchronized (this.this$0.lock) {
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }
}
