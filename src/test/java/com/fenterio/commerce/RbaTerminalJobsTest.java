package com.fenterio.commerce;

import static com.fenterio.commerce.ECLTransactionProgress.CARD_ENTRY_PROMPTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_SWIPED;
import static com.fenterio.commerce.ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED;
import static com.fenterio.commerce.ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED;
import static com.fenterio.commerce.ECLTransactionProgress.PIN_ENTRY_STARTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.fenterio.commerce.CardReaderJobsTest.Calls;
import com.fenterio.commerce.JobTestSupport.RecordingCardReaderListener;
import com.fenterio.commerce.JobTestSupport.RecordingTransactionListener;
import com.fenterio.commerce.bms.SimulatedBmsServer;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.simulator.SimulatedRbaTerminal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The RBA card reader on the simulated terminal, joined as the example joins it: the desktop
 * factory, ECLCommerce, the None account, and the terminal found and selected among the account's
 * card readers. Each test installs a new terminal with the example's input.
 */
public class RbaTerminalJobsTest {
    private static final String TERMINAL = "80012345";
    private static final EnumSet<ECLConnectionType> USB = EnumSet.of(ECLConnectionType.USB);

    private SimulatedRbaTerminal terminal;
    private ECLAccountInterface account;
    private ECLCardReaderInterface cardReader;

    @Before
    public void installTerminal() throws Exception {
        terminal = new SimulatedRbaTerminal(Paths.get("stubs/java/com/fenterio/terminal/ingenico/simulator/simulated-terminal.properties"));
        terminal.set("reboot.ms", "100");
        RbaOperationRouter.INSTANCE.setImplementation(terminal);
        account = JobTestSupport.createAccount();
    }

    /**
     * Disconnects the reader, so no link or reconnect of this test's wrapper is left for the next
     * test, and restores the real SDK and the default connection criteria.
     */
    @After
    public void removeTerminal() throws Exception {
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(null);
        System.clearProperty(BridgeMaintenanceSystem.URL_SETTING);
        System.clearProperty(BridgeMaintenanceSystem.USERNAME_SETTING);
        System.clearProperty(BridgeMaintenanceSystem.PASSWORD_SETTING);
        if (cardReader != null && cardReader.isConnectedAndInitialized()) {
            RecordingCardReaderListener listener = new RecordingCardReaderListener();
            cardReader.addConnectionListener(listener);
            cardReader.disconnect();
            listener.await("cardReaderDisconnected");
        }
        RbaOperationRouter.INSTANCE.setImplementation(null);
    }

    /**
     * Finds the terminal (waiting for it to be back after a reboot), selects it and connects it.
     */
    private RecordingCardReaderListener connect(EnumSet<ECLConnectionType> connection, boolean updateIfNecessary) {
        JobTestSupport.await("terminal found", () -> JobTestSupport.findCardReaders(account).contains(TERMINAL));
        cardReader = account.getCardReaders().selectDevice(TERMINAL, connection);
        RecordingCardReaderListener listener = new RecordingCardReaderListener();
        cardReader.addConnectionListener(listener);
        cardReader.connectAndInitialize(updateIfNecessary);
        return listener;
    }

    /**
     * Starts the BMS server stand-in and points the BMS client at it; the test closes it.
     */
    private static SimulatedBmsServer startBmsServer() throws Exception {
        SimulatedBmsServer server = new SimulatedBmsServer("merchant", "secret");
        System.setProperty(BridgeMaintenanceSystem.URL_SETTING, server.getUrl());
        System.setProperty(BridgeMaintenanceSystem.USERNAME_SETTING, "merchant");
        System.setProperty(BridgeMaintenanceSystem.PASSWORD_SETTING, "secret");
        return server;
    }

    private RecordingCardReaderListener connectInitialized() {
        RecordingCardReaderListener listener = connect(USB, false);
        assertEquals("cardReaderInitialized", listener.await("cardReaderInitialized", "cardReaderConnectionOrInitializationError"));
        settle();
        return listener;
    }

    /**
     * Gives the driver and the terminal a moment for what they still do on their own threads after
     * a connect, a reboot or a disconnect, and a server the time to show that nothing connects to it
     * by itself.
     */
    private static void settle() {
        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(200));
    }

    /**
     * The value the driver last sent to the terminal for the parameter of the message.
     */
    private String sent(MESSAGE_ID message, PARAMETER_ID parameter) {
        String value = null;
        for (ParamData data : terminal.getLastRequest(message)) {
            if (data.name.equals(parameter.name())) {
                value = data.data;
            }
        }
        return value;
    }

    private static ECLCommerceError.Codes code(ECCError error) {
        return ((ECLCommerceError) error).getCode();
    }

    /**
     * A terminal that does not answer on USB is not found; one that answers is found,
     * selected, connected, checked up to date, initialized and disconnected. Updating it finds
     * nothing to update, which the driver reports as a failed update.
     */
    @Test
    public void terminalIsFoundConnectedAndDisconnected() throws Exception {
        terminal.set("usb", "false");
        assertFalse(JobTestSupport.findCardReaders(account).contains(TERMINAL));
        terminal.set("usb", "true");

        RecordingCardReaderListener listener = connectInitialized();
        assertEquals(List.of("cardReaderConnectedAndWillInitialize", "cardReaderInitialized"), listener.recorder.events);
        assertTrue(cardReader.isUpToDate());
        assertEquals(TERMINAL, cardReader.getSerialNumber());
        cardReader.update(false);
        listener.await("cardReaderUpdateError");
        assertEquals(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed, code(listener.error));

        cardReader.disconnect();
        listener.await("cardReaderDisconnected");
        assertFalse(cardReader.isConnectedAndInitialized());
    }

    /**
     * The up-to-date check reports a terminal with an older configuration as needing
     * an update. The update installs the configuration bundle; the terminal reboots, and once the
     * driver has reconnected it (about a minute) the update succeeds and the terminal is initialized.
     */
    @Test
    public void outdatedTerminalNeedsAndGetsTheUpdate() throws Exception {
        terminal.set("config.14.1", "ipp320_0.9.0");
        try (SimulatedBmsServer server = startBmsServer()) {
            RecordingCardReaderListener refused = connect(USB, false);
            assertEquals("cardReaderConnectionOrInitializationError", refused.await("cardReaderInitialized", "cardReaderConnectionOrInitializationError"));
            assertEquals(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate, code(refused.error));

            cardReader.update(false);
            while (refused.await("cardReaderInitialized", "cardReaderUpdateProgress").equals("cardReaderUpdateProgress")) {
            }
            // The check-in before the update is told as a check: success is told once, at the end.
            List<String> events = new ArrayList<>(refused.recorder.events);
            int succeeded = events.indexOf("cardReaderUpdateSucceeded");
            assertEquals(events.toString(), succeeded, events.lastIndexOf("cardReaderUpdateSucceeded"));
            assertEquals(List.of("cardReaderProgress DEVICE_UPDATE_COMPLETED", "cardReaderUpdateSucceeded", "cardReaderInitialized"), events.subList(succeeded - 1, succeeded + 2));
            assertTrue(events.toString(), events.indexOf("cardReaderProgress PIN_PAD_CHECK_COMPLETED") < succeeded);
        }
        assertEquals("ipp320_1.0.0", terminal.get("config.14.1"));
        assertTrue(cardReader.isUpToDate());
    }

    /**
     * A terminal not yet registered with BMS needs an update, which registers it;
     * the caller hears that it succeeded. The check-in that follows finds a newer certificate than
     * the terminal's, and the caller is told that the terminal needs an update.
     */
    @Test
    public void checkInThatFindsNewerFilesNeedsAnUpdate() throws Exception {
        try (SimulatedBmsServer server = startBmsServer()) {
            server.addFile("CERT_20300131.PGZ", "certificate".getBytes(StandardCharsets.UTF_8));
            RecordingCardReaderListener listener = connect(USB, false);
            assertEquals("cardReaderConnectionOrInitializationError", listener.await("cardReaderInitialized", "cardReaderConnectionOrInitializationError"));

            cardReader.update(false);
            listener.await("cardReaderUpdateSucceeded");
            listener.await("cardReaderInitialized");
            listener.await("cardReaderProgress PIN_PAD_CHECK_STARTED");
            listener.await("cardReaderProgress PIN_PAD_CHECK_COMPLETED");
            listener.await("cardReaderConnectionOrInitializationError");
            assertEquals(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate, code(listener.error));
            assertFalse(cardReader.isUpToDate());
        }
    }

    /**
     * Without server-mode criteria no server starts. With them the terminal dials in to the
     * host's server, is found and connects over the secured link; its socket is handed to another
     * process, taken back and closed. A hosted-mode transaction process hears of the terminal only
     * when its socket is injected.
     */
    @Test
    public void terminalDialsInToTheServer() throws Exception {
        Calls refused = new Calls();
        account.getCardReaders().startListeningForIncomingDeviceConnections(refused.as(ECLDeviceConnectionServerListener.class));
        refused.recorder.await("serverStartDidFail");
        assertEquals(ECLCommerceError.Codes.ECLConnectionCriteriaInvalid, code((ECCError) refused.args.get("serverStartDidFail")[1]));

        // Registered with BMS already, so the connect over IP needs no registration.
        terminal.set("config.14.8", "{\"uuid\":\"terminal-1\"}");
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(new ECLConnectionCriteria.Builder()
                .setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.IP))
                .setEnabledDeviceTypes(EnumSet.of(ECLDeviceType.CARD_READER))
                .setEnabledDeviceProviderTypes(EnumSet.of(ECLDeviceProviderType.INGENICO_RBA_UPP))
                .setInetAddress(new ECLInetAddress("127.0.0.1", 12010, ECLEncryptionScheme.TLS_12, true))
                .setConnectionParameters(Map.of(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE, "client.pem",
                        ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE, "client.key"))
                .build());
        ECLDevicesInterface<ECLCardReaderInterface> cardReaders = account.getCardReaders();
        try {
            Calls server = new Calls();
            cardReaders.startListeningForIncomingDeviceConnections(server.as(ECLDeviceConnectionServerListener.class));
            server.recorder.await("deviceDidConnect");
            assertEquals(List.of(ECLDeviceProviderType.INGENICO_RBA_UPP, TERMINAL, TERMINAL, "127.0.0.1"), List.of(server.args.get("deviceDidConnect")));
            connect(EnumSet.of(ECLConnectionType.IP), false).await("cardReaderInitialized");
            assertTrue(cardReader.isConnectionSecured());

            byte[] socket = cardReaders.duplicateAndCloseClientSocket(ECLDeviceProviderType.INGENICO_RBA_UPP, TERMINAL, 4242L);
            assertNotNull(socket);
            assertNull(cardReaders.duplicateAndCloseClientSocket(ECLDeviceProviderType.INGENICO_RBA_UPP, TERMINAL, 4242L));
            assertTrue(cardReaders.injectSharedClientSocket(ECLDeviceProviderType.INGENICO_RBA_UPP, socket));
            server.recorder.await("deviceDidConnect");
            assertTrue(cardReaders.closeClientSocket(ECLDeviceProviderType.INGENICO_RBA_UPP, TERMINAL));
            assertFalse(cardReaders.closeClientSocket(ECLDeviceProviderType.INGENICO_RBA_UPP, TERMINAL));
            cardReaders.stopListeningForIncomingDeviceConnections();

            Calls hosted = new Calls();
            cardReaders.startListeningForInjectedDeviceConnectionsHostedMode(hosted.as(ECLDeviceConnectionServerListener.class));
            settle();
            assertTrue(hosted.recorder.events.isEmpty());
            assertTrue(cardReaders.injectSharedClientSocket(ECLDeviceProviderType.INGENICO_RBA_UPP, socket));
            hosted.recorder.await("deviceDidConnect");
        } finally {
            cardReaders.stopListeningForIncomingDeviceConnections();
        }
    }

    /**
     * Sales through the processor. The terminal reads a swiped credit card, a swiped debit
     * card with its PIN, a chip card and a keyed card; each reaches the processor, which sends it
     * nowhere, so each sale is cancelled. A sale cancelled while the terminal waits for the card
     * fails as cancelled and leaves the reader ready.
     */
    @Test
    public void salesHandTheCardReadOnTheTerminalToTheProcessor() {
        connectInitialized();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();

        RecordingTransactionListener creditSale = new RecordingTransactionListener();
        CardTender credit = sell(processor, "swipe", "B", false, creditSale);
        assertEquals(List.of(CARD_READER_TRANSACTION_STARTED, CARD_ENTRY_PROMPTED, CARD_SWIPED, PAYMENT_TYPE_SELECTION_STARTED,
                PAYMENT_TYPE_SELECTION_COMPLETED), creditSale.progress.subList(0, 5));
        assertEquals("1250", sent(MESSAGE_ID.M13_AMOUNT, PARAMETER_ID.P13_REQ_AMOUNT));
        assertEquals("4761739001010010", credit.getMagStripeCardData().getMaskedPan());
        assertEquals("2512", credit.getMagStripeCardData().getExpirationDate());
        assertTrue(credit.isCreditCard());
        assertNull(credit.getMagStripeCardData().getCardReaderPin());

        RecordingTransactionListener debitSale = new RecordingTransactionListener();
        CardTender debit = sell(processor, "swipe", "A", false, debitSale);
        assertTrue(debitSale.progress.contains(PIN_ENTRY_STARTED));
        assertTrue(debit.isDebitCard());
        assertEquals("4761739001010010", sent(MESSAGE_ID.M31_PIN_ENTRY, PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM));
        assertEquals("0123456789ABCDEF", debit.getMagStripeCardData().getCardReaderPin().getPin());
        assertEquals("FFFF9876543210E00001", debit.getMagStripeCardData().getCardReaderPin().getKsn());

        CardTender chip = sell(processor, "chip", "B", false, new RecordingTransactionListener());
        assertTrue(chip.hasEmvData());
        assertTrue(chip.getEmvCardData().getTlvData().contains("5A084761739001010010"));

        CardTender keyed = sell(processor, "manual", "B", true, new RecordingTransactionListener());
        assertTrue(keyed.isManualCardEntry());
        assertEquals("4761739001010010", keyed.getMagStripeCardData().getMaskedPan());

        terminal.set("card", "");
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(12.50));
        ECLTenderInterface tender = processor.createCardTender();
        RecordingTransactionListener waiting = new RecordingTransactionListener();
        processor.processTransaction(sale, tender, waiting);
        JobTestSupport.await("card prompted", () -> waiting.progress.contains(CARD_ENTRY_PROMPTED));
        assertNull(processor.cancelTransaction(sale, tender, waiting));
        waiting.await("transactionDidFail");
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, code(waiting.errors.get(0)));
        JobTestSupport.await("reader ready", cardReader::isConnectedAndInitialized);
    }

    /**
     * Sells 12.50 with the card and keys of the terminal until the processor has the sale, then
     * cancels it.
     */
    private CardTender sell(ECLTransactionProcessorInterface processor, String card, String keys, boolean keyed, RecordingTransactionListener listener) {
        terminal.set("card", card);
        terminal.set("keys", keys);
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(12.50));
        CardTender tender = (CardTender) processor.createCardTender();
        if (keyed) {
            tender.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MANUALLY_ENTERED));
            tender.setCardPresent(ECLTriState.NO);
        }
        SaleJobsTest.processUntilSent(processor, sale, tender, listener);
        assertNull(processor.cancelTransaction(sale, tender, listener));
        listener.await("transactionDidFail");
        return tender;
    }

    /**
     * A transaction started as soon as the one before it has failed as cancelled runs to its
     * card read: a swiped sale, then a chip pre-auth, then a chip refund, each cancelled once the
     * processor has the card.
     */
    @Test
    public void transactionStartedRightAfterACancelReadsItsCard() {
        connectInitialized();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        terminal.set("key", "B");
        for (int i = 0; i < 3; i++) {
            terminal.set("card", i == 0 ? "swipe" : "chip");
            ECLTransactionInterface transaction = i == 0 ? processor.createSaleTransactionWithSubtotal(SaleJobsTest.usd(12.50))
                    : i == 1 ? processor.createPreAuthTransactionWithSubtotal(SaleJobsTest.usd(20.00)) : processor.createStandaloneRefundTransactionWithTotal(SaleJobsTest.usd(3.75));
            CardTender tender = (CardTender) processor.createCardTender();
            RecordingTransactionListener listener = new RecordingTransactionListener();
            SaleJobsTest.processUntilSent(processor, transaction, tender, listener);
            assertEquals(i > 0, tender.hasEmvData());
            assertNull(processor.cancelTransaction(transaction, tender, listener));
            listener.await("transactionDidFail");
            assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, code(listener.errors.get(0)));
        }
        // The cardholder takes the last card out when asked, before the terminal is removed.
        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(400));
    }

    /**
     * New EMV keys are written to the terminal; a MAC is calculated and validated, and a MAC
     * of other data is not; session keys are loaded.
     */
    @Test
    public void keysMacAndSessionKeys() {
        connectInitialized();
        Calls keys = new Calls();
        cardReader.updateKeys(keys.as(ECLCardReaderUpdateKeysListener.class), List.of(new ECLPublicKeyData("A000000003", "01", "92", "01",
                "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F",
                "176", "03", "429C954A3859CEF91295F663C963E582ED6EB253")), "20250101");
        assertNotNull(keys.result());
        String contactKeys = new String(terminal.getFiles().get("EMVCONTACT.XML"), StandardCharsets.UTF_8);
        assertTrue(contactKeys.contains("<node tag=\"0x9F06\">A000000003</node>"));
        assertTrue(contactKeys.contains("<node tag=\"0x9F22\">92</node>"));

        Calls calculate = new Calls();
        cardReader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("0123456789"), false,
                calculate.as(ECLCardReaderCalculateMacValueListener.class));
        ECCSensitiveDataInterface mac = ((ECLMacValueData) calculate.result()).getMacValue();
        Calls valid = new Calls();
        cardReader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("0123456789"), false, mac,
                valid.as(ECLCardReaderValidateMacValueListener.class));
        assertEquals(true, valid.result());
        Calls invalid = new Calls();
        cardReader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("0123456780"), false, mac,
                invalid.as(ECLCardReaderValidateMacValueListener.class));
        assertEquals(false, invalid.result());

        Calls load = new Calls();
        cardReader.loadSessionKeys(List.of(new ECLSessionKey(ECLSessionKeyType.CANADA_MAC, new ECCSensitiveData("0123456789ABCDEFFEDCBA9876543210")),
                new ECLSessionKey(ECLSessionKeyType.CANADA_PIN, new ECCSensitiveData("00112233445566778899AABBCCDDEEFF"))),
                load.as(ECLCardReaderLoadSessionKeysListener.class));
        assertNull(load.result());
        assertEquals("00112233445566778899AABBCCDDEEFF", terminal.get("sessionKey.pin"));
    }

    /**
     * Volume, time zone and TMS window are set on the terminal and its status is read; a
     * daily reboot time is refused by this model. The terminal is reset, and rebooted, after which
     * it is found and connected again.
     */
    @Test
    public void settingsStatusResetAndReboot() {
        RecordingCardReaderListener connection = connectInitialized();
        Calls volume = new Calls();
        cardReader.updateVolume(ECLVolumeLevel.HIGH, volume.as(ECLCardReaderSetVolumeListener.class));
        volume.result();
        Calls readVolume = new Calls();
        cardReader.getVolume(readVolume.as(ECLCardReaderGetVolumeListener.class));
        assertEquals(ECLVolumeLevel.HIGH, readVolume.result());

        Calls zone = new Calls();
        cardReader.updateTimeZone(new ECLTimeZone("America/New_York"), zone.as(ECLCardReaderSetTimeZoneOffsetFromUTCListener.class));
        zone.result();
        assertEquals("America/New_York", terminal.get("config.14.9"));

        Calls window = new Calls();
        cardReader.setTmsUpdateCheckTimeWindow(new ECLTime(2, 0), 3, window.as(ECLCardReaderSetTmsUpdateCheckTimeWindowListener.class));
        window.result();
        Matcher callTime = Pattern.compile("\"dailyCallTime\":\"(\\d{6})\"").matcher(terminal.get("config.14.8"));
        assertTrue(callTime.find());
        assertTrue(callTime.group(1).compareTo("020000") >= 0 && callTime.group(1).compareTo("050000") < 0);

        Calls reboot = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(3, 30), reboot.as(ECLCardReaderSetDailyRebootTimeListener.class));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeNotSupportedForDevice, reboot.error());

        Calls status = new Calls();
        cardReader.addStatusListener(status.as(ECLDeviceStatusListener.class));
        cardReader.refreshStatus();
        status.recorder.await("refreshStatusDidComplete");
        assertEquals(ECLDeviceConnectionState.CONNECTED, status.args.get("deviceConnectionStateChanged")[1]);

        cardReader.reset();
        connection.await("cardReaderDidReset");
        assertTrue(cardReader.isConnectedAndInitialized());

        cardReader.reboot();
        connection.await("cardReaderWillReboot");
        connection.await("cardReaderDisconnected");
        assertFalse(cardReader.isConnectedAndInitialized());
        settle();
        connectInitialized();
    }

    /**
     * On a V4 terminal, the model with a daily reboot time. Its first connect keeps the time
     * the terminal has; a new time is written and the terminal reboots to apply it, and is found
     * and connected again.
     */
    @Test
    public void dailyRebootTimeOfAV4Terminal() {
        terminal.set("device", "ipp320-31T2612A");
        terminal.set("config.14.1", "ipp320v4_1.0.0");
        terminal.set("config.7.46", "0330");
        RecordingCardReaderListener connection = connectInitialized();
        assertEquals("0330", terminal.get("config.7.46"));
        Calls read = new Calls();
        cardReader.getDailyRebootTime(read.as(ECLCardReaderGetDailyRebootTimeListener.class));
        assertEquals(new ECLTime(3, 30), read.result());

        Calls set = new Calls();
        cardReader.setDailyRebootTime(new ECLTime(2, 15), set.as(ECLCardReaderSetDailyRebootTimeListener.class));
        set.result();
        assertEquals("0215", terminal.get("config.7.46"));
        connection.await("cardReaderDisconnected");
        settle();
        // Connected again before the driver's own reconnect, which this connect cancels.
        connectInitialized();
        Calls reread = new Calls();
        cardReader.getDailyRebootTime(reread.as(ECLCardReaderGetDailyRebootTimeListener.class));
        assertEquals(new ECLTime(2, 15), reread.result());
    }

    /**
     * Card data, the PIN for that card, a signature, user input, amount confirmations and a
     * form, each on demand. This terminal cannot cancel a card read: the read goes on until a card
     * is presented.
     */
    @Test
    public void onDemandOperations() {
        connectInitialized();
        Calls read = new Calls();
        cardReader.retrieveCardData(read.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT));
        ECLMagStripeCardData card = (ECLMagStripeCardData) read.result();
        assertEquals("4761739001010010", card.getMaskedPan());
        assertEquals(ECLCardEntryType.SWIPE, card.getSource());

        Calls pin = new Calls();
        cardReader.retrievePin(pin.as(ECLCardReaderRetrievePinListener.class), card);
        assertEquals("0123456789ABCDEF", ((ECLCardReaderPin) pin.result()).getPin());
        assertEquals("4761739001010010", sent(MESSAGE_ID.M31_PIN_ENTRY, PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM));

        Calls signature = new Calls();
        cardReader.retrieveSignature(signature.as(ECLCardReaderRetrieveSignatureListener.class));
        assertEquals("0,0;10,10;20,5;30,15", ((ECLSignatureData) signature.result()).getData());

        Calls input = new Calls();
        cardReader.retrieveUserInput(input.as(ECLCardReaderOperationListener.class), ECLCardReaderUserInputType.PHONE_NUMBER);
        assertEquals("12345", input.result());

        terminal.set("keys", "Y,N");
        Calls confirmed = new Calls();
        cardReader.confirmAmount(confirmed.as(ECLCardReaderConfirmAmountListener.class), SaleJobsTest.usd(10.00), ECLTransactionType.SALE, true);
        assertTrue(((ECLCardReaderAmountConfirmationResult) confirmed.result()).isConfirmed());
        Calls declined = new Calls();
        cardReader.confirmAmount(declined.as(ECLCardReaderConfirmAmountListener.class), SaleJobsTest.usd(10.00), ECLTransactionType.SALE, true);
        assertFalse(((ECLCardReaderAmountConfirmationResult) declined.result()).isConfirmed());

        Calls form = new Calls();
        cardReader.showForm(form.as(ECLCardReaderShowFormListener.class), ECLCardReaderInterface.Form.THANK_YOU);
        assertEquals(ECLCardReaderInterface.Form.THANK_YOU, form.result());

        terminal.set("card", "");
        Calls waiting = new Calls();
        cardReader.retrieveCardData(waiting.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        Calls cancel = new Calls();
        cardReader.cancelRetrieveCardData(cancel.as(ECLCardReaderCancelRetrieveCardDataListener.class));
        assertEquals(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature, cancel.failure());
        terminal.set("card", "swipe");
        assertEquals("4761739001010010", ((ECLCardData) waiting.result()).getMaskedPan());
    }

    /**
     * A sale with gratuity on the terminal. The customer picks the second quick value (18 %)
     * and confirms it; the card is read for the amount with the gratuity, the sale is approved and
     * the customer signs. A customer who cancels the gratuity menu pays the amount alone.
     */
    @Test
    public void gratuityIsChosenOnTheTerminal() {
        connectInitialized();
        terminal.set("keys", "M,Y,B");
        Calls sale = startGratuitySale();
        sale.recorder.await("cardReaderProvidedSwipeData");
        assertEquals(360L, ((ECLMoney) sale.args.get("cardReaderGratuityAmountProvided")[2]).getAmount());
        assertEquals("2360", sent(MESSAGE_ID.M13_AMOUNT, PARAMETER_ID.P13_REQ_AMOUNT));
        cardReader.receivedMagStripeOutcomeForTransaction((ECLCardReaderTransactionInterface) sale.args.get("cardReaderTransactionStarted")[1],
                new ECLCardTransactionOutcome.Builder().authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                        .responseCode(new ECLResponseCode("AA")).authCode("123456").date(new Date()).build());
        sale.recorder.await("cardReaderTransactionCompleted");
        assertEquals("0,0;10,10;20,5;30,15", ((ECLSignatureData) sale.args.get("cardReaderSignatureProvided")[3]).getData());

        terminal.set("keys", "X,R,B");
        Calls noGratuity = startGratuitySale();
        noGratuity.recorder.await("cardReaderProvidedSwipeData");
        assertFalse(noGratuity.args.containsKey("cardReaderGratuityAmountProvided"));
        assertEquals("2000", sent(MESSAGE_ID.M13_AMOUNT, PARAMETER_ID.P13_REQ_AMOUNT));
        cardReader.cancelTransaction((ECLCardReaderTransactionInterface) noGratuity.args.get("cardReaderTransactionStarted")[1]);
        noGratuity.recorder.await("cardReaderTransactionError");
    }

    /**
     * The account's language override reaches the terminal's default language (variable
     * 409) before the reader connects and on the connected reader.
     */
    @Test
    public void languageOverrideReachesTheTerminal() {
        ECLLanguageInformation french = new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.CA);
        account.overrideDefaultTerminalLanguage(french);
        connectInitialized();
        assertEquals("3", terminal.get("variable.409"));
        account.overrideDefaultTerminalLanguage(new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.CA));
        JobTestSupport.await("English", () -> "1".equals(terminal.get("variable.409")));
        account.overrideDefaultTerminalLanguage(french);
        JobTestSupport.await("French", () -> "3".equals(terminal.get("variable.409")));
    }

    private Calls startGratuitySale() {
        ECLCardReaderTransactionDetails details = new ECLCardReaderTransactionDetails(ECLTransactionType.SALE, SaleJobsTest.usd(20.00),
                ECLCardReaderTransactionOrigin.PAYMENT_GATEWAY);
        details.setGratuitySupported(true);
        details.setIsNonEmvCreditSignatureRequired(true);
        details.setSignatureOption(ECLSignatureOption.ENABLED_ALL);
        Calls sale = new Calls();
        cardReader.startTransaction(sale.as(ECLCardReaderTransactionListener.class), null, details);
        return sale;
    }
}
