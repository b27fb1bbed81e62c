/*
 * Each callback wraps the call to the application's listener in a lambda and hands it to post,
 * which drops it when there is no listener and otherwise passes it to postOrRun. The lambdas
 * capture the event's arguments at the time of the event, so the listener receives the same
 * objects whichever thread runs it. Which thread that is depends only on whether a queue was
 * given.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

/**
 * Re-posts every transaction event onto the caller's queue, so the application hears about its
 * transaction on that queue and not on a card reader or dispatcher thread. Without a queue the
 * events are delivered on the calling thread; without a listener they are dropped.
 */
class TransactionListenerProxy extends ECLTransactionProcessingListener {

    /**
     * May be null; post then drops every event before anything is queued.
     */
    private final ECLTransactionProcessingListener listener;
    /**
     * May be null; events then run synchronously inside the caller's call.
     */
    private final ECLDispatcher queue;

    TransactionListenerProxy(ECLTransactionProcessingListener theListener, ECLDispatcher theQueue) {
        listener = theListener;
        queue = theQueue;
    }

    /**
     * The listener field is final, so checking it here gives the same answer as checking it when
     * the runnable later runs.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            postOrRun(queue, runnable);
        }
    }

    /**
     * Posts the runnable on the queue, or runs it on the calling thread when there is no queue.
     */
    static void postOrRun(ECLDispatcher queue, Runnable runnable) {
        // With a queue, the event runs whenever the dispatcher runs it, possibly after this method
        // has returned, so the caller cannot rely on the listener having seen it yet.
        if (queue != null) {
            queue.postRunnable(runnable);
        } else {
            // Without a queue, an exception thrown by the listener propagates into the code that
            // reported the event.
            runnable.run();
        }
    }

    @Override
    public void needsPaymentAccountTypeSelection(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                                 final EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes,
                                                 final ECLTransactionProcessingCallbackListener callbackListener) {
        // The callback listener travels with the event, so the application answers through it from
        // the queue's thread.
        post(() -> listener.needsPaymentAccountTypeSelection(transaction, tender, paymentAndAccountTypes, callbackListener));
    }

    @Override
    public void uponSearchingDevices(final EnumSet<ECLConnectionType> connectionTypes) {
        // Device search carries no transaction but takes the same post path as every other event.
        post(() -> listener.uponSearchingDevices(connectionTypes));
    }

    @Override
    public void transactionDidComplete(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final ECLTransactionOutcome outcome) {
        // The lambda captures references, so the listener gets the very outcome object the caller
        // passed, not a copy.
        post(() -> listener.transactionDidComplete(transaction, tender, outcome));
    }

    @Override
    public void transactionDidCancel(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        post(() -> listener.transactionDidCancel(transaction, tender));
    }

    @Override
    public void transactionDidFail(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final List<ECCError> errors) {
        // The errors list is captured by reference, so a change made to it before the queue runs
        // the event is seen by the listener.
        post(() -> listener.transactionDidFail(transaction, tender, errors));
    }

    @Override
    public void shouldProvideInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                         final ECLTransactionRequirementsInterface transactionRequires,
                                         final ECLTenderRequirementsInterface tenderRequires) {
        post(() -> listener.shouldProvideInformation(transaction, tender, transactionRequires, tenderRequires));
    }

    @Override
    public void shouldSetCardReaderToUse(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                         final List<String> cardReadersReadyForUse) {
        post(() -> listener.shouldSetCardReaderToUse(transaction, tender, cardReadersReadyForUse));
    }

    @Override
    public void requireExtraChargeDecision(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                           final ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
                                           final ECLTransactionProcessingCallbackListener callbackListener) {
        post(() -> listener.requireExtraChargeDecision(transaction, tender, extraChargeLookupOutcome, callbackListener));
    }

    @Override
    public void requireAvsFieldInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                           final ECLAVSField requiredAvsField,
                                           final ECLTransactionProcessingCallbackListener callbackListener) {
        post(() -> listener.requireAvsFieldInformation(transaction, tender, requiredAvsField, callbackListener));
    }

    @Override
    public void requireDccDecision(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                   final ECLDccEligibilityInfo dccEligibilityInfo,
                                   final ECLTransactionProcessingCallbackListener callbackListener) {
        post(() -> listener.requireDccDecision(transaction, tender, dccEligibilityInfo, callbackListener));
    }

    @Override
    public void handleBinLookupComplete(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                        final ECLBinLookupResult binLookupResult) {
        post(() -> listener.handleBinLookupComplete(transaction, tender, binLookupResult));
    }

    @Override
    public void cardReaderTransactionFinalized(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        post(() -> listener.cardReaderTransactionFinalized(transaction, tender));
    }

    @Override
    public void transactionProgress(final ECLTransactionProgress progress, final ECLTransactionInterface transaction,
                                    final ECLTenderInterface tender) {
        // Progress events take the same route as all the others, so with one queue they reach the
        // listener in the order that queue runs them.
        post(() -> listener.transactionProgress(progress, transaction, tender));
    }
}
