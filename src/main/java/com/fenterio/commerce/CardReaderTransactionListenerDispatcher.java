/*
 * Implements the transaction listener interface by handing each callback, with its arguments
 * unchanged, to the wrapped listener inside a runnable posted to the dispatcher. The reporting
 * thread therefore only enqueues work and returns. The listener and dispatcher are fixed at
 * construction and shared by every callback, and no other state is kept. Arguments are captured by
 * reference, so a mutable object changed between posting and running is seen by the client in its
 * changed form.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

/**
 * Wraps the client's transaction listener for one card reader transaction. Every callback is
 * posted to the dispatcher, so the client never runs on the thread of the state machine or the
 * reader, and callbacks reach it in the order they were reported.
 */
public class CardReaderTransactionListenerDispatcher implements ECLCardReaderTransactionListener {
    /**
     * Called only from runnables on the dispatcher; no method here calls it directly.
     */
    private final ECLCardReaderTransactionListener listener;
    /**
     * Decides which thread runs the client's callbacks and when; with
     * DesktopCommerceFactory.Dispatcher that is one daemon thread running work in posting order.
     */
    private final ECLDispatcher dispatcher;

    /**
     * Package-private, so only code in this package builds the wrapper. Neither argument is
     * checked: a null dispatcher fails on the first posted callback, while a null listener fails
     * later, on the dispatcher's thread, when that runnable runs.
     */
    CardReaderTransactionListenerDispatcher(ECLCardReaderTransactionListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void cardReaderTransactionStarted(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction) {
        // The caller is not held while the client handles the start, so the reader's flow
        // continues at once.
        dispatcher.postRunnable(() -> listener.cardReaderTransactionStarted(cardReader, transaction));
    }

    @Override
    public void cardReaderProvidedSwipeData(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLMagStripeCardData swipeData) {
        // The swipe data object itself is handed on, not a copy made here.
        dispatcher.postRunnable(() -> listener.cardReaderProvidedSwipeData(cardReader, transaction, swipeData));
    }

    @Override
    public void cardReaderProvidedEmvData(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardData emvData) {
        // As with swipe data, the EMV data object is passed by reference to the later runnable.
        dispatcher.postRunnable(() -> listener.cardReaderProvidedEmvData(cardReader, transaction, emvData));
    }

    @Override
    public void cardReaderSignatureRequired(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLSignatureRequestReason signatureReason) {
        // The outcome and reason reach the client only when the runnable runs, after this method
        // has already returned to the reporting thread.
        dispatcher.postRunnable(() -> listener.cardReaderSignatureRequired(cardReader, transaction, outcome, signatureReason));
    }

    @Override
    public void cardReaderSignatureProvided(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLSignatureData signatureData) {
        dispatcher.postRunnable(() -> listener.cardReaderSignatureProvided(cardReader, transaction, outcome, signatureData));
    }

    @Override
    public void cardReaderVoiceReferralRequired(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final String referralMessage) {
        // A null referral message is passed through as null; nothing here inspects it.
        dispatcher.postRunnable(() -> listener.cardReaderVoiceReferralRequired(cardReader, transaction, referralMessage));
    }

    @Override
    public void cardReaderPasswordHashUpdated(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECCSensitiveDataInterface sensitiveData) {
        // The sensitive data object is held by the queued runnable until it runs, not only for the
        // duration of this call.
        dispatcher.postRunnable(() -> listener.cardReaderPasswordHashUpdated(cardReader, transaction, sensitiveData));
    }

    @Override
    public void cardReaderGratuityAmountProvided(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLMoney gratuityAmount) {
        dispatcher.postRunnable(() -> listener.cardReaderGratuityAmountProvided(cardReader, transaction, gratuityAmount));
    }

    @Override
    public void cardReaderNeedsManualCardEntry(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction) {
        dispatcher.postRunnable(() -> listener.cardReaderNeedsManualCardEntry(cardReader, transaction));
    }

    @Override
    public void cardReaderNeedsApplicationSelection(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final List<ECLEmvApplication> applications) {
        // The list is captured as given, so changes to it before the runnable runs are visible to
        // the client.
        dispatcher.postRunnable(() -> listener.cardReaderNeedsApplicationSelection(cardReader, transaction, applications));
    }

    @Override
    public void cardReaderNeedsPaymentTypeSelection(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final EnumSet<ECLPaymentType> paymentTypes) {
        dispatcher.postRunnable(() -> listener.cardReaderNeedsPaymentTypeSelection(cardReader, transaction, paymentTypes));
    }

    @Override
    public void cardReaderNeedsAccountTypeSelection(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final EnumSet<ECLAccountType> accountTypes) {
        dispatcher.postRunnable(() -> listener.cardReaderNeedsAccountTypeSelection(cardReader, transaction, accountTypes));
    }

    @Override
    public void cardReaderNeedsCardEligibilityLookup(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLCardEligibilityLookupData lookupData, final EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
        // Both the lookup data and the set of lookup types are forwarded together in one runnable,
        // so the client sees them as one call.
        dispatcher.postRunnable(() -> listener.cardReaderNeedsCardEligibilityLookup(cardReader, transaction, lookupData, lookupTypes));
    }

    @Override
    public void cardReaderConfigurationNeedsSessionKeys(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final EnumSet<ECLSessionKeyType> sessionKeyTypesNeeded) {
        dispatcher.postRunnable(() -> listener.cardReaderConfigurationNeedsSessionKeys(cardReader, transaction, sessionKeyTypesNeeded));
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress progress) {
        // Progress carries no transaction argument, matching the interface, and is queued like
        // every other callback rather than dropped or merged.
        dispatcher.postRunnable(() -> listener.cardReaderProgress(cardReader, progress));
    }

    @Override
    public void cardReaderTransactionCompleted(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome) {
        // With an in-order dispatcher, any callback posted before completion is delivered to the
        // client before this one.
        dispatcher.postRunnable(() -> listener.cardReaderTransactionCompleted(cardReader, transaction, outcome));
    }

    @Override
    public void cardReaderTransactionError(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction, final ECCError error) {
        // Errors take the same queue as every other callback, with no priority, so earlier
        // progress still reaches the client first.
        dispatcher.postRunnable(() -> listener.cardReaderTransactionError(cardReader, transaction, error));
    }

    @Override
    public void cardReaderLanguageChanged(final ECLCardReaderInterface cardReader, final ECLLanguageInformation language) {
        dispatcher.postRunnable(() -> listener.cardReaderLanguageChanged(cardReader, language));
    }

    @Override
    public void transactionFinalized(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transaction) {
        // Posted like the rest, so with an in-order dispatcher finalization reaches the client
        // after every callback reported before it.
        dispatcher.postRunnable(() -> listener.transactionFinalized(cardReader, transaction));
    }
}
