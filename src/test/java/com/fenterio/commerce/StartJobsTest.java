/*
 * Tests how the commerce layer starts up. It covers initialization and the version list, account
 * creation through the default and plugin-named account creators, and terminal overrides reaching
 * a card reader provider. It also covers card reader search under connection criteria and
 * connecting the simulated reader. The tests share global state: the ECLCommerce and
 * ECLConnectionConfiguration singletons and the dispatcher of JobTestSupport.factory. Listener
 * callbacks run on that dispatcher, and the tests wait for them through a CompletableFuture, a
 * recorder's await, or a marker runnable posted behind them. The two nested classes are the
 * creator and provider that the test plugin files name.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

public class StartJobsTest {

    /**
     * Runs after each test and passes null criteria. Without this, the BT-only criteria that
     * findCardReadersHonoursTheConnectionCriteria leaves in the singleton would limit the reader
     * searches of later tests. The throws clause is there because setConnectionCriteria throws
     * ECLCommerceException, as the empty-type case below shows.
     */
    @After
    public void resetConnectionCriteria() throws ECLCommerceException {
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(null);
    }

    @Test
    public void initializeReportsNoErrorAndVersionsListCoreAndProviders() {
        // The account is created through JobTestSupport before initialize is called. A null result
        // from the no-argument initialize means no error was reported.
        JobTestSupport.createAccount();
        assertNull(ECLCommerce.initialize());
        // Names are gathered in list order. Only the first entry is checked by position; the
        // provider entries are only checked for presence, so their order may change freely.
        List<String> names = new ArrayList<>();
        for (ECLVersionInfo versionInfo : ECLCommerce.getVersionInformation()) {
            names.add(versionInfo.getName());
        }
        assertEquals("commerce-core", names.get(0));
        assertTrue(names.toString(), names.containsAll(List.of("Simulated Card Reader", "Simulated Printer")));
        // A tag outside the customizable range stops initialize before it runs.
        ECCError error = ECLCommerce.initialize(Map.of("5A", "PAN"));
        // initialize returns the failure as an ECCError instead of throwing it. It is cast to
        // ECLCommerceError to read its code.
        assertEquals(ECLCommerceError.Codes.ECLUnableToInitialize, ((ECLCommerceError) error).getCode());
    }

    @Test
    public void accountInitializesOrFailsWhenNoCreatorServesTheGateway() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        // With the default factory, account creation yields the AccountNoPaymentGateway kind. The
        // casts in later tests rely on this.
        assertTrue(account instanceof AccountNoPaymentGateway);

        // setCommerceFactories makes this factory the one ECLCommerce uses. It stays in place
        // after the test, because the @After method only resets connection criteria.
        DesktopCommerceFactory factory = new DesktopCommerceFactory("/devicePlugin.json", "/noSuchHostPlugin.json");
        ECLCommerce.setCommerceFactories(factory);
        assertEquals(ECLCommerceError.Codes.ECLInvalidAccountListener, createFailingAccount(factory, ECLPaymentGatewayType.None).getCode());
    }

    /**
     * Creates an account that must fail, and returns the error its listener is given.
     */
    private static ECLCommerceError createFailingAccount(DesktopCommerceFactory factory, ECLPaymentGatewayType paymentGatewayType) {
        // Each listener path completes the future. Wrong paths complete it exceptionally with an
        // AssertionError, so an unexpected callback fails the await instead of leaving the future
        // pending.
        CompletableFuture<ECCError> failed = new CompletableFuture<>();
        ECLCommerce.createAccount(new ECLAccountListener() {
            @Override
            public void accountDidInitialize(ECLAccountInterface initializedAccount) {
                failed.completeExceptionally(new AssertionError("initialized"));
            }

            @Override
            public void accountDidFailToInitialize(ECLAccountInterface failedAccount, ECCError error) {
                // Only a failure that carries no account object counts. This means creation must
                // be refused before any account is built.
                if (failedAccount == null) {
                    failed.complete(error);
                } else {
                    failed.completeExceptionally(new AssertionError("failed with an account"));
                }
            }
        }, factory.getDispatcher(), paymentGatewayType);
        // The cast assumes the listener was given an ECLCommerceError. Any other ECCError type
        // would throw ClassCastException here.
        return (ECLCommerceError) JobTestSupport.await(failed);
    }

    @Test
    public void gatewayOperationsOfTheNoneAccountCallNoListenerBack() {
        // Each of the four gateway operations gets a listener that records any callback it
        // receives. The test then shows that none of them was called.
        AccountNoPaymentGateway account = (AccountNoPaymentGateway) JobTestSupport.createAccount();
        JobTestSupport.Recorder recorder = new JobTestSupport.Recorder();
        account.validateAccount(new ECLAccountValidationListener() {
            public void accountDidValidate(ECLAccountInterface a) { recorder.record("accountDidValidate"); }
            public void accountDidFailToValidate(ECLAccountInterface a, ECCError e) { recorder.record("accountDidFailToValidate"); }
        });
        account.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface a, ECLAccountInformation i) { recorder.record("retrievalDidSucceed"); }
            public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface a, ECLAccountInformation i) { recorder.record("retrievalDidSucceedFromCache"); }
            public void accountInformationRetrievalDidFail(ECLAccountInterface a, ECCError e) { recorder.record("retrievalDidFail"); }
        });
        // This listener overrides nothing, so it records nothing. The call only has to return
        // without throwing.
        account.setCredential(new ECLAccountCredential(Collections.emptyMap()), new ECLSetCredentialListener() {
        });
        // The first argument is null. The None account is expected to ignore it and still not call
        // back.
        account.retrieveAccountSessionKeys(null, new ECLAccountRetrieveSessionKeysListener() {
            public void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface a, List<ECLSessionKey> k) { recorder.record("sessionKeysDidSucceed"); }
            public void accountRetrieveSessionKeysDidFail(ECLAccountInterface a, ECCError e) { recorder.record("sessionKeysDidFail"); }
        });
        // Anything they posted runs on the account's queue before this marker.
        JobTestSupport.factory.getDispatcher().postRunnable(() -> recorder.record("marker"));
        // The dispatcher runs posted work in order. Once the marker is recorded, every callback
        // queued before it has already run, so a list holding only the marker proves none was
        // queued.
        recorder.await("marker");
        assertEquals(List.of("marker"), recorder.events);
    }

    @Test
    public void hostAccountCreatorPluginNamedToTheFactoryCreatesTheAccount() {
        // HostCreator stores whatever it returns in a static field. assertSame therefore proves
        // the factory used the plugin's creator rather than a built-in one.
        ECLAccountInterface account = JobTestSupport.createAccount(new DesktopCommerceFactory("/devicePlugin.json", "/startJobsHostPlugin.json"));
        assertSame(HostCreator.created, account);
        // The version lookup shows that the creator's static getVersionInfo was collected along
        // with the account.
        assertTrue(ECLCommerce.getVersionInformation().stream().anyMatch(v -> "Host Creator".equals(v.getName())));
    }

    @Test
    public void terminalOverridesReachTheCardReaderProviders() {
        // startJobsDevicePlugin.json is expected to name a single RecordingProvider. The cast on
        // the next iterator element fails otherwise.
        DesktopCommerceFactory factory = new DesktopCommerceFactory("/startJobsDevicePlugin.json");
        ECLAccountInterface account = JobTestSupport.createAccount(factory);
        RecordingProvider provider = (RecordingProvider) factory.getCardReaders().iterator().next();

        // An unsupported pair falls back to a supported one.
        ECLLanguageInformation language = account.overrideDefaultTerminalLanguage(new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.US));
        // French with US was requested, and French with CA comes back. The returned value, not the
        // requested one, is what the provider must receive.
        assertEquals(new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.CA), language);
        account.overrideSignatureOption(ECLSignatureOption.OPTIONAL);
        account.setTerminalCardholderInputMode(ECLTerminalCardholderInputMode.CARD_READER);
        ECLDebitNetworkPreferences preferences = new ECLDebitNetworkPreferences();
        preferences.setPreference(ECLCardBrand.VISA, ECLDebitNetworkChoice.US_COMMON_DEBIT);
        account.overrideDebitNetworkPreferences(preferences);

        // Each override call pushes a configuration, and the provider keeps only the last one. The
        // four checks therefore prove that the last push carries all four settings together.
        ECLTerminalConfiguration pushed = provider.terminalConfiguration;
        assertEquals(language, pushed.getLanguage());
        assertEquals(ECLSignatureOption.OPTIONAL, pushed.getSignatureOption());
        assertEquals(ECLTerminalCardholderInputMode.CARD_READER, pushed.getTerminalCardholderInputMode());
        assertEquals(ECLDebitNetworkChoice.US_COMMON_DEBIT, pushed.getDebitNetworkPreferences().getPreference(ECLCardBrand.VISA));

        // The account's lane number must be eight digits when the transaction is processed.
        account.setTransactionLaneNumber(" 12AB ");
        // The lane number " 12AB " has spaces and letters. setTransactionLaneNumber accepts it,
        // and the rejection arrives only through the listener when processTransaction runs.
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        processor.processTransaction(processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1.00)), processor.createCardTender(), listener);
        // Blocks until transactionDidFail is recorded. errors.get(0) is the first error the
        // listener was given.
        listener.await("transactionDidFail");
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidLaneNumber, ((ECLCommerceError) listener.errors.get(0)).getCode());
    }

    @Test
    public void findCardReadersHonoursTheConnectionCriteria() throws Exception {
        ECLAccountInterface account = JobTestSupport.createAccount();
        // Under the default criteria the search lists the simulated reader by name.
        assertTrue(JobTestSupport.findCardReaders(account).contains("SimulatedCardReader"));

        // Criteria with no connection type enabled are refused.
        try {
            ECLConnectionConfiguration.getInstance().setConnectionCriteria(new ECLConnectionCriteria.Builder()
                    .setEnabledConnectionTypes(EnumSet.noneOf(ECLConnectionType.class)).build());
            // Reached only if setConnectionCriteria accepted the empty set instead of throwing.
            fail("empty connection types accepted");
        } catch (ECLCommerceException e) {
            assertEquals(ECLCommerceError.Codes.ECLConnectionCriteriaEmptyConnectionTypes, e.getCode());
        }
        // Without USB the simulated reader is not found.
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(new ECLConnectionCriteria.Builder()
                .setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.BT)).build());
        // The BT-only criteria stay set until the @After method clears them.
        assertFalse(JobTestSupport.findCardReaders(account).contains("SimulatedCardReader"));

        // A second search while one runs is refused.
        CountDownLatch hold = new CountDownLatch(1);
        // This runnable occupies the dispatcher until hold.countDown(), so nothing queued behind
        // it can run. This keeps the first search from completing.
        JobTestSupport.factory.getDispatcher().postRunnable(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        // The first search runs on another thread because findCardReaders waits for its result,
        // and the test thread must stay free to start the second search.
        CompletableFuture<List<String>> first = CompletableFuture.supplyAsync(() -> JobTestSupport.findCardReaders(account));
        // Polls every 10 ms. The isDone check ends the loop if the first search finishes without
        // ever showing as in progress, so the loop cannot spin forever.
        while (!((Devices<?>) account.getCardReaders()).isSearchInProgress() && !first.isDone()) {
            Thread.sleep(10);
        }
        // The second search is refused at once. The error is returned by findDevices itself, not
        // sent to a listener.
        ECCError busy = account.getCardReaders().findDevices(null, null, ECLDeviceConnectionType.enumSetForAll(), null, false, 5, false);
        // The latch is released before the assertion. If the assertion fails, the dispatcher is
        // still not left blocked for later tests.
        hold.countDown();
        assertEquals(ECLCommerceError.Codes.ECLCardReaderSearchInProgress, ((ECLCommerceError) busy).getCode());
        // Waits for the first search to finish so that it cannot overlap the next test.
        JobTestSupport.await(first);
    }

    @Test
    public void aSecondAccountHasOneProviderForEachCardReader() {
        DesktopCommerceFactory factory = new DesktopCommerceFactory("/startJobsDevicePlugin.json");
        JobTestSupport.createAccount(factory);
        ECLAccountInterface second = JobTestSupport.createAccount(factory);
        // Two accounts are built from one factory. The second account's Devices still holds
        // exactly one provider, not one per account created.
        assertEquals(1, ((Devices<?>) second.getCardReaders()).getProviders().size());
        assertEquals(List.of("SimulatedCardReader"), JobTestSupport.findCardReaders(second));
        // An account with no gateway type fails through its listener.
        assertEquals(ECLCommerceError.Codes.ECLInvalidAccountListener, createFailingAccount(factory, null).getCode());
    }

    @Test
    public void simulatedCardReaderConnectsThroughTheFactoryAndAccount() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        // JobTestSupport connects the reader and hands it back. The next lines check that it is
        // both initialized and the account's selected device.
        ECLCardReaderInterface cardReader = JobTestSupport.connectSimulatedCardReader(account);
        assertTrue(cardReader.isConnectedAndInitialized());
        assertSame(cardReader, account.getCardReaders().getSelectedDevice());

        JobTestSupport.RecordingCardReaderListener listener = new JobTestSupport.RecordingCardReaderListener();
        // The listener is added after the connection, so the only event it can see is the
        // disconnect.
        cardReader.addConnectionListener(listener);
        cardReader.disconnect();
        listener.await("cardReaderDisconnected");
        assertFalse(cardReader.isConnectedAndInitialized());

        // A name no provider knows clears the selection.
        assertNull(account.getCardReaders().selectDevice("NoSuchReader", EnumSet.of(ECLConnectionType.USB)));
        // The failed selectDevice returns null and also clears the earlier selection, not just the
        // result.
        assertNull(account.getCardReaders().getSelectedDevice());
    }

    /**
     * The host account creator named in startJobsHostPlugin.json, also its version information class.
     */
    public static class HostCreator implements AccountCreator {
        /**
         * volatile so that the test thread sees the account written by whichever thread ran the
         * creator.
         */
        static volatile ECLAccountInterface created;

        /**
         * Static, and no instance is needed. This supplies the "Host Creator" entry that the test
         * looks for in getVersionInformation.
         */
        public static ECLVersionInfo getVersionInfo() {
            return new ECLVersionInfo("Host Creator", "1.0");
        }

        @Override
        public ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher queue, ECLPaymentGatewayType paymentGatewayType) {
            // Delegates to NoPaymentGatewayAccountCreator, so the account behaves as the default
            // one. The static field is what distinguishes it.
            created = new NoPaymentGatewayAccountCreator().createAccountIfAppropriate(accountListener, queue, paymentGatewayType);
            return created;
        }
    }

    /**
     * The card reader provider named in startJobsDevicePlugin.json: records the configuration pushed to it.
     */
    static class RecordingProvider extends SimulatedCardReaderProvider {
        /**
         * Holds only the most recent configuration. Each push replaces the previous one.
         */
        volatile ECLTerminalConfiguration terminalConfiguration;

        /**
         * The Context and isAndroid arguments are accepted but not used; only the dispatcher
         * reaches the superclass.
         */
        RecordingProvider(ECLDispatcher dispatcher, Context context, boolean isAndroid) {
            super(dispatcher);
        }

        @Override
        public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
            // Does not call super, so the simulated provider's own handling of the configuration
            // is skipped, and the value is only stored.
            this.terminalConfiguration = terminalConfiguration;
        }
    }
}
