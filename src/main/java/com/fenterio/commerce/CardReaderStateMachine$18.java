/*
 * Drives a card reader key update and reports it to a key update dispatch listener, each callback
 * holding the state machine's lock. started enters the updating-keys state. The keys result
 * arrives through updatedKeys, and percentage progress is forwarded separately from ordinary
 * progress. Completion restores the state captured before the update and re-enters it with the
 * reader listener dispatcher. Failure restores that state before dispatching the error, and a
 * request that meets a running update is reported with ECLCardReaderUpdatingKeys instead of a
 * transaction-in-progress code.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$18 extends CardReaderStateMachine.UpdateKeysStateListener {
    final UpdateKeysDispatchListener val$dispatcherListener;
    /**
     * State that was current before the key update, restored on completion, failure or refusal.
     */
    final CardReaderState currentState;
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$18(CardReaderStateMachine this$0, UpdateKeysDispatchListener updateKeysDispatchListener, CardReader cardReader, CardReaderState currentState) {
        this.this$0 = this$0;
        this.val$dispatcherListener = updateKeysDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            this.this$0.transitionToState(this$0.updatingKeysState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            this.this$0.transitionToState(this.currentState);
            // After restoring the state, completion also calls reenter on it with the reader
            // listener dispatcher; the failure path makes no such call.
            this.currentState.reenter(this.cardReader, this.this$0.cardReaderListenerDispatcher);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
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
    public void updatedKeys(ECLCardReaderKeysResult keysResult) {
        synchronized (this.this$0.lock) {
            // The keys result is delivered here, before completed restores the state.
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, keysResult);
        }
    }

    @Override
    public void deviceUpdateProgress(int percentComplete, ECLCardReaderUpdateOperation operation) {
        synchronized (this.this$0.lock) {
            // Percentage progress goes to updateKeysPercentComplete together with the update
            // operation, not through deviceOperationProgress.
            this.val$dispatcherListener.updateKeysPercentComplete(percentComplete, operation);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // failed re-acquires the reentrant lock, so a refused request restores the state and
            // reports ECLCardReaderUpdatingKeys.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys));
        }
    }

    @Override
    public void inProgress() {
        synchronized (this.this$0.lock) {
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys));
        }
    }
}
