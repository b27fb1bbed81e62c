/*
 * Sits in front of an application's ECLTransactionProcessingListener and takes over the customer
 * prompts of a card reader transaction. Each handled request opens a UI framework prompt whose
 * PromptListener or PayloadPromptListener acts only on its first completion: it records the answer
 * on the transaction or tender, then posts continueProcessingTransaction or cancelTransaction
 * through the dispatcher, with the card reader listener named for the next step. Requests it does
 * not take, or cannot answer by itself, go to the wrapped listener unchanged. The one state shared
 * across calls is gratuityUiController, stored by createGratuityUiController and stopped by reset,
 * which the completion, cancel and failure callbacks all run before forwarding.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLEmvApplicationSelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLSurchargeConfirmationPayload;
import com.fenterio.commerce.ui.ECLUiFramework;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction listener of a card reader that leaves its customer prompts to the application's
 * ECLUiFramework. It stands between the card reader listener and the listener it replaces: the
 * requests the customer answers (payment type, EMV application, surcharge, DCC, postal code,
 * manual card entry, gratuity) are shown through the UI framework and answered on the
 * transaction, which is then continued; everything else, and whatever the UI framework cannot
 * answer, is forwarded to the wrapped listener. The end of the transaction resets the UI.
 */
class UiFrameworkTransactionListener extends ECLTransactionProcessingListener {

    private static final Logger slf4jlogger = LoggerFactory.getLogger(UiFrameworkTransactionListener.class);
    private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, UiFrameworkTransactionListener.class.getName());

    /** Title keys of the number prompts, for the UI framework's own texts. */
    static final String AVS_POSTAL_CODE_TITLE_ID = "AvsPostalCode";
    private static final String AVS_POSTAL_CODE_TITLE = "Postal code";
    /**
     * Length bounds the postal code payload carries: an entry of at least 5 and at most 9
     * characters.
     */
    private static final int AVS_POSTAL_CODE_MIN_LENGTH = 5;
    private static final int AVS_POSTAL_CODE_MAX_LENGTH = 9;

    /**
     * Runs every continue, cancel and restart step, and is also handed to each gratuity
     * controller.
     */
    private final ECLDispatcher dispatcher;
    /**
     * Continues or cancels the transaction once a prompt has been answered.
     */
    private final TransactionProcessor transactionProcessor;
    /**
     * Named as the listener of each continued or cancelled step, and asked to restart the card
     * read when the customer changes card on the surcharge prompt.
     */
    private final CardReaderToTransactionListener cardReaderListener;
    /**
     * Receives every forwarded call and every progress report of the prompts.
     */
    private final ECLTransactionProcessingListener listener;
    private final ECLUiFramework uiFramework;
    /**
     * Volatile so a reset on any thread sees the controller stored last; only the latest one is
     * kept.
     */
    private volatile GratuityUiController gratuityUiController;

    UiFrameworkTransactionListener(ECLDispatcher theDispatcher,
                                   TransactionProcessor theTransactionProcessor,
                                   CardReaderToTransactionListener theCardReaderListener,
                                   ECLTransactionProcessingListener theListener,
                                   ECLUiFramework theUiFramework) {
        dispatcher = theDispatcher;
        transactionProcessor = theTransactionProcessor;
        cardReaderListener = theCardReaderListener;
        listener = theListener;
        uiFramework = theUiFramework;
    }

    // ________________________________________________________________________
    // CALLS FROM THE CARD READER LISTENER
    // ________________________________________________________________________

    /**
     * The reader asks for the card to be keyed in. The data entered goes into the reader
     * transaction's details, from where continuing the transaction hands it to the reader.
     */
    void handleManualCardEntry(final Transaction transaction, final Tender tender) {
        // Manual entry needs a card tender to reach the reader transaction; otherwise the request
        // is dropped with a debug line, and nothing is continued or cancelled.
        if (transaction == null || !(tender instanceof CardTender)) {
            logger.debug("handleManualCardEntry: no card transaction");
            return;
        }
        final ECLCardReaderTransactionInterface readerTransaction = ((CardTender) tender).getCardReaderTransaction();
        ECLTriState cardPresent = ((CardTender) tender).getCardPresent();
        // YES gives true, NO gives false, and any other value, null included, gives null for the
        // UI.
        Boolean isCardPresent = (cardPresent == ECLTriState.YES) ? Boolean.TRUE : (cardPresent == ECLTriState.NO) ? Boolean.FALSE : null;

        uiFramework.displayManualKeyEntry(isCardPresent, transaction.getLanguageInformation(),
                new PayloadPromptListener<ECLCardReaderTransactionDetails.ManualCardData>(transaction, tender) {
                    @Override
                    void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error,
                                     ECLCardReaderTransactionDetails.ManualCardData manualCardData) {
                        // A failed prompt, a missing PAN or a tender without a reader transaction
                        // cancels; expiration date and CVV are passed on as they come.
                        if (success && manualCardData != null && manualCardData.getPan() != null && readerTransaction != null) {
                            readerTransaction.getDetails().setManualCardData(manualCardData.getPan(),
                                    manualCardData.getExpirationDate(), manualCardData.getCvv());
                            // The details hold their own copy; the one from the UI is wiped.
                            manualCardData.clear();
                            // The card data is set before the continue step is posted, so the
                            // continued transaction finds it in the details.
                            continueTransaction(transaction, tender);
                        } else {
                            cancelTransaction(transaction, tender);
                        }
                    }
                });
    }

    /**
     * Each call builds a new controller and makes it the one reset stops; a controller created
     * earlier is replaced in the field without being stopped.
     */
    GratuityUiController createGratuityUiController(CurrencyTransaction transaction, Tender tender) {
        GratuityUiController controller = new GratuityUiController(uiFramework, dispatcher, transactionProcessor,
                cardReaderListener, this, transaction, tender);
        gratuityUiController = controller;
        return controller;
    }

    /**
     * Stops a gratuity entry still running for the transaction (any, when none is given) and
     * clears what the UI framework shows.
     */
    void reset(Transaction transaction) {
        // The volatile field is read once, so the test and the stop act on the same controller.
        GratuityUiController controller = gratuityUiController;
        // A null transaction stops whichever controller is held; a controller for a different
        // transaction keeps running, yet the UI is reset in every case.
        if (controller != null && (transaction == null || controller.isFor(transaction))) {
            controller.stop();
            gratuityUiController = null;
        }
        uiFramework.reset();
    }

    // ________________________________________________________________________
    // REQUESTS ANSWERED ON THE UI
    // ________________________________________________________________________

    /**
     * The customer chooses between credit and debit. Which debit account to use is still the
     * application's choice when the reader offers more than one.
     */
    @Override
    public void needsPaymentAccountTypeSelection(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                                 final EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes,
                                                 final ECLTransactionProcessingCallbackListener callbackListener) {
        // A copy of the offered types minus CREDIT: credit plus two debit types gives a set of the
        // two debit types, and the original set stays untouched.
        final EnumSet<ECLTransactionPaymentAndAccountType> debitTypes = EnumSet.copyOf(paymentAndAccountTypes);
        debitTypes.remove(ECLTransactionPaymentAndAccountType.CREDIT);
        // Forwards when credit is not offered or is the only type offered.
        if (!paymentAndAccountTypes.contains(ECLTransactionPaymentAndAccountType.CREDIT) || debitTypes.isEmpty()) {
            // Nothing for the customer to choose between.
            listener.needsPaymentAccountTypeSelection(transaction, tender, paymentAndAccountTypes, callbackListener);
            return;
        }

        uiFramework.displayPaymentTypeSelectionPrompt(transaction.getLanguageInformation(), new PromptListener(transaction, tender) {
            @Override
            void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
                // Failure, or success with any progress other than the two selections, cancels the
                // transaction.
                if (success && progress == ECLTransactionProgress.PAYMENT_TYPE_SELECTION_CREDIT_SELECTED) {
                    callbackListener.setTransactionPaymentAndAccountInfo(transaction, tender, ECLTransactionPaymentAndAccountType.CREDIT);
                } else if (success && progress == ECLTransactionProgress.PAYMENT_TYPE_SELECTION_CREDIT_DEBIT_SELECTED) {
                    // Exactly one debit type is set directly; with two or more, the wrapped
                    // listener chooses among the debit types only, using the same callback
                    // listener. No continue step is posted from this prompt; the answer goes to
                    // callbackListener alone.
                    if (debitTypes.size() == 1) {
                        callbackListener.setTransactionPaymentAndAccountInfo(transaction, tender, debitTypes.iterator().next());
                    } else {
                        listener.needsPaymentAccountTypeSelection(transaction, tender, debitTypes, callbackListener);
                    }
                } else {
                    cancelTransaction(transaction, tender);
                }
            }
        });
    }

    /**
     * An EMV application selection is shown to the customer; any other requirement goes to the
     * application.
     */
    @Override
    public void shouldProvideInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                         ECLTransactionRequirementsInterface transactionRequires,
                                         ECLTenderRequirementsInterface tenderRequires) {
        // Only a card tender that reports a pending EMV selection is handled here.
        if (tender instanceof CardTender && ((CardTender) tender).isEmvApplicationSelectionRequired()) {
            final CardTender cardTender = (CardTender) tender;
            // The list is captured once, so the index from the answer is checked against the same
            // list the prompt showed.
            final List<ECLEmvApplication> applications = cardTender.getEmvApplications();
            uiFramework.displayEmvApplicationSelectionPrompt(new ECLEmvApplicationSelectionPayload(applications),
                    transaction.getLanguageInformation(), new PromptListener(transaction, tender) {
                        @Override
                        void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
                            // For example, ACCEPT_3 with three applications gives index 2, the
                            // third one; ACCEPT_5 with three gives 4, which is out of range and
                            // cancels the selection.
                            int index = emvApplicationIndex(progress);
                            if (success && index >= 0 && index < applications.size()) {
                                cardTender.setSelectedEmvApplication(applications.get(index));
                            } else {
                                cardTender.cancelEmvApplicationSelection();
                            }
                            // Continues in both cases; a cancelled selection is left to the tender
                            // and processor to handle.
                            continueTransaction(transaction, tender);
                        }
                    });
            return;
        }
        listener.shouldProvideInformation(transaction, tender, transactionRequires, tenderRequires);
    }

    /**
     * Accepting records the charge and the decision on the transaction; changing the card restarts
     * the card read; anything else declines the charge.
     */
    @Override
    public void requireExtraChargeDecision(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                           ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
                                           ECLTransactionProcessingCallbackListener callbackListener) {
        // The decision is stored through the Transaction class, so any other implementation goes
        // to the application.
        if (!(transaction instanceof Transaction)) {
            listener.requireExtraChargeDecision(transaction, tender, extraChargeLookupOutcome, callbackListener);
            return;
        }
        final Transaction transactionObject = (Transaction) transaction;
        final ECLExtraChargeInfo extraChargeInfo = new ECLExtraChargeInfo(extraChargeLookupOutcome);
        // Only a CurrencyTransaction has a total to show; any other transaction gives the payload
        // a null amount.
        ECLMoney amount = (transaction instanceof CurrencyTransaction) ? ((CurrencyTransaction) transaction).getTotal() : null;

        uiFramework.displaySurchargeConfirmationPrompt(new ECLSurchargeConfirmationPayload(extraChargeInfo, amount),
                transaction.getLanguageInformation(), new PromptListener(transaction, tender) {
                    @Override
                    void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
                        // Surcharge and service-fee acceptance are treated alike; the info built
                        // from the lookup is stored only on acceptance.
                        if (success && (progress == ECLTransactionProgress.SURCHARGE_CONFIRMATION_ACCEPTED
                                || progress == ECLTransactionProgress.SERVICE_FEE_CONFIRMATION_ACCEPTED)) {
                            transactionObject.setExtraChargeInfo(extraChargeInfo);
                            transactionObject.setExtraChargeDecision(ECLExtraChargeDecision.ACCEPT);
                            continueTransaction(transaction, tender);
                        } else if (success && progress == ECLTransactionProgress.SURCHARGE_CONFIRMATION_CHANGE_CARD) {
                            // Changing card neither continues nor cancels; the card reader
                            // listener restarts the read, posted on the dispatcher like the other
                            // steps.
                            post(() -> cardReaderListener.restartCardRead(
                                    ECLCardReaderInterface.RestartCardReadReason.SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD));
                        } else {
                            // A failure or any other progress declines the charge and still
                            // continues the transaction.
                            transactionObject.setExtraChargeDecision(ECLExtraChargeDecision.DECLINE);
                            continueTransaction(transaction, tender);
                        }
                    }
                });
    }

    @Override
    public void requireDccDecision(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                   ECLDccEligibilityInfo dccEligibilityInfo,
                                   ECLTransactionProcessingCallbackListener callbackListener) {
        if (!(tender instanceof CardTender)) {
            listener.requireDccDecision(transaction, tender, dccEligibilityInfo, callbackListener);
            return;
        }
        final CardTender cardTender = (CardTender) tender;
        uiFramework.displayDccConfirmation(dccEligibilityInfo, transaction.getLanguageInformation(), new PromptListener(transaction, tender) {
            @Override
            void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
                // CANCEL is the default: a failure, or success with progress other than accepted
                // or rejected, cancels DCC, and the transaction still continues with that
                // decision.
                ECLDccDecision decision = ECLDccDecision.CANCEL;
                if (success && progress == ECLTransactionProgress.DCC_CONFIRMATION_ACCEPTED) {
                    decision = ECLDccDecision.ACCEPT;
                } else if (success && progress == ECLTransactionProgress.DCC_CONFIRMATION_REJECTED) {
                    decision = ECLDccDecision.REJECT;
                }
                cardTender.setDccDecision(decision);
                continueTransaction(transaction, tender);
            }
        });
    }

    /**
     * The postal code is asked of the customer; other AVS fields go to the application.
     */
    @Override
    public void requireAvsFieldInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender,
                                           ECLAVSField requiredAvsField,
                                           ECLTransactionProcessingCallbackListener callbackListener) {
        // Only CARDHOLDER_ZIP is asked on the UI.
        if (requiredAvsField != ECLAVSField.CARDHOLDER_ZIP) {
            listener.requireAvsFieldInformation(transaction, tender, requiredAvsField, callbackListener);
            return;
        }
        ECLNumberInputPayload payload = new ECLNumberInputPayload(AVS_POSTAL_CODE_TITLE_ID, AVS_POSTAL_CODE_TITLE,
                ECLNumberInputPayload.NumberInputType.NUMBER, AVS_POSTAL_CODE_MIN_LENGTH, AVS_POSTAL_CODE_MAX_LENGTH);
        uiFramework.displayAvsPostalCodePrompted(payload, transaction.getLanguageInformation(), new PayloadPromptListener<String>(transaction, tender) {
            @Override
            void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error, String postalCode) {
                // Cancels on failure, on success with NUMBER_INPUT_CANCEL, or on a code
                // ECLStringUtil.isNullOrEmpty rejects when called with true.
                if (success && progress != ECLTransactionProgress.NUMBER_INPUT_CANCEL && !ECLStringUtil.isNullOrEmpty(postalCode, true)) {
                    tender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, postalCode);
                    continueTransaction(transaction, tender);
                } else {
                    cancelTransaction(transaction, tender);
                }
            }
        });
    }

    // ________________________________________________________________________
    // FORWARDED
    // ________________________________________________________________________

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // The UI and any gratuity controller are reset before the application hears of the end, so
        // its handler already finds the UI cleared.
        resetFor(transaction);
        listener.transactionDidComplete(transaction, tender, outcome);
    }

    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        resetFor(transaction);
        listener.transactionDidCancel(transaction, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
        resetFor(transaction);
        listener.transactionDidFail(transaction, tender, errors);
    }

    /**
     * From here on, calls pass through with no UI step and no reset.
     */
    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
        listener.uponSearchingDevices(connectionTypes);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReadersReadyForUse) {
        listener.shouldSetCardReaderToUse(transaction, tender, cardReadersReadyForUse);
    }

    @Override
    public void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult binLookupResult) {
        listener.handleBinLookupComplete(transaction, tender, binLookupResult);
    }

    @Override
    public void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        listener.cardReaderTransactionFinalized(transaction, tender);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
        listener.transactionProgress(progress, transaction, tender);
    }

    // ________________________________________________________________________
    // HELPERS
    // ________________________________________________________________________

    private void resetFor(ECLTransactionInterface transaction) {
        // Only a Transaction can be matched to the gratuity controller; any other type, or null,
        // resets with null, which stops whichever controller is held.
        reset((transaction instanceof Transaction) ? (Transaction) transaction : null);
    }

    /**
     * UI framework answers may arrive on its own thread; the transaction goes on on the
     * dispatcher, as the card reader listener's steps do.
     */
    private void post(Runnable runnable) {
        TransactionListenerProxy.postOrRun(dispatcher, runnable);
    }

    private void continueTransaction(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        // cardReaderListener is named as the listener of the continued processing, so its later
        // callbacks come back through the card reader listener.
        post(() -> transactionProcessor.continueProcessingTransaction(transaction, tender, cardReaderListener));
    }

    /**
     * A cancel the processor refuses leaves the transaction as it is; the refusal is logged.
     */
    private void cancelTransaction(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        post(() -> {
            ECCError error = transactionProcessor.cancelTransaction(transaction, tender, cardReaderListener);
            if (error != null) {
                logger.warn("cancel after UI prompt refused: {}", error.getDebugDescription());
            }
        });
    }

    /**
     * EMV_APPLICATION_SELECTION_ACCEPT_1 to _5 select the application at index 0 to 4; any other
     * progress gives -1.
     */
    private static int emvApplicationIndex(ECLTransactionProgress progress) {
        // Null is tested first because a switch on a null enum throws NullPointerException.
        if (progress == null) {
            return -1;
        }
        switch (progress) {
            case EMV_APPLICATION_SELECTION_ACCEPT_1:
                return 0;
            case EMV_APPLICATION_SELECTION_ACCEPT_2:
                return 1;
            case EMV_APPLICATION_SELECTION_ACCEPT_3:
                return 2;
            case EMV_APPLICATION_SELECTION_ACCEPT_4:
                return 3;
            case EMV_APPLICATION_SELECTION_ACCEPT_5:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Answer to one prompt. The prompt's start and progress are passed on as transaction progress;
     * only the first completion counts.
     */
    abstract class PromptListener implements ECLGeneralOperationListener {
        final ECLTransactionInterface transaction;
        final ECLTenderInterface tender;
        /**
         * compareAndSet lets exactly one completion through, even when two arrive at once on
         * different threads.
         */
        private final AtomicBoolean completed = new AtomicBoolean(false);

        PromptListener(ECLTransactionInterface theTransaction, ECLTenderInterface theTender) {
            transaction = theTransaction;
            tender = theTender;
        }

        abstract void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error);

        @Override
        public void started(ECLTransactionProgress currentProgressState) {
            // A start report is handled like any other progress report.
            progress(currentProgressState);
        }

        @Override
        public void progress(ECLTransactionProgress currentProgressState) {
            // A null progress is dropped rather than forwarded.
            if (currentProgressState != null) {
                listener.transactionProgress(currentProgressState, transaction, tender);
            }
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress currentProgressState, ECCError error) {
            if (firstCompletion()) {
                onCompleted(success, currentProgressState, error);
            }
        }

        /**
         * True only for the first caller. completed and completedWithPayloadReturned share this
         * flag, so whichever arrives first is the only one handled.
         */
        final boolean firstCompletion() {
            return completed.compareAndSet(false, true);
        }
    }

    /**
     * Answer to a prompt that returns a value. The value arrives with completedWithPayloadReturned;
     * a plain completion counts only when it reports a failure, and then carries no value.
     */
    abstract class PayloadPromptListener<T> extends PromptListener implements ECLGeneralOperationWithReturnPayloadListener<T> {

        PayloadPromptListener(ECLTransactionInterface theTransaction, ECLTenderInterface theTender) {
            super(theTransaction, theTender);
        }

        abstract void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error, T payload);

        @Override
        void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
            // A failure reported through plain completion reaches the payload handler with a null
            // payload.
            onCompleted(success, progress, error, null);
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress currentProgressState, ECCError error) {
            // A successful plain completion is ignored and leaves the flag unset, so the value
            // sent afterwards is still taken. For example, completed(true) followed by
            // completedWithPayloadReturned(true, progress, null, "12345") reaches onCompleted with
            // "12345".
            if (!success) {
                super.completed(false, currentProgressState, error);
            }
        }

        @Override
        public void completedWithPayloadReturned(boolean success, ECLTransactionProgress currentProgressState, ECCError error, T payload) {
            // Shares the flag with completed: after a failed plain completion, a later payload is
            // ignored.
            if (firstCompletion()) {
                onCompleted(success, currentProgressState, error, payload);
            }
        }
    }
}
