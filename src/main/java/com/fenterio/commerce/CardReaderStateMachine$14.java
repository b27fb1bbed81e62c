/*
 * Drives an on-demand request for typed user input and relays its events to a device operation
 * dispatch listener, each callback holding the state machine's lock. The progress values for start
 * and completion are not fixed here; the state machine derives them from the requested input type.
 * started enters the on-demand operation state, completion or failure restores the state captured
 * before the request, and a request that meets a running operation becomes an
 * ECLTransactionInProgress failure.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$14 extends CardReaderStateMachine.RetrieveUserInputStateListener {
    final DeviceOperationDispatchListener val$dispatcherListener;
    final CardReaderState currentState;
    final CardReader cardReader;
    /**
     * Input type the progress events are derived from; it is fixed for the listener's lifetime.
     */
    final ECLCardReaderUserInputType userInputType;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$14(CardReaderStateMachine this$0, DeviceOperationDispatchListener deviceOperationDispatchListener, CardReader cardReader, ECLCardReaderUserInputType userInputType, CardReaderState currentState) {
        this.this$0 = this$0;
        this.val$dispatcherListener = deviceOperationDispatchListener;
        this.cardReader = cardReader;
        this.userInputType = userInputType;
        this.currentState = currentState;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            // Passing true asks getProgressFromUserInputType for the start event of this input
            // type.
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, this.this$0.getProgressFromUserInputType(this.userInputType, true));
            this.this$0.transitionToState(this$0.onDemandOperationInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            this.this$0.transitionToState(this.currentState);
            // Failure sends no aborted progress event; it restores the state and dispatches the
            // error.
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
    public void providedUserInput(String userInput) {
        synchronized (this.this$0.lock) {
            // Passing false asks for the completion event, which is sent before the input string
            // itself.
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, this.this$0.getProgressFromUserInputType(this.userInputType, false));
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, userInput);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // The nested synchronized on the same lock is allowed because Java monitors are
            // reentrant.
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
