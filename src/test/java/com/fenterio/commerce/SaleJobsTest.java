/*
 * Runs card transactions of a freshly created test account through a simulated card reader and
 * checks what reaches the tender, the reader's transaction details and a recording listener. Most
 * tests call processUntilSent, which starts the transaction and polls until the processor has
 * tried to send it; assertions then read the card data and details the reader left on the tender.
 * Two pieces of static state are shared between tests: the simulated reader's card file, set by
 * useCardFile and cleared after each test, and ECLCommerce.uiFramework, set and cleared inside one
 * test. The last test checks the gratuity arithmetic on its own, with no reader.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED;
import static com.fenterio.commerce.ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_ENTRY_PROMPTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_SWIPED;
import static com.fenterio.commerce.ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED;
import static com.fenterio.commerce.ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.cardreader.CardReaderPluginProperties;
import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.cardreader.CardReaderTransactionAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthResponse;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLDisplayMessagePayload;
import com.fenterio.commerce.ui.ECLEmvApplicationSelectionPayload;
import com.fenterio.commerce.ui.ECLGratuitySelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLSurchargeConfirmationPayload;
import com.fenterio.commerce.ui.ECLUiElementID;
import com.fenterio.commerce.ui.ECLUiFramework;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Card transactions of the None account on the simulated card reader, as the example runs them:
 * the reader reads the card, the processor hands the transaction to its gateway hook, which sends
 * it nowhere, so only a cancel ends it.
 */
public class SaleJobsTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so every card file
     * written by useCardFile lasts only for its own test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetCardFile() {
        // The card file path is static on SimulatedCardReader and so outlives the test that set
        // it. Clearing it here lets later tests read the reader's built-in card, which the first
        // sale test expects to find on the tender.
        SimulatedCardReader.setMagCardFile(null);
    }

    /**
     * Each call builds a new account, so tests share no processor. The pre-auth tests write their
     * card file before calling this, so that file is already set when the reader is connected.
     */
    static ECLTransactionProcessorInterface connectedProcessor() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        JobTestSupport.connectSimulatedCardReader(account);
        return account.getTransactionProcessor();
    }

    /**
     * The unchecked cast throws ClassCastException for any other ECCError type, and a null error
     * throws NullPointerException; the callers pass only errors from the listener or from
     * cancelTransaction.
     */
    static ECLCommerceError.Codes code(ECCError error) {
        return ((ECLCommerceError) error).getCode();
    }

    /**
     * Tests read these amounts back in cents: 12.50 becomes 1250 and 5.25 becomes 525.
     */
    static ECLMoney usd(double amount) {
        return new ECLMoney(ECLCurrencyCode.USD, amount);
    }

    /**
     * Processes the transaction and waits until the processor has handed it to its gateway hook.
     */
    static void processUntilSent(ECLTransactionProcessorInterface processor, ECLTransactionInterface transaction,
                                 ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        processor.processTransaction(transaction, tender, listener);
        // processTransaction starts the work, and the flag it sets is checked by polling. Since
        // the gateway hook never answers, the transaction is still in progress when this returns,
        // so a later cancel has something to end.
        JobTestSupport.await("transaction sent", ((Transaction) transaction)::didAttemptToSend);
    }

    private void useCardFile(String json) throws Exception {
        File file = folder.newFile();
        // The JSON fields are the maskedPan, source, cardType and expirationDate that the
        // simulated reader reports as the read card.
        Files.writeString(file.toPath(), json);
        SimulatedCardReader.setMagCardFile(file.getPath());
    }

    @Test
    public void saleReachesTheGatewayHookWithTheSwipeAndEndsOnCancel() {
        ECLTransactionProcessorInterface processor = connectedProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(12.50));
        // The tender is cast to CardTender to read its mag stripe data and its reader transaction
        // after the card has been read.
        CardTender tender = (CardTender) processor.createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();

        processUntilSent(processor, sale, tender, listener);
        // The reader's built-in card is on the tender; the hook answers nothing, so the listener
        // has heard only the card read.
        assertEquals("4159280000002221", tender.getMagStripeCardData().getMaskedPan());
        assertEquals(List.of(CARD_READER_TRANSACTION_STARTED, CARD_ENTRY_PROMPTED, CARD_SWIPED, PAYMENT_TYPE_SELECTION_STARTED,
                PAYMENT_TYPE_SELECTION_COMPLETED, AMOUNT_CONFIRMATION_STARTED, AMOUNT_CONFIRMATION_COMPLETED), listener.progress);
        // All seven progress steps arrived through transactionProgress, and no success or failure
        // callback has come yet, because the hook never replies.
        assertEquals(Collections.nCopies(7, "transactionProgress"), listener.recorder.events);

        // A null return means the cancel was accepted; the outcome comes later, as
        // transactionDidFail with a canceled error.
        assertNull(processor.cancelTransaction(sale, tender, listener));
        listener.await("transactionDidFail");
        assertEquals(1, listener.errors.size());
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, code(listener.errors.get(0)));
        // Even on a cancel, the reader's transaction is reported as completed, and that is the
        // last progress step.
        assertEquals(CARD_READER_TRANSACTION_COMPLETED, listener.progress.get(listener.progress.size() - 1));
        // The processor is free again.
        assertEquals(ECLCommerceError.Codes.ECLTransactionNoneInProgress, code(processor.cancelTransaction(sale, tender, listener)));
    }

    @Test
    public void cancelWhileTheReaderWaitsForTheCardEndsTheSaleAndTheNextSaleRuns() {
        ECLTransactionProcessorInterface processor = connectedProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(12.50));
        ECLCardTenderInterface tender = processor.createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        processor.processTransaction(sale, tender, listener);
        // The cancel comes after the reader prompted for the card and before any swipe.
        JobTestSupport.await("card prompted", () -> listener.progress.contains(CARD_ENTRY_PROMPTED));

        assertNull(processor.cancelTransaction(sale, tender, listener));
        listener.await("transactionDidFail");
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, code(listener.errors.get(0)));

        // The next sale runs through the card read, and the canceled read's steps went no further.
        processUntilSent(processor, processor.createSaleTransactionWithSubtotal(usd(12.50)), processor.createCardTender(),
                new JobTestSupport.RecordingTransactionListener());
        // This is checked only after the second sale has reached the hook, so a late swipe from
        // the canceled read would have shown up on the first listener by then.
        assertFalse(listener.progress.contains(CARD_SWIPED));
    }

    @Test
    public void standaloneRefundReadsACreditCardForTheRefundTotal() {
        ECLTransactionProcessorInterface processor = connectedProcessor();
        ECLStandaloneRefundTransactionInterface refund = processor.createStandaloneRefundTransactionWithTotal(usd(5.25));
        CardTender tender = (CardTender) processor.createCardTender();

        processUntilSent(processor, refund, tender, new JobTestSupport.RecordingTransactionListener());
        ECLCardReaderTransactionDetails details = tender.getCardReaderTransaction().getDetails();
        assertEquals(ECLTransactionType.STANDALONE_REFUND, details.getType());
        assertEquals(525L, details.getTotal().getAmount());
        assertEquals(EnumSet.of(ECLCardType.CREDIT), details.getAllowedCards());
        assertTrue(tender.hasMagStripeData());
    }

    @Test
    public void preAuthTakesTheSwipedCardFromTheReadersCardFile() throws Exception {
        // With a card file set, the reader reports this card and not its built-in one, and the
        // swipe source from the file ends up on the tender.
        useCardFile("{\"maskedPan\": \"5413330000009999\", \"source\": \"SWIPE\", \"cardType\": \"CREDIT\", \"expirationDate\": \"2912\"}");
        ECLTransactionProcessorInterface processor = connectedProcessor();
        ECLCurrencyTransactionInterface preAuth = processor.createPreAuthTransactionWithSubtotal(usd(40.00));
        CardTender tender = (CardTender) processor.createCardTender();

        processUntilSent(processor, preAuth, tender, new JobTestSupport.RecordingTransactionListener());
        ECLCardReaderTransactionDetails details = tender.getCardReaderTransaction().getDetails();
        assertEquals(ECLTransactionType.PRE_AUTH, details.getType());
        // A pre-auth asks the reader for a swipe or either EMV entry.
        assertEquals(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY), details.getCardEntryTypes());
        assertEquals(EnumSet.of(ECLCardType.CREDIT), details.getAllowedCards());
        assertEquals("5413330000009999", tender.getMagStripeCardData().getMaskedPan());
        assertEquals(ECLCardEntryType.SWIPE, tender.getMagStripeCardData().getSource());
    }

    @Test
    public void preAuthWithManualEntryAsksTheReaderForAKeyedCardOnly() throws Exception {
        useCardFile("{\"maskedPan\": \"4111110000001111\", \"source\": \"MANUALLY_ENTERED\", \"cardType\": \"CREDIT\", \"expirationDate\": \"2912\"}");
        ECLTransactionProcessorInterface processor = connectedProcessor();
        ECLCurrencyTransactionInterface preAuth = processor.createPreAuthTransactionWithSubtotal(usd(40.00));
        CardTender tender = (CardTender) processor.createCardTender();
        tender.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MANUALLY_ENTERED));
        tender.setCardPresent(ECLTriState.NO);

        processUntilSent(processor, preAuth, tender, new JobTestSupport.RecordingTransactionListener());
        // Without the UI framework a manual entry is the only entry the reader is asked for.
        ECLCardReaderTransactionDetails details = tender.getCardReaderTransaction().getDetails();
        assertEquals(EnumSet.of(ECLCardEntryType.MANUALLY_ENTERED), details.getCardEntryTypes());
        assertEquals(ECLTriState.NO, details.getCardPresent());
        assertEquals("4111110000001111", tender.getMagStripeCardData().getMaskedPan());
        assertTrue(tender.isManualCardEntry());
    }

    @Test
    public void readerPromptsReachTheCallersUiFrameworkAndItsAnswerTheReader() {
        JobTestSupport.initialize();
        // This factory configuration loads UiFrameworkPlugin as the reader, so card prompts go
        // through the UI framework.
        ECLAccountInterface account = JobTestSupport.createAccount(new DesktopCommerceFactory("/uiFrameworkPlugin.json"));
        JobTestSupport.findCardReaders(account);
        ECLCardReaderInterface cardReader = account.getCardReaders().selectDevice(CardReaderPluginJobTest.READER, EnumSet.of(ECLConnectionType.USB));
        JobTestSupport.RecordingCardReaderListener connection = new JobTestSupport.RecordingCardReaderListener();
        cardReader.addConnectionListener(connection);
        cardReader.connectAndInitialize(false);
        // The test waits until the reader is initialized before installing the UI and starting the
        // sale.
        connection.await("cardReaderInitialized");

        RecordingUi ui = new RecordingUi();
        // uiFramework is a static field and applies to every account; the finally block clears it
        // so later tests run without this UI.
        ECLCommerce.uiFramework = ui;
        try {
            ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
            ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(12.50));
            ECLCardTenderInterface tender = processor.createCardTender();
            JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
            processor.processTransaction(sale, tender, listener);

            // The reader's card prompt and its payment type question are shown on the caller's UI,
            // and the customer's choice goes back to the reader.
            ui.recorder.await("displayPaymentTypeSelectionPrompt");
            // RecordingUi answers on the thread that called it, and the choice reaches the plugin
            // through the library, so the test polls until the plugin's field is set.
            JobTestSupport.await("payment type at the reader", () -> UiFrameworkPlugin.last.paymentType != null);
            assertEquals(ECLPaymentType.CREDIT, UiFrameworkPlugin.last.paymentType);
            assertEquals(List.of("displayCardReadPrompt", "displayPaymentTypeSelectionPrompt"), ui.recorder.events);
            // The reader's card prompt carried the sale total of 12.50 as 1250 cents.
            assertEquals(1250L, ui.cardReadPrompt.transactionAmount.getAmount());

            // A cancel clears the UI.
            assertNull(processor.cancelTransaction(sale, tender, listener));
            listener.await("transactionDidFail");
            // After the cancel, reset is the last call the UI received.
            assertEquals("reset", ui.recorder.events.get(ui.recorder.events.size() - 1));
        } finally {
            ECLCommerce.uiFramework = null;
        }
    }

    @Test
    public void gratuityUtilConvertsQuickValuesBetweenAmountsAndPercentages() {
        ECLMoney base = usd(25.00);
        List<ECLGratuityQuickValue> defaults = ECLGratuityUtil.getQuickValueDefaultsAsPercentages();
        // The three default quick values are percentages held as BigDecimal with two decimal
        // places.
        assertEquals(List.of(new BigDecimal("15.00"), new BigDecimal("18.00"), new BigDecimal("20.00")),
                List.of(defaults.get(0).getValue(), defaults.get(1).getValue(), defaults.get(2).getValue()));
        // 18 % of 25.00, and the percentage of a quick value given as an amount.
        assertEquals(450L, ECLGratuityUtil.getQuickValueAmount(defaults.get(1), base).getAmount());
        // 4.50 out of 25.00 is 18 percent, given with one decimal place.
        assertEquals(new BigDecimal("18.0"), ECLGratuityUtil.getQuickValuePercentage(new ECLGratuityQuickValue(usd(4.50)), base));
        // One decimal place, rounded half up: 3.33 of 20.00 is 16.65 %.
        assertEquals(new BigDecimal("16.7"), ECLGratuityUtil.getPercentageBasedOnAmount(usd(20.00), usd(3.33)));
        // 15 % of 0.99 is 14.85 cents.
        assertEquals(15L, ECLGratuityUtil.getQuickValueAmount(defaults.get(0), usd(0.99)).getAmount());
    }

    /**
     * The plugin reader of CardReaderPluginJobTest, using the UI framework for its prompts: it
     * prompts for the card and asks which payment type the customer takes.
     */
    public static class UiFrameworkPlugin extends CardReaderPluginJobTest.TestPlugin {
        /**
         * Holds the most recently constructed plugin. It is static and volatile because the plugin
         * is built and called inside the library, while the test reads it from its own thread.
         */
        static volatile UiFrameworkPlugin last;
        /**
         * Set only by sendPaymentTypeSelection and still null until the customer's choice arrives.
         */
        volatile ECLPaymentType paymentType;
        /**
         * Both listeners are given through the setters below; startTransaction uses both and would
         * throw NullPointerException if either were still unset.
         */
        private volatile CardReaderPluginTransactionFlowListener flowListener;
        private volatile ECLUiFrameworkListener uiListener;

        public UiFrameworkPlugin() {
            last = this;
        }

        private final CardReaderPluginTransactionInterface transaction = new CardReaderPluginTransactionInterface() {
            public void setTransactionFlowListener(CardReaderPluginTransactionFlowListener listener) { flowListener = listener; }
            public void setUiFrameworkListener(ECLUiFrameworkListener listener) { uiListener = listener; }
            public void startTransaction(ECLCardReaderTransactionDetails details) {
                // The card prompt is sent to the UI framework listener with the reader's entry
                // types and total, so the caller's UI can display it.
                uiListener.transactionCardReadPrompted(new ECLCardReadPromptPayload(details.getCardEntryTypes(), details.getTotal()),
                        details.getTransactionLanguage(), new ECLGeneralOperationListenerDefaultImplementation());
                // Asking the flow listener for a payment type, offering credit or debit, is what
                // causes the caller's UI to receive the payment type question.
                flowListener.onPaymentTypeSelectionRequired(EnumSet.of(ECLPaymentType.CREDIT, ECLPaymentType.DEBIT));
            }
            public void sendPaymentTypeSelection(ECLPaymentType type) { paymentType = type; }
            // The remaining transaction calls do nothing, so this reader never authorizes, and the
            // sale ends only on a cancel.
            public void endTransactionWithError(ECLCommerceError error) {}
            public void sendEmvApplicationSelection(ECLEmvApplication emvApplication) {}
            public void sendAccountTypeSelection(ECLAccountType accountType) {}
            public void sendCardEligibilityInfo(ECLCardEligibilityInfo eligibilityInfo) {}
            public void sendAuthResponse(CardReaderTransactionAuthResponse response) {}
            public void sendEmvAuthResponse(CardReaderTransactionEmvAuthResponse response) {}
            public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason) {}
        };

        @Override
        public CardReaderPluginTransactionInterface getTransactionInterface() { return transaction; }

        @Override
        public CardReaderPluginProperties getPluginProperties() { return new CardReaderPluginProperties.Builder().usesUiFramework(true).build(); }
    }

    /**
     * The caller's UI: records what it is asked to show, and takes credit when asked for the payment type.
     */
    static class RecordingUi implements ECLUiFramework {
        /**
         * Records the name of each UI call in order, and the test compares that list.
         */
        final JobTestSupport.Recorder recorder = new JobTestSupport.Recorder();
        volatile ECLCardReadPromptPayload cardReadPrompt;

        public void displayCardReadPrompt(ECLCardReadPromptPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener) {
            cardReadPrompt = payload;
            recorder.record("displayCardReadPrompt");
        }
        public void displayPaymentTypeSelectionPrompt(ECLLanguageInformation language, ECLGeneralOperationListener listener) {
            recorder.record("displayPaymentTypeSelectionPrompt");
            // The prompt completes at once with credit selected, which the plugin receives as
            // ECLPaymentType.CREDIT.
            listener.completed(true, ECLTransactionProgress.PAYMENT_TYPE_SELECTION_CREDIT_SELECTED, null);
        }
        public void reset() { recorder.record("reset"); }
        /**
         * This prompt and those below only record their name and never call their listener back,
         * so any of them would be left unanswered during a transaction.
         */
        public void displayEmvApplicationSelectionPrompt(ECLEmvApplicationSelectionPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener) { recorder.record("displayEmvApplicationSelectionPrompt"); }
        public void displayMessage(ECLDisplayMessagePayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener) { recorder.record("displayMessage"); }
        public void displayGratuityCustomizedAmountPrompt(ECLNumberInputPayload payload, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<String> listener) { recorder.record("displayGratuityCustomizedAmountPrompt"); }
        public void displayGratuitySelectionPrompt(ECLGratuitySelectionPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener) { recorder.record("displayGratuitySelectionPrompt"); }
        public void displayGratuityAmountConfirmationPrompt(ECLMoney amount, ECLLanguageInformation language, ECLGeneralOperationListener listener) { recorder.record("displayGratuityAmountConfirmationPrompt"); }
        public void displayPinEntryPrompt(ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<Activity> listener) { recorder.record("displayPinEntryPrompt"); }
        public void updatePinEntryPrompt(ECLLanguageInformation language, int entered, int remaining) { recorder.record("updatePinEntryPrompt"); }
        public void displaySurchargeConfirmationPrompt(ECLSurchargeConfirmationPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener) { recorder.record("displaySurchargeConfirmationPrompt"); }
        public void displayDccConfirmation(ECLDccEligibilityInfo info, ECLLanguageInformation language, ECLGeneralOperationListener listener) { recorder.record("displayDccConfirmation"); }
        public void displayAvsPostalCodePrompted(ECLNumberInputPayload payload, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<String> listener) { recorder.record("displayAvsPostalCodePrompted"); }
        public void displayManualKeyEntry(Boolean cardPresent, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<ECLCardReaderTransactionDetails.ManualCardData> listener) { recorder.record("displayManualKeyEntry"); }
        /**
         * The element id is ignored, and the UI is returned as it is.
         */
        public ECLUiFramework setUiElementId(ECLUiElementID uiElement, int imageResourceId) { return this; }
    }
}
