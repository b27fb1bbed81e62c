/*
 * Drives an on-demand signature capture on the pin pad and relays its events to a signature
 * dispatch listener, each callback holding the state machine's lock. started reports
 * PIN_PAD_SIGNATURE_DRAWING_STARTED and enters the on-demand operation state. The captured
 * signature arrives through providedSignature, and completion or failure restores the state
 * captured before the request. When an operation is already running or in progress, the request is
 * reported as an ECLTransactionInProgress failure.
 */
package com.fenterio.commerce;

//============================================================================================================================
//        RETRIEVE SIGNATURE
//----------------------------------------------------------------------------------------------------------------------------

class CardReaderStateMachine$13 extends CardReaderStateMachine.RetrieveSignatureStateListener {
    final RetrieveSignatureDispatchListener val$dispatcherListener;
    /**
     * State that was current before the signature request, restored on completion, failure or
     * refusal.
     */
    final CardReaderState currentState;
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$13(CardReaderStateMachine this$0, RetrieveSignatureDispatchListener retrieveSignatureDispatchListener, CardReader cardReader, CardReaderState currentState) {
        this.this$0 = this$0;
        this.val$dispatcherListener = retrieveSignatureDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
            this.this$0.transitionToState(this$0.onDemandOperationInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            // The signature was already delivered by providedSignature, so only the state is
            // restored.
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            // Unlike the PIN and card read listeners, failure sends no aborted progress event; it
            // only restores the state and dispatches the error.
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
    public void providedSignature(ECLSignatureData signature) {
        synchronized (this.this$0.lock) {
            // The drawing-completed progress event precedes the completed call carrying the
            // signature data.
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, signature);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // failed re-acquires the same reentrant lock, so a refused request ends with a state
            // restore and an ECLTransactionInProgress error.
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
