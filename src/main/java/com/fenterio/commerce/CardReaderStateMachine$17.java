/*
 * Relays the events of a form operation on the card reader to a form dispatch listener, holding
 * the state machine's lock for each forwarded call. It makes no state transitions and keeps no
 * earlier state to restore. Completion passes back the same form object the listener was built
 * with. The start, already-there and in-progress callbacks do nothing, so a form request that
 * meets a running operation gets no error from this listener.
 */
package com.fenterio.commerce;

//============================================================================================================================
//        FORM
//----------------------------------------------------------------------------------------------------------------------------

class CardReaderStateMachine$17 extends StateMachineStateListener {
    final FormDispatchListener val$dispatcherListener;
    /**
     * Form returned as the completed result; it is the object captured at construction, not a
     * value reported by the reader.
     */
    final ECLCardReaderInterface.Form val$form;
    /**
     * The reader all forwarded events are attributed to.
     */
    final CardReader cardReader;
    final CardReaderStateMachine this$0;

    CardReaderStateMachine$17(CardReaderStateMachine this$0, FormDispatchListener formDispatchListener, CardReader cardReader, ECLCardReaderInterface.Form form) {
        this.this$0 = this$0;
        this.val$dispatcherListener = formDispatchListener;
        this.cardReader = cardReader;
        this.val$form = form;
    }

    @Override
    public void started() {
    }

    @Override
    public void completed() {
        synchronized (this.this$0.lock) {
            this.val$dispatcherListener.deviceOperationCompleted(this.cardReader, this.val$form);
        }
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.this$0.lock) {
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
    public void alreadyThere() {
    }

    @Override
    public void inProgress() {
    }
}
