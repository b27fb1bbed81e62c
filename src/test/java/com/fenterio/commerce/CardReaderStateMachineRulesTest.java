/*
 * Drives the simulated card reader through one state of its state machine per test: disconnected,
 * busy with an on-demand read, resetting, or running a transaction. Each test then checks which
 * requests pass and which ECLCommerceError code each refused request reports. A fresh account and
 * connected reader come from JobTestSupport before every test. Work that must still be active when
 * the next request arrives (a card read, a reset, an amount confirmation) is started and
 * deliberately not awaited. The test then ends it by taking its result or awaiting its callback.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.CardReaderJobsTest.Calls;
import com.fenterio.commerce.JobTestSupport.RecordingCardReaderListener;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;

/**
 * What each state of the card reader state machine lets through and the errors it reports, driven
 * through ECLCardReaderInterface on the simulated card reader.
 */
public class CardReaderStateMachineRulesTest {

    /**
     * USD amount of 500 shared by the confirmAmount calls and by every details() built for
     * startTransaction.
     */
    private static final ECLMoney AMOUNT = new ECLMoney(ECLCurrencyCode.USD, 500L);

    /**
     * Replaced before each test, so no reader state or recorded callback carries over between
     * tests.
     */
    private ECLCardReaderInterface cardReader;
    private RecordingCardReaderListener connection;

    /**
     * The reader is already connected and initialized when this runs, and the listener is added
     * only afterwards. So connection.recorder holds just the callbacks caused by the test itself.
     */
    @Before
    public void connect() {
        cardReader = JobTestSupport.connectSimulatedCardReader(JobTestSupport.createAccount());
        connection = new RecordingCardReaderListener();
        cardReader.addConnectionListener(connection);
    }

    @Test
    public void connectWhileConnectedReportsTheReaderInitializedAgain() {
        // A connect request on a reader that is already connected and initialized; the test
        // expects initialization to be reported again rather than a disconnect.
        cardReader.connectAndInitialize(false);
        connection.await("cardReaderConnectedAndWillInitialize");
        connection.await("cardReaderInitialized");
        // Because the listener was added after the first connect, any cardReaderDisconnected here
        // could only come from the second connect.
        assertFalse(connection.recorder.events.contains("cardReaderDisconnected"));
        assertTrue(cardReader.isConnectedAndInitialized());
    }

    /**
     * A disconnect is let through during an on-demand operation. Afterwards requests report
     * ECLCardReaderNotConnected, a second disconnect is reported as done, and connect works again.
     */
    @Test
    public void disconnectedReaderRefusesOperationsUntilConnectedAgain() {
        Calls read = new Calls();
        // The read is not awaited, so it is still pending when disconnect is called; this is the
        // on-demand operation the disconnect must be let through.
        cardReader.retrieveCardData(read.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        cardReader.disconnect();
        connection.await("cardReaderDisconnected");
        assertFalse(cardReader.isConnectedAndInitialized());

        Calls pin = new Calls();
        cardReader.retrievePin(pin.as(ECLCardReaderRetrievePinListener.class), null);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderNotConnected, pin.error());
        Calls rebootTime = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(3, 0), rebootTime.as(ECLCardReaderSetDailyRebootTimeListener.class));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderNotConnected, rebootTime.error());
        // A reset on a disconnected reader fails through the connection listener, which keeps the
        // error in connection.error for the cast below.
        cardReader.reset();
        connection.await("cardReaderResetError");
        assertEquals(ECLCommerceError.Codes.ECLCardReaderNotConnected, ((ECLCommerceError) connection.error).getCode());
        Calls status = new Calls();
        cardReader.addStatusListener(status.as(ECLDeviceStatusListener.class));
        // The refresh failure reaches only the status listener added just above, as
        // refreshStatusDidFail.
        cardReader.refreshStatus();
        status.recorder.await("refreshStatusDidFail");

        // A second disconnect on an already disconnected reader must still end in
        // cardReaderDisconnected, not in an error.
        cardReader.disconnect();
        connection.await("cardReaderDisconnected");
        cardReader.connectAndInitialize(false);
        connection.await("cardReaderInitialized");
        assertTrue(cardReader.isConnectedAndInitialized());
    }

    /**
     * During a card read other on-demand operations report ECLCardReaderOperationInProgress, a form
     * may still be shown, and once the read ends the reader takes requests again.
     */
    @Test
    public void secondOperationDuringACardReadIsRefused() {
        Calls read = new Calls();
        // Left pending, so every request below meets an active card read.
        cardReader.retrieveCardData(read.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));

        Calls pin = new Calls();
        cardReader.retrievePin(pin.as(ECLCardReaderRetrievePinListener.class), null);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderOperationInProgress, pin.error());
        Calls confirm = new Calls();
        cardReader.confirmAmount(confirm.as(ECLCardReaderConfirmAmountListener.class), AMOUNT, ECLTransactionType.SALE, false);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderOperationInProgress, confirm.error());
        Calls rebootTime = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(3, 0), rebootTime.as(ECLCardReaderSetDailyRebootTimeListener.class));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderOperationInProgress, rebootTime.error());
        Calls form = new Calls();
        // Forms pass through a running read; the listener returns the form that was shown, WAIT
        // here.
        cardReader.showForm(form.as(ECLCardReaderShowFormListener.class), ECLCardReaderInterface.Form.WAIT);
        assertEquals(ECLCardReaderInterface.Form.WAIT, form.result());

        // Taking the read result ends the read. The setDailyRebootTime after it must then complete
        // with a result instead of ECLCardReaderOperationInProgress.
        assertNotNull(read.result());
        Calls after = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(3, 0), after.as(ECLCardReaderSetDailyRebootTimeListener.class));
        after.result();
    }

    /**
     * A lone EMV entry type is refused, an EMV type beside a swipe is dropped, and a user input
     * without a type is refused before the reader is asked.
     */
    @Test
    public void entryAndInputTypesTheMachineRefuses() {
        Calls emv = new Calls();
        // A set holding only EMV_CONTACT is refused outright.
        cardReader.retrieveCardData(emv.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.EMV_CONTACT));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType, emv.error());

        Calls mixed = new Calls();
        cardReader.retrieveCardData(mixed.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.SWIPE));
        // With EMV_CONTACT and SWIPE together the EMV type is dropped and the read goes on, so the
        // card data reports SWIPE as its source.
        assertEquals(ECLCardEntryType.SWIPE, ((ECLCardData) mixed.result()).getSource());

        Calls input = new Calls();
        // A null input type is refused as ECLCardReaderUserInputTypeInvalid without reaching the
        // reader.
        cardReader.retrieveUserInput(input.as(ECLCardReaderOperationListener.class), null);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUserInputTypeInvalid, input.error());
    }

    /**
     * While the reader resets, requests report ECLCardReaderIsResetting and a disconnect is refused;
     * the reader is initialized again afterwards.
     */
    @Test
    public void resetRefusesDisconnectAndOtherOperations() {
        // The reset is not awaited, so the PIN request and the disconnect below arrive while it
        // runs.
        cardReader.reset();
        Calls pin = new Calls();
        cardReader.retrievePin(pin.as(ECLCardReaderRetrievePinListener.class), null);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderIsResetting, pin.error());
        // A refused disconnect is reported as cardReaderConnectionOrInitializationError carrying
        // ECLCardReaderIsResetting, and the reader stays connected through the reset.
        cardReader.disconnect();
        connection.await("cardReaderConnectionOrInitializationError");
        assertEquals(ECLCommerceError.Codes.ECLCardReaderIsResetting, ((ECLCommerceError) connection.error).getCode());

        connection.await("cardReaderDidReset");
        assertFalse(connection.recorder.events.contains("cardReaderDisconnected"));
        assertTrue(cardReader.isConnectedAndInitialized());
    }

    /**
     * A transaction cannot start during an on-demand operation. While a transaction runs, PIN and
     * settings requests report ECLTransactionInProgress, a MAC may still be calculated, and after
     * a cancel the reader takes requests again.
     */
    @Test
    public void transactionsAndOnDemandOperationsExcludeEachOther() {
        Calls confirm = new Calls();
        // The confirmation is left pending, so the startTransaction below meets an on-demand
        // operation in progress.
        cardReader.confirmAmount(confirm.as(ECLCardReaderConfirmAmountListener.class), AMOUNT, ECLTransactionType.SALE, false);
        Calls refused = new Calls();
        cardReader.startTransaction(refused.as(ECLCardReaderTransactionListener.class), null, details());
        refused.recorder.await("cardReaderTransactionError");
        assertEquals(ECLCommerceError.Codes.ECLCardReaderOperationInProgress,
                ((ECLCommerceError) refused.args.get("cardReaderTransactionError")[2]).getCode());
        // Taking the confirmation result ends the on-demand operation, which lets the next
        // startTransaction begin.
        assertNotNull(confirm.result());

        Calls sale = new Calls();
        cardReader.startTransaction(sale.as(ECLCardReaderTransactionListener.class), null, details());
        sale.recorder.await("cardReaderTransactionStarted");
        Calls pin = new Calls();
        cardReader.retrievePin(pin.as(ECLCardReaderRetrievePinListener.class), null);
        assertEquals(ECLCommerceError.Codes.ECLTransactionInProgress, pin.error());
        Calls rebootTime = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(3, 0), rebootTime.as(ECLCardReaderSetDailyRebootTimeListener.class));
        assertEquals(ECLCommerceError.Codes.ECLTransactionInProgress, rebootTime.error());
        Calls mac = new Calls();
        // MAC calculation is the one request in this test that a running transaction lets through.
        cardReader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false,
                mac.as(ECLCardReaderCalculateMacValueListener.class));
        assertNotNull(mac.result());

        // The test expects null from a cancel of the running sale; the setDailyRebootTime after it
        // must then complete normally.
        assertNull(cardReader.cancelActiveTransaction(false));
        Calls after = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(3, 0), after.as(ECLCardReaderSetDailyRebootTimeListener.class));
        after.result();
    }

    /**
     * Builds a new SALE of AMOUNT with ON_DEMAND origin on every call, so the refused and the
     * accepted startTransaction get separate details objects.
     */
    private static ECLCardReaderTransactionDetails details() {
        return new ECLCardReaderTransactionDetails(ECLTransactionType.SALE, AMOUNT, ECLCardReaderTransactionOrigin.ON_DEMAND);
    }
}
