package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction processor that runs a transaction through the card reader and hands it to its
 * gateway through hooks that each account's processor implements.
 *
 * Processing validates the transaction, then lets a CardReaderToTransactionListener find, connect
 * and drive the card reader of the account's Devices. Each time the reader listener has news (the
 * reader is initialized, card data arrived) or the application continues the transaction, the
 * reader listener takes the next step; once no card step is left the transaction is sent with
 * processTransaction. Gateway results go to the reader listener, which completes the reader
 * transaction and reports to the ECLTransactionProcessingListener. The EMV update, the signature,
 * the reversal, the card eligibility and BIN lookups go to the other hooks; a hook that returns
 * false leaves the step to this class.
 */
abstract class TransactionProcessor2 extends TransactionProcessor {

    private static final Logger logger = LoggerFactory.getLogger(TransactionProcessor2.class);
    private static final CommerceLogger defaultCommerceLogger = CommerceLogger.getLogger(logger, TransactionProcessor2.class.getName());

    /**
     * No gateway tells this processor that it works against production, so card readers are set
     * up for a test environment, as Devices does by default.
     */
    private static final boolean PRODUCTION_ENVIRONMENT = false;

    protected CommerceLogger commerceLogger;
    protected final StoreAndForward storeAndForward;

    /**
     * The transaction in progress and the reader listener that drives it. Both are set when
     * processing starts and cleared when the transaction ends (resetHandler).
     */
    private volatile Transaction currentTransaction;
    private volatile CardReaderToTransactionListener cardReaderListener;

    protected TransactionProcessor2(ECLDispatcher theQueue,
                                    TransactionValidator theValidator,
                                    Devices<ECLCardReaderInterface> theCardReaders,
                                    WeakReference<ECLAccountInterface> account,
                                    StoreAndForward theStoreAndForward,
                                    SupportedTransactionTypes theTenderTransactionFactory,
                                    CommerceLogger theCommerceLogger) {
        super(theQueue, theValidator, theCardReaders, account, theTenderTransactionFactory);
        storeAndForward = (theStoreAndForward != null) ? theStoreAndForward : new StoreAndForwardImpl();
        commerceLogger = (theCommerceLogger != null) ? theCommerceLogger : defaultCommerceLogger;
    }

    // ________________________________________________________________________
    // HOOKS
    // ________________________________________________________________________

    /**
     * Sends the transaction to the gateway. The result is reported later through the listener.
     *
     * @return an error when the transaction could not be sent, otherwise null
     */
    abstract ECCError processTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);

    /**
     * Reverses an EMV transaction that the card declined after the gateway approved it.
     *
     * @return true when the gateway reverses it and reports through the listener
     */
    abstract boolean handleEmvOutcome(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLEmvCardTransactionOutcome originalOutcome, ECLTransactionProcessingListener listener);

    /**
     * Sends an update (the final EMV outcome, or the signature for it) to the gateway.
     *
     * @return true when the gateway takes the update and reports through the listener
     */
    abstract boolean handleUpdate(TransactionUpdateType updateType, ECLSignatureData signatureData, Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, ECLTransactionProcessingListener transactionProcessingListener);

    /**
     * Gives the gateway the attributes of the card reader before the transaction is sent.
     *
     * @return true when the gateway has a step of its own to take first and continues the
     *         transaction itself
     */
    abstract boolean handleCardReaderAttributes(Transaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionProcessingListener listener);

    abstract void createAndSendBinLookupRequest(CurrencyTransaction currencyTransaction, Tender tender, ECLTransactionProcessingListener listener, ECLCardLookupData cardLookupData, BinLookupRetrievalListener binLookupRetrievalListener);

    /**
     * @return true when the gateway looks the card up and answers through the retrieval listener
     */
    protected abstract boolean retrieveCardEligibility(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener, ECLCardEligibilityLookupData cardEligibilityLookupData, EnumSet<ECLCardEligibilityLookupType> eligibilityLookupTypeEnumSet, CardEligibilityRetrievalListener cardEligibilityRetrievalListener);

    /**
     * Sends the signature collected for a card outcome to the gateway.
     *
     * @return true when the gateway takes the signature and reports through the listener
     */
    abstract boolean handleSignature(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener, ECLSignatureData signature, ECLTransactionOutcome outcome);

    // ________________________________________________________________________
    // PROCESS, CONTINUE, CANCEL
    // ________________________________________________________________________

    @Override
    void prvProcessTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        // The transaction carries the credentials of the account it is processed for, so the
        // credential checks of validateTransaction compare against them.
        ECLAccountInterface accountInterface = accountWeakReference.get();
        if (accountInterface instanceof Account) {
            AccountCredentials credentials = ((Account<?>) accountInterface).getCredentials();
            transaction.setCredentials(credentials);
            if (credentials != null && transaction.getAccountCredentialsHash() == null) {
                transaction.setAccountCredentialsHash(credentials.getAccountHash());
            }
        }

        ECLValidationErrors errors = validateTransaction(transaction, tender);
        if (errors.getCount() > 0) {
            commerceLogger.debug("process transaction: validation failed with {} error(s)", errors.getCount());
            notifyValidationFailed(transaction, tender, errors, listener);
            return;
        }

        // An empty set, as for a transaction type this processor does not support, refuses every
        // tender.
        EnumSet<ECLTenderType> tenders = getSupportedTendersForTransaction(transaction.getType());
        if (tenders == null || !tenders.contains(tender.getType())) {
            listener.transactionDidFail(transaction, tender,
                    Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnsupportedTender)));
            return;
        }

        // From here on the transaction is processed: its items are locked.
        transaction.reset();
        transaction.enterProcessingState();

        CardReaderToTransactionListener readerListener = createCardReaderToTransactionListener(transaction, tender, listener);
        currentTransaction = transaction;
        cardReaderListener = readerListener;

        proceed(transaction, tender, readerListener);
    }

    /**
     * Called when the application continues the transaction, and by the reader listener when its
     * reader is initialized or card data arrived. The reader listener's calls may arrive after
     * the transaction ended, with a null transaction or tender; they are dropped.
     */
    @Override
    void prvContinueTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        if (transaction == null || tender == null) {
            commerceLogger.debug("continue transaction: the transaction has already ended");
            return;
        }

        CardReaderToTransactionListener readerListener = cardReaderListener;
        if (readerListener == null || transaction != currentTransaction) {
            commerceLogger.warn("continue transaction: not the transaction in progress");
            if (listener != null) {
                listener.transactionDidFail(transaction, tender,
                        Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation)));
            }
            return;
        }

        transaction.enterProcessingState();

        // An outcome held for a signature goes on with the signature once the tender has one.
        ECLTransactionOutcome pendingOutcome = readerListener.getOutcome();
        if (pendingOutcome != null && !pendingOutcome.isSignatureSent() && tender instanceof CardTender
                && ((CardTender) tender).getDigitalSignature() != null) {
            submitSignature(transaction, (CardTender) tender, readerListener, pendingOutcome);
            return;
        }

        proceed(transaction, tender, readerListener);
    }

    /**
     * Only the transaction in progress can be cancelled, and only while its state allows it. The
     * cancel goes to the reader listener, which cancels the reader transaction (without waiting
     * for the gateway when the transaction allows a forced cancel) or fails the transaction as
     * cancelled when there is no reader.
     */
    @Override
    ECCError prvCancelTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        CardReaderToTransactionListener readerListener = cardReaderListener;
        if (readerListener == null || transaction != currentTransaction || !transaction.canCancel()) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress);
        }

        // Without a card reader to stop, a transaction already sent is in the gateway's hands.
        if (!readerListener.hasActiveCardReader() && transaction.didAttemptToSend() && !isCancelTransactionAllowed()) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);
        }

        readerListener.resetUiFramework();
        return readerListener.cancelTransaction(transaction, tender, transaction.allowForceCancel());
    }

    /**
     * Only the end of the transaction in progress restores the default handler. An end reported
     * late for an earlier transaction leaves the current one running.
     */
    @Override
    void resetHandler(Transaction transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        Transaction current = currentTransaction;
        if (current != null && transaction != null && current != transaction) {
            commerceLogger.debug("reset handler: ignored for a transaction not in progress");
            return;
        }
        currentTransaction = null;
        cardReaderListener = null;
        super.resetHandler(transaction, tender, outcome);
    }

    // ________________________________________________________________________
    // CARD READER OUTCOMES AND LOOKUPS
    // ________________________________________________________________________

    /**
     * An approved EMV outcome is confirmed to the gateway with an update. Without one, the outcome
     * is completed as it is.
     */
    @Override
    public void updateEmvTransaction(Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener listener) {
        if (outcome.isUpdateRequired() && !outcome.isFinished()
                && handleUpdate(TransactionUpdateType.EMV, null, transaction, tender, outcome, listener)) {
            return;
        }
        super.updateEmvTransaction(transaction, tender, outcome, listener);
    }

    @Override
    protected void reverseEmvTransaction(ECLTransactionInterface transaction,
                                         ECLTenderInterface tender,
                                         ECLEmvCardTransactionOutcome originalOutcome,
                                         ECLTransactionProcessingListener listener) {
        if (!handleEmvOutcome(transaction, tender, originalOutcome, listener)) {
            super.reverseEmvTransaction(transaction, tender, originalOutcome, listener);
        }
    }

    /**
     * A lookup the gateway does not take gets the base class's not-supported error.
     */
    @Override
    void retrieveCardEligibility(CurrencyTransaction transaction,
                                 CardTender tender,
                                 ECLTransactionProcessingListener listener,
                                 ECLCardEligibilityLookupData cardEligibilityLookupData,
                                 EnumSet<ECLCardEligibilityLookupType> lookupTypes,
                                 CardEligibilityRetrievalListener cardEligibilityRetrievalListener) {
        listener.transactionProgress(ECLTransactionProgress.CARD_ELIGIBILITY_LOOKUP_STARTED, transaction, tender);
        if (!retrieveCardEligibility((Transaction) transaction, (Tender) tender, listener, cardEligibilityLookupData, lookupTypes, cardEligibilityRetrievalListener)) {
            super.retrieveCardEligibility(transaction, tender, listener, cardEligibilityLookupData, lookupTypes, cardEligibilityRetrievalListener);
        }
    }

    @Override
    void retrieveBinLookup(CurrencyTransaction transaction, CardTender tender, ECLTransactionProcessingListener listener, ECLCardLookupData cardLookupData, BinLookupRetrievalListener binLookupRetrievalListener) {
        createAndSendBinLookupRequest(transaction, tender, listener, cardLookupData, binLookupRetrievalListener);
    }

    // ________________________________________________________________________
    // STEPS
    // ________________________________________________________________________

    /**
     * The transaction is sent once the card reader has nothing left to do for it. A transaction
     * that needs no card reader is sent at once.
     */
    private void proceed(Transaction transaction, Tender tender, CardReaderToTransactionListener readerListener) {
        if (!needsCardReader(transaction) || readerListener.handleCardReader(PRODUCTION_ENVIRONMENT)) {
            sendTransaction(transaction, tender, readerListener);
        }
    }

    /**
     * The commerce extension's factory decides; without an answer from it, the transaction's own
     * default applies.
     */
    private boolean needsCardReader(Transaction transaction) {
        Boolean needsCardReader = ECLCommerceExtension.Instance.getCommerceFactory().doesTransactionNeedCardReader(transaction);
        return (needsCardReader != null) ? needsCardReader : transaction.requireCardReaderByDefault();
    }

    /**
     * Results go to the reader listener, so an outcome the card still has to confirm is handed to
     * the reader transaction before it is reported. While store and forward authorizes offline,
     * or when the online attempt fails with an error it takes, the transaction is authorized
     * offline instead.
     */
    private void sendTransaction(Transaction transaction, Tender tender, CardReaderToTransactionListener readerListener) {
        if (handleCardReaderAttributes(transaction, tender, readerListener.getCardReaderAttributes(), readerListener)) {
            return;
        }

        if (storeAndForward.isAuthorizingOffline()) {
            authorizeOffline(transaction, tender, readerListener);
            return;
        }

        transaction.markAttemptedSend();
        ECCError error = processTransaction(transaction, tender, readerListener);
        if (error != null) {
            if (!transaction.didAttemptToProcessOffline() && storeAndForward.shouldAttemptToAuthorize(error)) {
                authorizeOffline(transaction, tender, readerListener);
            } else {
                readerListener.transactionDidFail(transaction, tender, Collections.singletonList(error));
            }
        }
    }

    private void authorizeOffline(Transaction transaction, Tender tender, CardReaderToTransactionListener readerListener) {
        transaction.markAttemptedOfflineProcessing();
        readerListener.transactionProgress(ECLTransactionProgress.OFFLINE_AUTHORISATION, transaction, tender);
        ECLTransactionOutcome outcome = storeAndForward.authorizeTransaction(transaction, tender, readerListener.getCardReaderAttributes(), false);
        if (outcome != null) {
            readerListener.transactionDidComplete(transaction, tender, outcome);
        } else {
            readerListener.transactionDidFail(transaction, tender,
                    Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOfflineNotSupported)));
        }
    }

    /**
     * A signature for an EMV outcome is an update of that outcome; one for any other card outcome
     * goes through handleSignature. When the gateway takes no signature, the EMV outcome is
     * finished without it and any other outcome is reported as it is.
     */
    private void submitSignature(Transaction transaction, CardTender tender, CardReaderToTransactionListener readerListener, ECLTransactionOutcome outcome) {
        ECLSignatureData signature = tender.getDigitalSignature();
        readerListener.transactionProgress(ECLTransactionProgress.SIGNATURE_PROCESSING_STARTED, transaction, tender);

        if (outcome instanceof ECLEmvCardTransactionOutcome) {
            ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
            if (!handleUpdate(TransactionUpdateType.SIGNATURE, signature, transaction, tender, emvOutcome, readerListener)) {
                updateEmvTransaction(transaction, tender, emvOutcome, readerListener);
            }
        } else if (!handleSignature(transaction, tender, readerListener, signature, outcome)) {
            readerListener.transactionSucceeded(transaction, tender, outcome);
        }
    }
}
