package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLGratuitySelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLUiFramework;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the gratuity of a sale from the customer through the UI framework, before the card is
 * read. The customer picks one of the quick values, skips, or (when allowed) enters an amount of
 * their own, and then confirms the amount; declining the confirmation returns to the choice. The
 * confirmed amount becomes the transaction's card reader gratuity and the transaction is
 * continued. When the UI framework fails a prompt the transaction fails.
 */
class GratuityUiController {

    private static final Logger slf4jlogger = LoggerFactory.getLogger(GratuityUiController.class);
    private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, GratuityUiController.class.getName());

    /** Title key of the custom amount prompt, for the UI framework's own texts. */
    static final String GRATUITY_CUSTOM_AMOUNT_TITLE_ID = "GratuityCustomAmount";
    private static final String GRATUITY_CUSTOM_AMOUNT_TITLE = "Gratuity amount";
    private static final int GRATUITY_CUSTOM_AMOUNT_MIN_LENGTH = 1;
    private static final int GRATUITY_CUSTOM_AMOUNT_MAX_LENGTH = 9;
    /** The selection prompt offers three quick values. */
    private static final int QUICK_VALUE_COUNT = 3;

    private final ECLUiFramework uiFramework;
    private final ECLDispatcher dispatcher;
    private final TransactionProcessor transactionProcessor;
    private final CardReaderToTransactionListener cardReaderListener;
    private final ECLTransactionProcessingListener progressListener;
    private final CurrencyTransaction transaction;
    private final Tender tender;
    private final List<ECLGratuityQuickValue> quickValues;
    private volatile boolean stopped;

    GratuityUiController(ECLUiFramework theUiFramework,
                         ECLDispatcher theDispatcher,
                         TransactionProcessor theTransactionProcessor,
                         CardReaderToTransactionListener theCardReaderListener,
                         ECLTransactionProcessingListener theProgressListener,
                         CurrencyTransaction theTransaction,
                         Tender theTender) {
        uiFramework = theUiFramework;
        dispatcher = theDispatcher;
        transactionProcessor = theTransactionProcessor;
        cardReaderListener = theCardReaderListener;
        progressListener = theProgressListener;
        transaction = theTransaction;
        tender = theTender;

        // The transaction's quick values, or the default percentages when it has none.
        List<ECLGratuityQuickValue> values = transaction.getGratuityQuickValues();
        if (values == null || values.isEmpty()) {
            values = ECLGratuityUtil.getQuickValueDefaultsAsPercentages();
        }
        quickValues = Collections.unmodifiableList(new ArrayList<>(values.subList(0, Math.min(QUICK_VALUE_COUNT, values.size()))));
    }

    void start() {
        reportProgress(ECLTransactionProgress.GRATUITY_ENTRY_STARTED);
        showQuickValueSelection();
    }

    /**
     * Answers arriving after stop are ignored.
     */
    void stop() {
        stopped = true;
    }

    boolean isFor(Transaction theTransaction) {
        return transaction == theTransaction;
    }

    /**
     * The gratuity is computed on the amount without any gratuity.
     */
    private ECLMoney getBaseAmount() {
        return transaction.getTotalWithoutGratuity();
    }

    private ECLLanguageInformation getLanguage() {
        return transaction.getLanguageInformation();
    }

    private void showQuickValueSelection() {
        reportProgress(ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_STARTED);
        ECLGratuitySelectionPayload payload = new ECLGratuitySelectionPayload(getBaseAmount(), quickValues,
                transaction.isGratuityCustomAmountEntryAllowed(), false);
        uiFramework.displayGratuitySelectionPrompt(payload, getLanguage(), new Answer() {
            @Override
            void onCompleted(boolean success, ECLTransactionProgress selection, ECCError error) {
                reportProgress(ECLTransactionProgress.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED);
                if (!success || selection == null) {
                    fail(error);
                    return;
                }
                switch (selection) {
                    case GRATUITY_SELECTION_1_SELECTED:
                        showVerification(quickValueAmount(0));
                        break;
                    case GRATUITY_SELECTION_2_SELECTED:
                        showVerification(quickValueAmount(1));
                        break;
                    case GRATUITY_SELECTION_3_SELECTED:
                        showVerification(quickValueAmount(2));
                        break;
                    case GRATUITY_SELECTION_OTHER_AMOUNT_SELECTED:
                        showCustomAmountEntry();
                        break;
                    case GRATUITY_SELECTION_SKIP_GRATUITY_SELECTED:
                        // Skipping is confirmed like a quick value, with a zero amount.
                        showVerification(new ECLMoney(getBaseAmount().getCurrencyCode(), 0L));
                        break;
                    case GRATUITY_SELECTION_CHANGE_LANGUAGE_SELECTED:
                        // Language selection is not offered; the choice is shown again.
                        showQuickValueSelection();
                        break;
                    default:
                        fail(error);
                        break;
                }
            }
        });
    }

    private void showCustomAmountEntry() {
        reportProgress(ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED);
        ECLNumberInputPayload payload = new ECLNumberInputPayload(GRATUITY_CUSTOM_AMOUNT_TITLE_ID, GRATUITY_CUSTOM_AMOUNT_TITLE,
                ECLNumberInputPayload.NumberInputType.MONEY, GRATUITY_CUSTOM_AMOUNT_MIN_LENGTH, GRATUITY_CUSTOM_AMOUNT_MAX_LENGTH,
                getBaseAmount().getCurrencyCode());
        uiFramework.displayGratuityCustomizedAmountPrompt(payload, getLanguage(), new PayloadAnswer<String>() {
            @Override
            void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error, String value) {
                reportProgress(ECLTransactionProgress.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                if (!success) {
                    fail(error);
                    return;
                }
                ECLMoney amount = (progress == ECLTransactionProgress.NUMBER_INPUT_CANCEL) ? null : parseAmount(value);
                if (amount == null) {
                    showQuickValueSelection();
                } else {
                    showVerification(amount);
                }
            }
        });
    }

    private void showVerification(final ECLMoney amount) {
        reportProgress(ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED);
        uiFramework.displayGratuityAmountConfirmationPrompt(amount, getLanguage(), new Answer() {
            @Override
            void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
                reportProgress(ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                if (!success) {
                    fail(error);
                } else if (progress == ECLTransactionProgress.GRATUITY_AMOUNT_CONFIRMATION_ACCEPT) {
                    finish(amount);
                } else {
                    showQuickValueSelection();
                }
            }
        });
    }

    /**
     * A quick value past the end of the list falls back to the last one.
     */
    private ECLMoney quickValueAmount(int index) {
        int lastIndex = quickValues.size() - 1;
        return ECLGratuityUtil.getQuickValueAmount(quickValues.get(Math.min(index, lastIndex)), getBaseAmount());
    }

    /**
     * An amount with a decimal point is in major units ("4.50"); digits alone are minor units
     * ("450"), as numeric entry on the card reader gives them. Blank input is zero; anything else
     * that is not a positive-or-zero number gives null.
     */
    private ECLMoney parseAmount(String value) {
        try {
            if (ECLStringUtil.isNullOrEmpty(value, true)) {
                return new ECLMoney(getBaseAmount().getCurrencyCode(), 0L);
            }
            String trimmed = value.trim();
            ECLMoney amount = trimmed.contains(".")
                    ? ECLMoneyUtil.mintMoneyFromBigDecimal(getBaseAmount().getCurrencyCode(), new BigDecimal(trimmed))
                    : new ECLMoney(getBaseAmount().getCurrencyCode(), Long.parseLong(trimmed));
            return (amount.getAmount() >= 0) ? amount : null;
        } catch (NumberFormatException e) {
            logger.warn("gratuity amount not a number: {}", value);
            return null;
        }
    }

    private void finish(ECLMoney amount) {
        transaction.setCardReaderGratuity(amount);
        reportProgress(ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED);
        post(() -> transactionProcessor.continueProcessingTransaction(transaction, tender, cardReaderListener));
    }

    /**
     * The card read has not started, so there is no reader transaction to cancel: the transaction
     * fails through the card reader listener.
     */
    private void fail(ECCError error) {
        final ECCError failure = (error != null) ? error : new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
        post(() -> cardReaderListener.transactionDidFail(transaction, tender, Collections.singletonList(failure)));
    }

    private void reportProgress(ECLTransactionProgress progress) {
        progressListener.transactionProgress(progress, transaction, tender);
    }

    private void post(Runnable runnable) {
        TransactionListenerProxy.postOrRun(dispatcher, runnable);
    }

    /**
     * Answer to one prompt; only the first completion counts, and none after stop.
     */
    private abstract class Answer implements ECLGeneralOperationListener {
        private final AtomicBoolean completed = new AtomicBoolean(false);

        abstract void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error);

        @Override
        public void started(ECLTransactionProgress currentProgressState) {
        }

        @Override
        public void progress(ECLTransactionProgress currentProgressState) {
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress currentProgressState, ECCError error) {
            if (firstCompletion()) {
                onCompleted(success, currentProgressState, error);
            }
        }

        final boolean firstCompletion() {
            return !stopped && completed.compareAndSet(false, true);
        }
    }

    /**
     * Answer to a prompt that returns a value with completedWithPayloadReturned. A plain
     * completion counts only when it reports a failure, and then carries no value.
     */
    private abstract class PayloadAnswer<T> extends Answer implements ECLGeneralOperationWithReturnPayloadListener<T> {

        abstract void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error, T payload);

        @Override
        void onCompleted(boolean success, ECLTransactionProgress progress, ECCError error) {
            onCompleted(success, progress, error, null);
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress currentProgressState, ECCError error) {
            if (!success) {
                super.completed(false, currentProgressState, error);
            }
        }

        @Override
        public void completedWithPayloadReturned(boolean success, ECLTransactionProgress currentProgressState, ECCError error, T payload) {
            if (firstCompletion()) {
                onCompleted(success, currentProgressState, error, payload);
            }
        }
    }
}
