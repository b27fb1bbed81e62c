/*
 * Drives the simulated card reader's maintenance and on-demand operations through
 * ECLCardReaderInterface. Before each test a new account is created and JobTestSupport connects
 * the simulated reader, so every test starts with a reader that is connected and initialized. Each
 * operation gets a Calls object, which acts as whatever listener interface is asked for: it
 * records every callback by name together with its arguments. The test then blocks on the
 * operation's completion or error callback and checks the value passed with it. Most of the
 * operations are answered by the simulated reader; some report unsupported-feature errors, and the
 * tests check that the reader stays initialized after those errors.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.JobTestSupport.RecordingCardReaderListener;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * The maintenance and on-demand operations of the simulated card reader, called
 * through ECLCardReaderInterface as an application calls them.
 */
public class CardReaderJobsTest {

    private ECLAccountInterface account;
    private ECLCardReaderInterface cardReader;

    @Before
    public void connect() {
        // A new account and connection for each test, so a reboot or failure in one test does not
        // affect the next.
        account = JobTestSupport.createAccount();
        cardReader = JobTestSupport.connectSimulatedCardReader(account);
    }

    @Test
    public void updateResetAndRebootReachTheReader() throws Exception {
        RecordingCardReaderListener listener = new RecordingCardReaderListener();
        cardReader.addConnectionListener(listener);
        // The reader counts as up to date before the update is requested.
        assertTrue(cardReader.isUpToDate());

        cardReader.update(false);
        // After the update the reader initializes again, which the connection listener reports as
        // cardReaderInitialized.
        listener.await("cardReaderInitialized");
        assertTrue(cardReader.isConnectedAndInitialized());

        cardReader.reset();
        // A reset is reported by two callbacks, will-reset and then did-reset, and the reader is
        // still initialized after it.
        listener.await("cardReaderWillReset");
        listener.await("cardReaderDidReset");
        assertTrue(cardReader.isConnectedAndInitialized());

        // The reboot runs last because it ends in a disconnect, after which the reader is no
        // longer initialized.
        cardReader.reboot();
        listener.await("cardReaderWillReboot");
        listener.await("cardReaderDisconnected");
        assertFalse(cardReader.isConnectedAndInitialized());
    }

    @Test
    public void keysAreUpdatedAndSessionKeysLoaded() {
        Calls update = new Calls();
        // An empty key list with a last-update date of "2020-01-01"; the result's updated date is
        // today in yyyy-MM-dd form, so the reader sets it to the day the update runs.
        cardReader.updateKeys(update.as(ECLCardReaderUpdateKeysListener.class), Collections.emptyList(), "2020-01-01");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((ECLCardReaderKeysResult) update.result()).getUpdatedDate());

        Calls load = new Calls();
        // Loads one CANADA_MAC session key with data "00"; the completion passes null as its
        // value.
        cardReader.loadSessionKeys(Collections.singletonList(new ECLSessionKey(ECLSessionKeyType.CANADA_MAC, new ECCSensitiveData("00"))),
                load.as(ECLCardReaderLoadSessionKeysListener.class));
        assertNull(load.result());
    }

    @Test
    public void macIsCalculatedAndValidated() {
        Calls calculate = new Calls();
        cardReader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false,
                calculate.as(ECLCardReaderCalculateMacValueListener.class));
        // The MAC computed over "data" becomes the expected value in the first validation below.
        ECCSensitiveDataInterface mac = ((ECLMacValueData) calculate.result()).getMacValue();

        Calls valid = new Calls();
        cardReader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false, mac,
                valid.as(ECLCardReaderValidateMacValueListener.class));
        // Validating the same data against the MAC just computed completes with Boolean true.
        assertEquals(true, valid.result());

        Calls invalid = new Calls();
        cardReader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false, new ECCSensitiveData("0000"),
                invalid.as(ECLCardReaderValidateMacValueListener.class));
        // The value "0000" does not match, and validation completes with false instead of
        // reporting an error.
        assertEquals(false, invalid.result());
    }

    /**
     * The daily reboot time is supported; volume, time zone and TMS window are not, as written.
     */
    @Test
    public void readerSettings() {
        Calls setReboot = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(2, 30), setReboot.as(ECLCardReaderSetDailyRebootTimeListener.class));
        // result() is called only to check that the set succeeded; its value is not used.
        setReboot.result();
        Calls getReboot = new Calls();
        cardReader.getDailyRebootTime(getReboot.as(ECLCardReaderGetDailyRebootTimeListener.class));
        // The time read back is 4:00, not the 2:30 that was just set.
        assertEquals(new ECLTime(4, 0), getReboot.result());

        Calls setVolume = new Calls();
        cardReader.updateVolume(ECLVolumeLevel.HIGH, setVolume.as(ECLCardReaderSetVolumeListener.class));
        // A volume change is refused with the not-supported-for-device code.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUpdateVolumeNotSupportedForDevice, setVolume.error());
        Calls getVolume = new Calls();
        cardReader.getVolume(getVolume.as(ECLCardReaderGetVolumeListener.class));
        // Reading the volume still completes normally, but with null.
        assertNull(getVolume.result());

        ECLTimeZone zone = new ECLTimeZone("Europe/Paris");
        Calls setZone = new Calls();
        cardReader.updateTimeZone(zone, setZone.as(ECLCardReaderSetTimeZoneOffsetFromUTCListener.class));
        // The reader refuses the time zone as an unsupported feature.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature, setZone.error());
        // Even so, getTimeZone returns the zone that was passed in.
        assertEquals(zone, cardReader.getTimeZone());

        Calls window = new Calls();
        cardReader.setTmsUpdateCheckTimeWindow(new ECLTime(1, 0), 2, window.as(ECLCardReaderSetTmsUpdateCheckTimeWindowListener.class));
        // The TMS check window (1:00, 2 minutes) is refused as unsupported, and the reader is
        // still initialized after all of these refusals.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature, window.error());
        assertTrue(cardReader.isConnectedAndInitialized());
    }

    @Test
    public void statusSerialNumberAndAttributes() {
        Calls status = new Calls();
        // The status listener is added before the refresh, so the completion callback cannot
        // arrive before anything is listening for it.
        cardReader.addStatusListener(status.as(ECLDeviceStatusListener.class));
        cardReader.refreshStatus();
        status.recorder.await("refreshStatusDidComplete");

        // The simulated reader reports the serial number "TestSerial".
        assertEquals("TestSerial", cardReader.getSerialNumber());
        Calls attributes = new Calls();
        cardReader.getAttributesForInitializedCardReader(false, false,
                attributes.as(ECLCardReaderGetAttributesForInitializedCardReaderListener.class));
        attributes.recorder.await("cardReaderGetAttributesForInitializedCardReaderSuccess");
        // The attributes are the second argument of the success callback, index 1 in the recorded
        // array.
        ECLCardReaderAttributes read = (ECLCardReaderAttributes) attributes.args.get("cardReaderGetAttributesForInitializedCardReaderSuccess")[1];
        assertEquals("SimulatedCardReader", read.getName());
        assertTrue(read.getEntryModes().contains(ECLCardEntryType.SWIPE));
    }

    @Test
    public void cardDataIsRetrievedOnDemand() {
        Calls read = new Calls();
        // Only swipe entry is allowed, and the card that is returned says it came from a swipe.
        cardReader.retrieveCardData(read.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        ECLCardData card = (ECLCardData) read.result();
        assertEquals(ECLCardEntryType.SWIPE, card.getSource());
        assertEquals("4005550000000001", card.getMaskedPan());
    }

    @Test
    public void pinIsRetrieved() {
        Calls pin = new Calls();
        // The second argument is passed as null.
        cardReader.retrievePin(pin.as(ECLCardReaderRetrievePinListener.class), null);
        assertEquals("1234", ((ECLCardReaderPin) pin.result()).getPin());
    }

    @Test
    public void signatureIsRetrieved() {
        Calls signature = new Calls();
        cardReader.retrieveSignature(signature.as(ECLCardReaderRetrieveSignatureListener.class));
        assertNotNull(((ECLSignatureData) signature.result()).getData());
    }

    @Test
    public void amountIsConfirmed() {
        // The long amount 1250 is in cents, the same amount the plugin test builds from 12.50.
        ECLMoney amount = new ECLMoney(ECLCurrencyCode.USD, 1250L);
        Calls confirm = new Calls();
        cardReader.confirmAmount(confirm.as(ECLCardReaderConfirmAmountListener.class), amount, ECLTransactionType.SALE, false);
        ECLCardReaderAmountConfirmationResult result = (ECLCardReaderAmountConfirmationResult) confirm.result();
        assertTrue(result.isConfirmed());
        // The confirmation result carries back the same amount that was asked about.
        assertEquals(amount, result.getAmount());
        assertTrue(cardReader.isConnectedAndInitialized());
    }

    @Test
    public void userInputIsNotSupported() {
        Calls input = new Calls();
        cardReader.retrieveUserInput(input.as(ECLCardReaderOperationListener.class), ECLCardReaderUserInputType.PHONE_NUMBER);
        // A phone-number prompt is refused as unsupported, and the reader stays initialized.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature, input.error());
        assertTrue(cardReader.isConnectedAndInitialized());
    }

    @Test
    public void formIsShown() {
        Calls form = new Calls();
        cardReader.showForm(form.as(ECLCardReaderShowFormListener.class), ECLCardReaderInterface.Form.THANK_YOU);
        // The completion passes back the form that was shown.
        assertEquals(ECLCardReaderInterface.Form.THANK_YOU, form.result());
    }

    /**
     * A cancel reaches the simulated reader only while a card read runs, and that reader answers
     * it as not supported; the read then finishes.
     */
    @Test
    public void cancelOfACardRead() {
        Calls idle = new Calls();
        // With no card read running, the cancel fails with the no-card-read-in-progress code.
        cardReader.cancelRetrieveCardData(idle.as(ECLCardReaderCancelRetrieveCardDataListener.class));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderNoCardReadInProgress, idle.failure());

        Calls read = new Calls();
        cardReader.retrieveCardData(read.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        Calls cancel = new Calls();
        // While the read runs, the cancel reaches the reader, which refuses it as unsupported.
        cardReader.cancelRetrieveCardData(cancel.as(ECLCardReaderCancelRetrieveCardDataListener.class));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature, cancel.failure());
        // The read is not stopped by the failed cancel and still completes with a value.
        assertNotNull(read.result());
    }

    @Test
    public void selectingTheReaderAgainKeepsTheConnectedOne() {
        // Selecting the connected reader's name again returns the same instance and keeps its
        // connection.
        ECLCardReaderInterface again = account.getCardReaders().selectDevice("SimulatedCardReader", EnumSet.of(ECLConnectionType.USB));
        assertSame(cardReader, again);
        assertTrue(again.isConnectedAndInitialized());
    }

    /**
     * Stands in for any listener interface and records each callback by name with its arguments.
     */
    public static class Calls implements InvocationHandler {
        /**
         * Lets the test block until a callback with a given name has been recorded.
         */
        final JobTestSupport.Recorder recorder = new JobTestSupport.Recorder();
        /**
         * Holds the latest arguments for each callback name; if the same callback comes twice, the
         * second call's arguments replace the first.
         */
        public final Map<String, Object[]> args = new ConcurrentHashMap<>();

        public <L> L as(Class<L> type) {
            // Builds a proxy of the listener type that sends every method call to invoke.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) {
            switch (method.getName()) {
                // Object methods are answered here so they are not recorded as callbacks; two
                // proxies are equal only if they are the same object.
                case "equals": return proxy == arguments[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "Calls";
                default:
                    // A callback without arguments is stored as an empty array, so args.get
                    // returns non-null for any recorded name.
                    args.put(method.getName(), arguments == null ? new Object[0] : arguments);
                    // The name is recorded only after its arguments are stored, so a waiter woken
                    // by the name can already read them.
                    recorder.record(method.getName());
                    return null;
            }
        }

        private String end() {
            // Waits for whichever end callback comes first and returns its name.
            return recorder.await("deviceOperationCompleted", "deviceOperationError");
        }

        /**
         * Waits for the operation's end and returns its result; an error fails the test.
         */
        Object result() {
            String end = end();
            // If the end was an error, the failure message includes that error (argument index 1).
            assertEquals("error " + (args.containsKey("deviceOperationError") ? args.get("deviceOperationError")[1] : ""),
                    "deviceOperationCompleted", end);
            // The operation's value is the second argument of deviceOperationCompleted.
            return args.get(end)[1];
        }

        ECLCommerceError.Codes error() {
            assertEquals("deviceOperationError", end());
            // The error is the second argument of deviceOperationError.
            return ((ECLCommerceError) args.get("deviceOperationError")[1]).getCode();
        }

        /**
         * The error of a failed cancel.
         */
        ECLCommerceError.Codes failure() {
            // A failed cancel is reported through its own DidFail callback, not through
            // deviceOperationError.
            recorder.await("cardReaderCancelRetrieveCardDataDidFail");
            return ((ECLCommerceError) args.get("cardReaderCancelRetrieveCardDataDidFail")[1]).getCode();
        }
    }
}
