/*
 * Drives an on-demand amount confirmation on the card reader and reports it to a device operation
 * dispatch listener, each callback holding the state machine's lock. The amount and transaction
 * type are captured when the listener is built and echoed back in the result. started reports
 * AMOUNT_CONFIRMATION_STARTED and enters the on-demand operation state. providedResult delivers
 * the user's yes or no, completion or failure restores the state captured before the request, and
 * a request that meets a running operation becomes an ECLTransactionInProgress failure.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

//============================================================================================================================
//        CONFIRM AMOUNT
//----------------------------------------------------------------------------------------------------------------------------

class CardReaderStateMachine$16 extends CardReaderStateMachine.ConfirmAmountStateListener {
    /**
     * Amount shown for confirmation, copied into the result together with the transaction type.
     */
    final ECLMoney val$amount;
    final DeviceOperationDispatchListener val$dispatcherListener;
    /**
     * Receives intermediate progress only; the start, result and failure events go to the dispatch
     * listener.
     */
    final ECLCardReaderConfirmAmountListener val$listener;
    final CardReaderState currentState;
    final CardReader cardReader;
    final ECLTransactionType val$transactionType;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$16(CardReaderStateMachine this$0, ECLMoney amount, ECLTransactionType transactionType, DeviceOperationDispatchListener deviceOperationDispatchListener, CardReader cardReader, CardReaderState currentState, ECLCardReaderConfirmAmountListener listener) {
        this.this$0 = this$0;
        this.val$amount = amount;
        this.val$transactionType = transactionType;
        this.val$dispatcherListener = deviceOperationDispatchListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
        this.val$listener = listener;
    }

    @Override
    public void started() {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
            this.this$0.transitionToState(this$0.onDemandOperationInProgressState);
        }
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            // The result was already delivered by providedResult, so completion only restores the
            // state.
            this.this$0.transitionToState(this.currentState);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
            // Failure sends AMOUNT_CONFIRMATION_ABORTED, restores the state, then dispatches the
            // error, in that order.
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED);
            this.this$0.transitionToState(this.currentState);
            this.val$dispatcherListener.deviceOperationError(this.cardReader, error);
        }
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        synchronized (this.this$0.lock) {
            // Intermediate progress bypasses the dispatch listener and goes to the confirmation
            // listener passed in.
            this.val$listener.deviceOperationProgress(this.cardReader, transactionProgress);
        }
    }

    @Override
    public void providedResult(boolean result) {
        synchronized (this.this$0.lock) {
            // The result pairs the user's answer with the captured amount and type; for example a
            // declined confirmation arrives as result false alongside the same amount that was
            // shown.
            ECLCardReaderAmountConfirmationResult amountConfirmationResult = new ECLCardReaderAmountConfirmationResult(this.val$amount, this.val$transactionType, result);
            this.val$dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, amountConfirmationResult);
        }
    }

    @Override
    public void alreadyThere() {
        synchronized (this.this$0.lock) {
            // Reentrant locking lets failed take the same lock again, giving a refused request the
            // full abort sequence.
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
