/*
 * Drives an on-demand PIN entry and relays its events to a PIN dispatch listener, each callback
 * holding the state machine's lock. started reports PIN_ENTRY_STARTED and enters the on-demand
 * operation state. The PIN arrives through providedPin, and completion or failure restores the
 * state captured before the request. When an operation is already running or in progress, the
 * request is turned into an ECLTransactionInProgress failure.
 */
package com.fenterio.commerce;

//============================================================================================================================
//        RETRIEVE PIN
//----------------------------------------------------------------------------------------------------------------------------

class CardReaderStateMachine$12 extends CardReaderStateMachine.RetrievePinStateListener {
    final RetrievePinDispatchListener val$dispatcherListener;
    /**
     * State that was current before the PIN request, restored on completion, failure or refusal.
     */
    final CardReaderState currentState;
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$12(CardReaderStateMachine this$0, RetrievePinDispatchListener retrievePinDispatchListener, CardReader cardReader, CardReaderState currentState) {
        this.this$0 = this$0;
        this.val$dispatcherListener = retrievePinDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_ENTRY_STARTED);
            this.this$0.transitionToState(this$0.onDemandOperationInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            // The PIN was already delivered by providedPin, so only the state is restored here.
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            // Failure is reported as PIN_ENTRY_ABORTED, then the state is restored, then the error
            // is dispatched, in that order.
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_ENTRY_ABORTED);
            this.this$0.transitionToState(this.currentState);
            this.val$dispatcherListener.deviceOperationError(this.cardReader, error);
        }
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, transactionProgress);
        }
    }

    @Override
    public void providedPin(ECLCardReaderPin cardReaderPin) {
        synchronized (this.this$0.lock) {
            // The completed progress event is sent before the PIN itself, so listeners see
            // PIN_ENTRY_COMPLETED first.
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_ENTRY_COMPLETED);
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, cardReaderPin);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // Reentrant locking lets failed take the same lock again, so a refused request
            // produces the full abort sequence.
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
