/*
 * Runs a card reader plugin supplied by the application from start to finish.
 * DesktopCommerceFactory is built from the plugin file "/testCardReaderPlugin.json", and the test
 * expects a TestPlugin to exist after the account is created: its constructor stores itself in a
 * static field so the test can check what the SDK sent it. The reader is found, selected and
 * connected, reads a swiped card on demand, then takes part in a sale that is cancelled. The
 * plugin answers every request that starts work on a new thread through the listener the SDK set
 * on it. For that reason the test waits on recorders and polls fields rather than checking the
 * results straight after each call.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.ECLTransactionProgress.CARD_ENTRY_PROMPTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED;
import static com.fenterio.commerce.ECLTransactionProgress.CARD_SWIPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenterio.commerce.cardreader.CardReaderAmountVerificationRequest;
import com.fenterio.commerce.cardreader.CardReaderConnectionMethod;
import com.fenterio.commerce.cardreader.CardReaderMacValueCalculationRequest;
import com.fenterio.commerce.cardreader.CardReaderManagerInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginOnDemandInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginProperties;
import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.cardreader.CardReaderPublicKeysUpdateRequest;
import com.fenterio.commerce.cardreader.CardReaderSessionKeysLoadRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionMagStripeAuthRequest;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginConnectionListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginOperationListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginSearchListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginUpdateListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Context;

import org.junit.Test;

import java.util.EnumSet;
import java.util.List;

/**
 * A card reader plugin handed in by the integrating application, named in a device plugin file:
 * the factory wraps it in a provider, and the reader it finds connects, reads a card and takes a
 * sale through the account's processor.
 */
public class CardReaderPluginJobTest {
    static final String READER = "TestPluginReader";
    static final String PAN = "411111******1111";

    @Test
    public void pluginReaderIsFoundConnectedReadsACardAndTakesASale() {
        // Global setup runs before the factory and account are created.
        JobTestSupport.initialize();
        ECLAccountInterface account = JobTestSupport.createAccount(new DesktopCommerceFactory("/testCardReaderPlugin.json"));
        // Valid only once createAccount has run: the TestPlugin constructor sets this field, so
        // reading it earlier would give a value left from before or null.
        TestPlugin plugin = TestPlugin.instance;

        // The search lists exactly one reader, the single name that findDevices reports.
        assertEquals(List.of(READER), JobTestSupport.findCardReaders(account));
        ECLCardReaderInterface cardReader = account.getCardReaders().selectDevice(READER, EnumSet.of(ECLConnectionType.USB));
        JobTestSupport.RecordingCardReaderListener connection = new JobTestSupport.RecordingCardReaderListener();
        cardReader.addConnectionListener(connection);
        // The connect goes to the manager's connect, which marks the reader connected and passes
        // attributes with the serial number "SN-PLUGIN".
        cardReader.connectAndInitialize(false);
        connection.await("cardReaderInitialized");
        assertEquals("SN-PLUGIN", cardReader.getSerialNumber());

        CardReaderJobsTest.Calls read = new CardReaderJobsTest.Calls();
        cardReader.retrieveCardData(read.as(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        // The on-demand read goes to startCardRead, which answers with the magnetic-stripe card
        // from card().
        assertEquals(PAN, ((ECLMagStripeCardData) read.result()).getMaskedPan());

        // The plugin gets the sale and swipes its card; the None account's gateway hook sends the
        // transaction nowhere, so it waits until it is cancelled.
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // A subtotal of 12.50 dollars; the plugin later sees it as 1250 from
        // getTotal().getAmount().
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        CardTender tender = (CardTender) processor.createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        // The plugin's startTransaction stores the details, then from another thread reports two
        // progress steps and a stripe auth request.
        processor.processTransaction(sale, tender, listener);
        // Polls until the sale reports an attempt to send; the checks below rely on the plugin's
        // callbacks having been handled by then.
        JobTestSupport.await("transaction sent", ((Transaction) sale)::didAttemptToSend);
        assertEquals(ECLTransactionType.SALE, plugin.started.getType());
        assertEquals(1250L, plugin.started.getTotal().getAmount());
        assertEquals(PAN, tender.getMagStripeCardData().getMaskedPan());
        // The plugin reports only CARD_ENTRY_PROMPTED and CARD_SWIPED, so
        // CARD_READER_TRANSACTION_STARTED comes from the SDK and comes before them.
        assertEquals(List.of(CARD_READER_TRANSACTION_STARTED, CARD_ENTRY_PROMPTED, CARD_SWIPED), listener.progress);

        // The cancel call itself returns null; the failure reaches the application through the
        // listener.
        assertNull(processor.cancelTransaction(sale, tender, listener));
        listener.await("transactionDidFail");
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, ((ECLCommerceError) listener.errors.get(0)).getCode());
        // The plugin learns of the cancel through endTransactionWithError, which may come on
        // another thread, so the field is polled.
        JobTestSupport.await("plugin told of the cancel", () -> plugin.endedWith != null);
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, plugin.endedWith.getCode());
    }

    /**
     * The integrating application's plugin: one USB card reader with a swiped card. It answers on
     * its own thread, as a plugin talking to a device does; what the job does not call does nothing.
     */
    public static class TestPlugin implements CardReaderPluginInterface {
        /**
         * Written by the constructor, on whatever thread the factory uses, and read by the test
         * thread, so it is volatile.
         */
        static volatile TestPlugin instance;

        /**
         * The listeners are set by the SDK through the setters below and read on the threads that
         * later starts, so they are volatile.
         */
        private volatile CardReaderPluginConnectionListener connectionListener;
        private volatile CardReaderPluginOperationListener operationListener;
        private volatile CardReaderPluginTransactionFlowListener flowListener;
        private volatile boolean connected;
        volatile ECLCardReaderTransactionDetails started;
        volatile ECLCommerceError endedWith;

        public TestPlugin() {
            instance = this;
        }

        private static void later(Runnable callback) {
            // Each answer runs on a new thread, so the SDK never gets a callback while it is still
            // inside the call that asked for it.
            new Thread(callback).start();
        }

        private static ECLMagStripeCardData card() {
            // The card reports a swipe on a dual-interface chip terminal, with PAN for its masked
            // PAN and CREDIT as its card type.
            ECLMagStripeCardData card = new ECLMagStripeCardData(ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                    ECLPosEntryMode.SWIPED, ECLTriState.YES);
            card.setMaskedPan(PAN);
            card.setExpirationDate("2912");
            card.setCardType(ECLCardType.CREDIT);
            return card;
        }

        private static ECLCardReaderAttributes attributes() {
            // The reader's name, serial number and entry modes are built again on each call; they
            // are used both for the connect callback and for getCardReaderInformation.
            ECLCardReaderAttributes attributes = new ECLCardReaderAttributes();
            attributes.setName(READER);
            attributes.setSerialNumber("SN-PLUGIN");
            attributes.setEntryModes(EnumSet.of(ECLCardEntryType.SWIPE));
            return attributes;
        }

        private final CardReaderManagerInterface manager = new CardReaderManagerInterface() {
            public void findDevices(EnumSet<CardReaderConnectionMethod> methods, CardReaderPluginSearchListener listener) {
                // Both callbacks run in order on one thread, so the reader is reported before the
                // search is marked done.
                later(() -> {
                    listener.cardReaderFound(READER, CardReaderConnectionMethod.USB);
                    listener.cardReaderSearchDone();
                });
            }
            public void connect(String deviceId) {
                later(() -> {
                    // connected is set before onDeviceConnect, so isConnected already answers true
                    // when the SDK reacts to the connect.
                    connected = true;
                    connectionListener.onDeviceConnect(attributes(), ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN);
                });
            }
            public boolean isConnected() { return connected; }
            public ECLCardReaderAttributes getCardReaderInformation(EnumSet<CardReaderInformationRetrievalFlag> flags) { return attributes(); }
            public CardReaderConnectionMethod getCurrentConnectionMethod() { return CardReaderConnectionMethod.USB; }
            public boolean isUpToDate() { return true; }
            public boolean isConnectionSecured() { return true; }
            public void stopFindingDevices() {}
            public void disconnect() {}
            public void update() {}
            public void enableQuickChip(boolean enableQuickChip) {}
            public void setDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {}
        };

        private final CardReaderPluginTransactionInterface transaction = new CardReaderPluginTransactionInterface() {
            // startTransaction uses the stored listener, so the SDK has to set it before starting
            // a transaction.
            public void setTransactionFlowListener(CardReaderPluginTransactionFlowListener listener) { flowListener = listener; }
            public void startTransaction(ECLCardReaderTransactionDetails details) {
                // The details are stored before the thread starts, so the test can check the type
                // and total once the send has been attempted.
                started = details;
                later(() -> {
                    flowListener.onTransactionProgress(CARD_ENTRY_PROMPTED);
                    flowListener.onTransactionProgress(CARD_SWIPED);
                    // The auth request carries the same card, so the PAN can be read from the
                    // tender afterwards.
                    flowListener.onAuthRequestDataAvailable(new CardReaderTransactionMagStripeAuthRequest(card()));
                });
            }
            // Records the error that ended the transaction, which the test expects to be the
            // cancel.
            public void endTransactionWithError(ECLCommerceError error) { endedWith = error; }
            public void setUiFrameworkListener(ECLUiFrameworkListener listener) {}
            public void sendEmvApplicationSelection(ECLEmvApplication emvApplication) {}
            public void sendPaymentTypeSelection(ECLPaymentType paymentType) {}
            public void sendAccountTypeSelection(ECLAccountType accountType) {}
            public void sendCardEligibilityInfo(ECLCardEligibilityInfo eligibilityInfo) {}
            public void sendAuthResponse(CardReaderTransactionAuthResponse response) {}
            public void sendEmvAuthResponse(CardReaderTransactionEmvAuthResponse response) {}
            public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason) {}
        };

        private final CardReaderPluginOnDemandInterface onDemand = new CardReaderPluginOnDemandInterface() {
            // On-demand reads answer through the operation listener, not through the transaction
            // flow listener.
            public void startCardRead(EnumSet<ECLCardEntryType> entryModes) { later(() -> operationListener.onCardReadDataAvailable(card())); }
            public void cancelCardRead() {}
            public void startPinEntry(ECLCardData cardData) {}
            public void startAmountVerification(CardReaderAmountVerificationRequest request) {}
            public void startSignatureCapture() {}
            public void startUserInput(ECLCardReaderUserInputType requestType) {}
            public void showForm(ECLCardReaderInterface.Form form) {}
            public void getDeviceStatus() {}
            public void setDailyRebootTime(ECLTime dailyRebootTime) {}
            // Returns null; the job never reads the reboot time back from the plugin.
            public ECLTime getDailyRebootTime() { return null; }
            public void setShutdownTimeout(int shutdownTimeout) {}
            public void updateTimeZone(ECLTimeZone timeZone) {}
            public void updateVolume(ECLVolumeLevel volume) {}
            public ECLVolumeLevel getVolume() { return null; }
            public void calculateMacValue(CardReaderMacValueCalculationRequest request) {}
            public void loadSessionKeys(CardReaderSessionKeysLoadRequest request) {}
            public void resetDeviceState() {}
            public void rebootDevice() {}
            public void configureCardReader(ECLCardReaderConfiguration configuration) {}
            public void performPublicKeysUpdate(CardReaderPublicKeysUpdateRequest request) {}
            public void setTmsUpdateCheckTimeWindow(ECLTime time, int checkTimeWindowInMinutes) {}
            public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> types) {}
        };

        public void initialize(Context context, boolean isProductionEnvironment) {}
        public ECLDeviceProviderType getDeviceProviderType() { return ECLDeviceProviderType.ROAM_RUA; }
        public void setConnectionListener(CardReaderPluginConnectionListener listener) { connectionListener = listener; }
        public void setOperationListener(CardReaderPluginOperationListener listener) { operationListener = listener; }
        public void setUpdateListener(CardReaderPluginUpdateListener listener) {}
        /**
         * Each getter returns the same instance stored in a field, so the SDK talks to a single
         * manager and a single transaction and on-demand handler.
         */
        public CardReaderManagerInterface getCardReaderManagerInterface() { return manager; }
        public CardReaderPluginTransactionInterface getTransactionInterface() { return transaction; }
        public CardReaderPluginOnDemandInterface getOnDemandInterface() { return onDemand; }
        // No UI framework is loaded on the desktop; a plugin using it fails every sale with ECLUiFrameworkNotLoaded.
        public CardReaderPluginProperties getPluginProperties() { return new CardReaderPluginProperties.Builder().usesUiFramework(false).build(); }
    }
}
