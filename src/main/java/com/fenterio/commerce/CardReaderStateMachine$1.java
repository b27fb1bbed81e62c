/*
 * Handles the result of a card reader initialization run, moving the owning state machine between
 * its initializing, initialized and connected states and reporting the outcome through the reader
 * listener dispatcher. started enters the initializing state. completed enters the initialized
 * state and then asks the reader whether its firmware and customizations are current. It falls
 * back to the connected state with an error when that check throws, or when an update is needed
 * but not allowed. On success the disconnect listener is registered first, then listeners hear of
 * initialization, then the reader implementation is told it is initialized.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

class CardReaderStateMachine$1 extends StateMachineStateListener {
    final CardReader cardReader;
    final CardReaderStateMachine this$0;
    /**
     * When true, an out-of-date reader starts cardReader.update(true) instead of producing an
     * ECLCardReaderNeedsUpdate error.
     */
    final boolean updateIfNecessary;

    CardReaderStateMachine$1(CardReaderStateMachine this$0, CardReader cardReader, boolean updateIfNecessary) {
        this.this$0 = this$0;
        this.cardReader = cardReader;
        this.updateIfNecessary = updateIfNecessary;
    }

    @Override
    public void started() {
        this.this$0.transitionToState(this$0.initializingState);
    }

    @Override
    public void completed() {
        boolean isUpToDate;
        // The initialized state is entered before the up-to-date check, so each failure path below
        // must step back to the connected state itself.
        this.this$0.transitionToState(this$0.initializedState);
        try {
            isUpToDate = this.cardReader.isUpToDate();
        } catch (ECLCommerceException commerceException) {
            CardReaderStateMachine.commerceLogger.error("isUpToDate threw exception: code {}", commerceException.getCode().name());
            this.this$0.transitionToState(this$0.connectedState);
            this.this$0.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(this.cardReader, new ECLCommerceError(commerceException.getCode()));
            return;
        }
        if (!isUpToDate) {
            // The state machine's pendingInit flag is checked before updateIfNecessary; when it is
            // set, an out-of-date reader takes the same initialized path as a current one.
            if (this.this$0.pendingInit) {
                CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are up to date");
                this.this$0.registerDisconnectListener(this.cardReader);
                this.this$0.cardReaderListenerDispatcher.cardReaderInitialized(this.cardReader, this.cardReader.getCardReaderImpl().getConnectedReason());
                this.cardReader.getCardReaderImpl().readerInitialized();
            } else if (this.updateIfNecessary) {
                CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are not up to date. updating card reader..");
                // The machine stays in the initialized state here, and this listener sends neither
                // an initialized nor an error callback for this case.
                this.cardReader.update(true);
            } else {
                CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are not up to date; not updating card reader");
                this.this$0.transitionToState(this$0.connectedState);
                this.this$0.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(this.cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate));
            }
        } else {
            CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are up to date");
            this.this$0.registerDisconnectListener(this.cardReader);
            this.this$0.cardReaderListenerDispatcher.cardReaderInitialized(this.cardReader, this.cardReader.getCardReaderImpl().getConnectedReason());
            this.cardReader.getCardReaderImpl().readerInitialized();
        }
    }

    /**
     * Only listeners are notified, with CONNECTED_UNKNOWN as the reason; no state transition is
     * made and the disconnect listener is not registered again.
     */
    @Override
    public void alreadyThere() {
        this.this$0.cardReaderListenerDispatcher.cardReaderInitialized(this.cardReader, ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN);
    }

    @Override
    public void failed(ECCError error) {
        // A failed initialization returns to the connected state before the error is forwarded
        // unchanged.
        this.this$0.transitionToState(this$0.connectedState);
        this.this$0.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(this.cardReader, error);
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        this.this$0.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, transactionProgress);
    }

    @Override
    public void inProgress() {
    }
}
