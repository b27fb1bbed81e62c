/*
 * Exercises the transaction processor of an account built by JobTestSupport. It covers the
 * transaction types, tenders, card types and entry types the processor reports, the requests it
 * turns down before any card is read, the progress callbacks and failure of a card read from a
 * simulated reader, and when cancelTransaction is accepted. Failures are recorded by a
 * RecordingTransactionListener, and each check waits on it through the failure helper before
 * reading its single error. The simulated reader's card file is set through a static method, so
 * the After method clears it between tests.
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
import static com.fenterio.commerce.SaleJobsTest.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

/**
 * The rules of the None account's transaction processor: what it supports, what it refuses before
 * a card is read, the callbacks of a card read, and when a cancel is taken.
 */
public class TransactionProcessorRulesTest {

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards; the card-read test
     * writes its card file there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetCardFile() {
        // The card file is held statically, so without this reset a later test's simulated reader
        // would still be pointed at a file written in this class.
        SimulatedCardReader.setMagCardFile(null);
    }

    /**
     * Waits until the listener has recorded transactionDidFail, requires exactly one recorded
     * error and returns that error's code. Because of the count check, each processTransaction
     * call below gets a new listener.
     */
    private static ECLCommerceError.Codes failure(JobTestSupport.RecordingTransactionListener listener) {
        listener.await("transactionDidFail");
        assertEquals(1, listener.errors.size());
        return code(listener.errors.get(0));
    }

    /**
     * Balance inquiry is not a supported transaction, yet asking for its tenders or entry types
     * gives empty sets rather than an exception.
     */
    @Test
    public void onlyCardSalesRefundsAndPreAuthsAreSupported() {
        ECLTransactionProcessorInterface processor = JobTestSupport.createAccount().getTransactionProcessor();
        assertEquals(EnumSet.of(ECLTransactionType.SALE, ECLTransactionType.STANDALONE_REFUND, ECLTransactionType.PRE_AUTH),
                processor.getSupportedTransactions());
        assertEquals(EnumSet.of(ECLTenderType.CARD), processor.getSupportedTenders());
        assertEquals(EnumSet.noneOf(ECLTenderType.class), processor.getSupportedTendersForTransaction(ECLTransactionType.BALANCE_INQUIRY));
        assertEquals(EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP),
                processor.getSupportedCardTypesForCardTransaction(ECLTransactionType.SALE));
        assertEquals(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED),
                processor.getSupportedCardEntryTypesForCardTransaction(ECLTransactionType.STANDALONE_REFUND));
        assertEquals(EnumSet.noneOf(ECLCardEntryType.class), processor.getSupportedCardEntryTypesForCardTransaction(ECLTransactionType.BALANCE_INQUIRY));

        // Other tenders and transactions cannot even be created.
        assertThrows(UnsupportedOperationException.class, processor::createCashTender);
        assertThrows(UnsupportedOperationException.class, () -> processor.createVoidTransactionWithTotal(SaleJobsTest.usd(1), "1"));
        // Tip adjust is refused differently from cash and void: it throws ECLCommerceException
        // carrying ECLTransactionTipAdjustNotSupported, not UnsupportedOperationException.
        assertEquals(ECLCommerceError.Codes.ECLTransactionTipAdjustNotSupported, assertThrows(ECLCommerceException.class,
                () -> processor.createTipAdjustTransaction("1", SaleJobsTest.usd(1), false)).getCode());
    }

    @Test
    public void transactionsRefusedBeforeACardIsRead() {
        Account<?> account = (Account<?>) JobTestSupport.createAccount();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCardTenderInterface tender = processor.createCardTender();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(10));
        // A fresh account with a plain card tender and a 10 USD sale yields zero validation
        // errors.
        assertEquals(0, processor.validateTransaction(sale, tender).getCount());
        // An account without credentials passes the credential check it requires.
        account.setTerminalConfigurationFromServer(new ECLTerminalConfiguration());
        account.setRequiresCredentialValidation(true);
        assertEquals(0, processor.validateTransaction(sale, tender).getCount());
        // The credential requirement is switched back off so the remaining checks run with the
        // account's earlier setting.
        account.setRequiresCredentialValidation(false);
        // A null tender or a null transaction each make ECLIllegalArgument the first reported
        // error.
        assertEquals(ECLCommerceError.Codes.ECLIllegalArgument, code(processor.validateTransaction(sale, null).getErrors().get(0)));
        assertEquals(ECLCommerceError.Codes.ECLIllegalArgument, code(processor.validateTransaction(null, tender).getErrors().get(0)));

        // A lane number has eight digits.
        sale.setTransactionLaneNumber("1234");
        // processTransaction reports the short lane number through transactionDidFail rather than
        // by throwing.
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        processor.processTransaction(sale, tender, listener);
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidLaneNumber, failure(listener));

        // No transaction, or an EBT tender on an account without account information.
        listener = new JobTestSupport.RecordingTransactionListener();
        // A null transaction is reported through the listener with the same ECLIllegalArgument
        // code that validateTransaction returns for it.
        processor.processTransaction(null, tender, listener);
        assertEquals(ECLCommerceError.Codes.ECLIllegalArgument, failure(listener));
        ECLCardTenderInterface foodStamp = processor.createCardTender();
        // Restricting the tender's allowed card types to food stamp alone is enough to trigger the
        // refusal on this account.
        foodStamp.setAllowedCardTypes(EnumSet.of(ECLCardType.EBT_FOOD_STAMP));
        listener = new JobTestSupport.RecordingTransactionListener();
        processor.processTransaction(processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(10)), foodStamp, listener);
        assertEquals(ECLCommerceError.Codes.ECLTransactionFoodStampNotSupported, failure(listener));

        // Nothing is in progress to continue or cancel.
        sale.setTransactionLaneNumber("12345678");
        // With an eight-digit lane the lane check passes, so continueProcessingTransaction reaches
        // the in-progress check and fails with ECLTransactionNoneInProgress.
        listener = new JobTestSupport.RecordingTransactionListener();
        processor.continueProcessingTransaction(sale, tender, listener);
        assertEquals(ECLCommerceError.Codes.ECLTransactionNoneInProgress, failure(listener));
        // cancelTransaction returns its error directly instead of calling the listener: with a
        // real sale and tender it reports none in progress, but with null arguments it reports
        // ECLTransactionUnavailable.
        assertEquals(ECLCommerceError.Codes.ECLTransactionNoneInProgress, code(processor.cancelTransaction(sale, tender, listener)));
        assertEquals(ECLCommerceError.Codes.ECLTransactionUnavailable, code(processor.cancelTransaction(null, null, listener)));
    }

    @Test
    public void cardReadTheReaderEndsReportsItsProgressThenTheFailure() throws Exception {
        // The simulated reader takes its card from this file, and amountConfirmed set to false
        // leads to the ECLCardReaderCanceled failure asserted below.
        File cardFile = folder.newFile();
        Files.writeString(cardFile.toPath(), "{\"maskedPan\": \"4111110000001111\", \"amountConfirmed\": false}");
        SimulatedCardReader.setMagCardFile(cardFile.getPath());
        ECLTransactionProcessorInterface processor = SaleJobsTest.connectedProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(10));
        ECLCardTenderInterface tender = processor.createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        // processTransaction returns while the card read is still running, which is why the second
        // request below finds a transaction in progress.
        processor.processTransaction(sale, tender, listener);

        // A second transaction waits for the first one to end.
        JobTestSupport.RecordingTransactionListener second = new JobTestSupport.RecordingTransactionListener();
        processor.processTransaction(processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(1)), processor.createCardTender(), second);
        assertEquals(ECLCommerceError.Codes.ECLTransactionInProgress, failure(second));

        // The customer did not confirm the amount on the reader.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderCanceled, failure(listener));
        // Every reader stage is reported, in order, from the start of the reader transaction
        // through card entry, payment type selection and amount confirmation to its completion.
        assertEquals(List.of(CARD_READER_TRANSACTION_STARTED, CARD_ENTRY_PROMPTED, CARD_SWIPED, PAYMENT_TYPE_SELECTION_STARTED,
                PAYMENT_TYPE_SELECTION_COMPLETED, AMOUNT_CONFIRMATION_STARTED, AMOUNT_CONFIRMATION_COMPLETED,
                CARD_READER_TRANSACTION_COMPLETED), listener.progress);
        // didAttemptToSend stays false because the read ended before the sale was sent.
        assertFalse(((Transaction) sale).didAttemptToSend());
        // Once the failure has been reported the processor holds no transaction, so a cancel finds
        // none in progress.
        assertEquals(ECLCommerceError.Codes.ECLTransactionNoneInProgress, code(processor.cancelTransaction(sale, tender, listener)));
    }

    @Test
    public void sentTransactionIsCancelledOnlyWhileItsReaderCanStopIt() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        ECLCardReaderInterface cardReader = JobTestSupport.connectSimulatedCardReader(account);
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(10));
        ECLCardTenderInterface tender = processor.createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        ((Transaction) sale).setAllowForceCancel(false);
        SaleJobsTest.processUntilSent(processor, sale, tender, listener);

        // The reader waits for the gateway's answer and takes only a forced cancel.
        assertEquals(ECLCommerceError.Codes.ECLTransactionUnavailable, code(processor.cancelTransaction(sale, tender, listener)));

        // Without its reader the transaction is in the gateway's hands, which takes no cancel. The
        // reader tells its listeners in the order they came, the transaction's first.
        JobTestSupport.RecordingCardReaderListener connection = new JobTestSupport.RecordingCardReaderListener();
        // This listener is added after the transaction's own, so by the time its disconnect
        // callback arrives the transaction has already been told.
        cardReader.addConnectionListener(connection);
        cardReader.disconnect();
        connection.await("cardReaderDisconnected");
        assertEquals(ECLCommerceError.Codes.ECLTransactionInProgress, code(processor.cancelTransaction(sale, tender, listener)));
        // The transaction listener saw only progress events: losing the reader neither failed nor
        // finished the sent transaction.
        assertTrue(listener.recorder.events.stream().allMatch("transactionProgress"::equals));
    }
}
