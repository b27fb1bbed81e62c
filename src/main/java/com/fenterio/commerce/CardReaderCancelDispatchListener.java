/*
 * Stands between the cancel flow and a caller's listener. Each of the five callbacks is handed on
 * unchanged, wrapped in a task on the dispatcher, so the caller's code runs whenever the
 * dispatcher runs that task.
 */
package com.fenterio.commerce;

/**
 * Posts each callback of a card data retrieval cancel to the dispatcher, so the wrapped listener
 * never runs on the thread that reported it.
 */
public class CardReaderCancelDispatchListener implements ECLCardReaderCancelRetrieveCardDataListener {
    /**
     * The caller's listener, which is only ever called from tasks on the dispatcher.
     */
    private final ECLCardReaderCancelRetrieveCardDataListener listener;
    private final ECLDispatcher dispatcher;

    /**
     * Package-private, so only code in this package wraps listeners this way.
     */
    CardReaderCancelDispatchListener(ECLCardReaderCancelRetrieveCardDataListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void cardReaderCancelRetrieveCardDataDidStart(final ECLCardReaderInterface cardReader) {
        // Posting returns at once, so this callback may return before the wrapped listener has
        // run.
        dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidStart(cardReader));
    }

    @Override
    public void cardReaderCancelRetrieveCardDataDidFinish(final ECLCardReaderInterface cardReader) {
        dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidFinish(cardReader));
    }

    @Override
    public void cardReaderCancelRetrieveCardDataNothingToCancel(final ECLCardReaderInterface cardReader) {
        dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataNothingToCancel(cardReader));
    }

    @Override
    public void cardReaderCancelRetrieveCardDataDidFail(final ECLCardReaderInterface cardReader, final ECCError error) {
        dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidFail(cardReader, error));
    }

    /**
     * Progress during the cancel goes through the dispatcher as well.
     */
    @Override
    public void deviceOperationProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress progress) {
        dispatcher.postRunnable(() -> listener.deviceOperationProgress(cardReader, progress));
    }
}
