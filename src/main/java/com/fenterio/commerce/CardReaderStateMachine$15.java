/*
 * Drives an on-demand card reader configuration update and reports it to a device operation
 * dispatch listener, each callback holding the state machine's lock. started reports the update
 * start and enters the on-demand operation state. completed reports completion with a null result
 * and restores the state captured before the update, and failed reports an abort before restoring
 * that state and dispatching the error. Intermediate progress goes to a separate operation
 * listener, and a request that meets a running operation becomes an ECLTransactionInProgress
 * failure.
 */
package com.fenterio.commerce;

//============================================================================================================================
//        UPDATE CONFIGURATION
//----------------------------------------------------------------------------------------------------------------------------

class CardReaderStateMachine$15 extends StateMachineStateListener {
    final DeviceOperationDispatchListener val$dispatcherListener;
    /**
     * Receives intermediate progress only; start, completion and failure events go to the dispatch
     * listener.
     */
    final ECLCardReaderOperationListener val$listener;
    final CardReaderState currentState;
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$15(CardReaderStateMachine this$0, DeviceOperationDispatchListener deviceOperationDispatchListener, CardReader cardReader, CardReaderState currentState, ECLCardReaderOperationListener listener) {
        this.this$0 = this$0;
        this.val$dispatcherListener = deviceOperationDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
        this.val$listener = listener;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_STARTED);
            this.this$0.transitionToState(this$0.onDemandOperationInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_COMPLETED);
            // A configuration update has no payload, so completion is signalled with a null
            // result.
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, null);
            // Here the state is restored after listeners are notified, unlike the failure path,
            // which restores it before the error.
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_ABORTED);
            this.this$0.transitionToState(this.currentState);
            this.val$dispatcherListener.deviceOperationError(this.cardReader, error);
        }
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        synchronized (this.this$0.lock) {
            // Progress goes straight to the operation listener passed in, not through the dispatch
            // listener used by the other callbacks.
            this.val$listener.deviceOperationProgress(this.cardReader, transactionProgress);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // failed re-acquires the reentrant lock, so a refused request sends the aborted event,
            // restores the state and reports the error.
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
