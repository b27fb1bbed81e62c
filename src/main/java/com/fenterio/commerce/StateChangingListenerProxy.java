/*
 * Wraps the application's listener: every event first updates the package Transaction's state or
 * the processor's handler, and only then reaches the wrapped listener with the same arguments.
 * Requests the application must answer go through waitForApplication. The three ending events go
 * through endTransaction. The remaining events (device search, BIN lookup, reader finalization,
 * progress) are forwarded with no state change. Because the change comes first, the listener
 * already sees the new state inside its callback.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

/**
 * Moves the transaction through its states as the events of its processing pass by, then
 * forwards each event unchanged. An outcome completes the transaction; a failure or cancel puts it
 * back to its initial state, so it may be processed again. Both end the transaction for the
 * processor, which restores its default handler. A request the application has to answer pauses
 * processing until the transaction is continued.
 */
class StateChangingListenerProxy extends ECLTransactionProcessingListener {

    /**
     * Receives every event after the state change; each method calls it without a null check, so
     * it must not be null.
     */
    private final ECLTransactionProcessingListener listener;
    /**
     * Its resetHandler is called once for each ending event, after the transaction's state has
     * changed.
     */
    private final TransactionProcessor processor;

    StateChangingListenerProxy(ECLTransactionProcessingListener theListener, TransactionProcessor theProcessor) {
        listener = theListener;
        processor = theProcessor;
    }

    /**
     * Only the package's own Transaction carries a state; other implementations are passed on
     * untouched.
     */
    private static Transaction asTransaction(ECLTransactionInterface transaction) {
        // Callers skip the state change on null but still forward the event.
        return (transaction instanceof Transaction) ? (Transaction) transaction : null;
    }

    /**
     * Puts the transaction into its offline state while the application answers a request;
     * continuing the transaction in TransactionProcessor2.prvContinueTransaction switches it back
     * to the processing state.
     */
    private static void waitForApplication(ECLTransactionInterface transaction) {
        Transaction transactionObject = asTransaction(transaction);
        if (transactionObject != null) {
            transactionObject.enterOfflineState();
        }
    }

    /**
     * A non-null outcome means the transaction completed; cancel and fail pass null, which returns
     * the transaction to its initial state.
     */
    private void endTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        Transaction transactionObject = asTransaction(transaction);
        if (transactionObject != null) {
            if (outcome != null) {
                transactionObject.enterCompletedState();
            } else {
                transactionObject.initializeState();
            }
        }
        // Runs even when the transaction is not a package Transaction, passing null;
        // TransactionProcessor2.resetHandler treats a null transaction like the one in progress
        // and clears its current transaction and reader listener.
        processor.resetHandler(transactionObject, tender, outcome);
    }

    @Override
    public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                 EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes,
                                                 ECLTransactionProcessingCallbackListener callbackListener) {
        // The state is set before forwarding because a listener may continue the transaction from
        // inside this callback, which sets the processing state; setting offline afterwards would
        // overwrite it and leave the transaction offline.
        waitForApplication(transaction);
        listener.needsPaymentAccountTypeSelection(transaction, tender, paymentAndAccountTypes, callbackListener);
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
        listener.uponSearchingDevices(connectionTypes);
    }

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // The handler is reset before the application is told, so inside transactionDidComplete
        // the processor is already back on its default handler.
        endTransaction(transaction, tender, outcome);
        listener.transactionDidComplete(transaction, tender, outcome);
    }

    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        // Cancel has no outcome, so the null outcome sends the transaction back to its initial
        // state and it can be processed again.
        endTransaction(transaction, tender, null);
        listener.transactionDidCancel(transaction, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
        // Failure is handled like cancel; the errors go only to the listener and play no part in
        // the state change.
        endTransaction(transaction, tender, null);
        listener.transactionDidFail(transaction, tender, errors);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                         ECLTransactionRequirementsInterface transactionRequires,
                                         ECLTenderRequirementsInterface tenderRequires) {
        waitForApplication(transaction);
        listener.shouldProvideInformation(transaction, tender, transactionRequires, tenderRequires);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                         List<String> cardReadersReadyForUse) {
        waitForApplication(transaction);
        listener.shouldSetCardReaderToUse(transaction, tender, cardReadersReadyForUse);
    }

    @Override
    public void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                           ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
                                           ECLTransactionProcessingCallbackListener callbackListener) {
        waitForApplication(transaction);
        listener.requireExtraChargeDecision(transaction, tender, extraChargeLookupOutcome, callbackListener);
    }

    @Override
    public void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                           ECLAVSField requiredAvsField,
                                           ECLTransactionProcessingCallbackListener callbackListener) {
        waitForApplication(transaction);
        listener.requireAvsFieldInformation(transaction, tender, requiredAvsField, callbackListener);
    }

    @Override
    public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                   ECLDccEligibilityInfo dccEligibilityInfo,
                                   ECLTransactionProcessingCallbackListener callbackListener) {
        waitForApplication(transaction);
        listener.requireDccDecision(transaction, tender, dccEligibilityInfo, callbackListener);
    }

    @Override
    public void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                        ECLBinLookupResult binLookupResult) {
        // BIN lookup results, reader finalization and progress leave the transaction's state as it
        // is.
        listener.handleBinLookupComplete(transaction, tender, binLookupResult);
    }

    @Override
    public void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        listener.cardReaderTransactionFinalized(transaction, tender);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction,
                                    ECLTenderInterface tender) {
        listener.transactionProgress(progress, transaction, tender);
    }
}
