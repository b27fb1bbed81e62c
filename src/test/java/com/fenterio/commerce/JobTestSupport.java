/*
 * Brings the library up the way the example program does and turns its asynchronous callbacks into
 * blocking test steps. initialize builds a new factory on every call but runs
 * ECLCommerce.initialize only once per JVM, guarded by a static flag under the class lock.
 * createAccount, findDevices and connectSimulatedCardReader build on it in that order, and
 * findDevices reads the static factory, so initialize must have run first. Callbacks either
 * complete a CompletableFuture or push their names into a Recorder. Every wait gives up after
 * TIMEOUT_SECONDS and fails the test with an AssertionError.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Starts the library the way the example program does: the desktop factory, ECLCommerce, the None
 * account, and the simulated card reader found, selected, connected and initialized.
 */
class JobTestSupport {
    /**
     * Upper bound, in seconds, for every wait here: futures, polled conditions and Recorder.await.
     */
    static final int TIMEOUT_SECONDS = 20;
    /**
     * Set only after ECLCommerce.initialize returned null. The assertion runs first, so a failed
     * initialize leaves it false and the next call tries again.
     */
    private static boolean initialized;

    /**
     * The factory from the latest initialize call; findDevices hands out its context.
     */
    static DesktopCommerceFactory factory;

    /**
     * Synchronized so that two concurrent callers cannot both see the flag unset and initialize
     * ECLCommerce twice. The factories are replaced on every call, while the library itself is
     * initialized once.
     */
    static synchronized DesktopCommerceFactory initialize() {
        factory = new DesktopCommerceFactory("/devicePlugin.json");
        ECLCommerce.setCommerceFactories(factory);
        if (!initialized) {
            assertNull(ECLCommerce.initialize());
            initialized = true;
        }
        return factory;
    }

    static ECLAccountInterface createAccount() {
        return createAccount(initialize());
    }

    /**
     * Creates the None account through the given factory, as ECLCommerce's factories.
     */
    static ECLAccountInterface createAccount(DesktopCommerceFactory factory) {
        // Registers the given factory again, so the account is created through it even if a later
        // initialize has registered a newer one.
        ECLCommerce.setCommerceFactories(factory);
        CompletableFuture<ECLAccountInterface> account = new CompletableFuture<>();
        ECLCommerce.createAccount(new ECLAccountListener() {
            @Override
            public void accountDidInitialize(ECLAccountInterface initializedAccount) {
                account.complete(initializedAccount);
            }

            @Override
            public void accountDidFailToInitialize(ECLAccountInterface failedAccount, ECCError error) {
                // A failed account completes the future exceptionally. await then rethrows it as
                // an AssertionError whose cause carries the error text.
                account.completeExceptionally(new AssertionError("account failed: " + error));
            }
        }, factory.getDispatcher(), ECLPaymentGatewayType.None);
        return await(account);
    }

    /**
     * Searches with every provider, as the example does, and returns the names found.
     */
    static List<String> findCardReaders(ECLAccountInterface account) {
        return findDevices(account.getCardReaders());
    }

    /**
     * The same search on any device collection of the account (card readers, printers, check readers).
     */
    static List<String> findDevices(ECLDevicesInterface<?> devices) {
        CompletableFuture<List<String>> done = new CompletableFuture<>();
        // The search must be accepted synchronously, meaning a null returned error. The names
        // arrive later through devicesSearchDone on the callback thread.
        ECCError error = devices.findDevices(null, new ECLFindDevicesListener() {
            @Override
            public Context getApplicationContext() {
                return factory.getContext();
            }

            // Progress callbacks are left empty; only the final result list completes the future.
            @Override
            public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
            }

            @Override
            public void devicesSearchFound(String name, ECLConnectionType connectionType) {
            }

            @Override
            public void devicesSearchDone(List<ECLFindDevicesSearchResult> results) {
                // Names are kept in result order; an empty result completes the future with an
                // empty list rather than timing out.
                List<String> names = new ArrayList<>();
                for (ECLFindDevicesSearchResult result : results) {
                    names.add(result.getName());
                }
                done.complete(names);
            }
        }, ECLDeviceConnectionType.enumSetForAll(), null, false, 5, false);
        assertNull(error);
        return await(done);
    }

    static ECLCardReaderInterface connectSimulatedCardReader(ECLAccountInterface account) {
        // The returned names are not used here; the search runs before the reader is selected by
        // name.
        findCardReaders(account);
        ECLCardReaderInterface cardReader = account.getCardReaders().selectDevice("SimulatedCardReader", EnumSet.of(ECLConnectionType.USB));
        RecordingCardReaderListener listener = new RecordingCardReaderListener();
        // Added before connectAndInitialize so cardReaderInitialized cannot arrive before anyone
        // listens. It is removed afterwards, so listeners the caller adds record only later
        // events.
        cardReader.addConnectionListener(listener);
        cardReader.connectAndInitialize(false);
        listener.await("cardReaderInitialized");
        cardReader.removeConnectionListener(listener);
        return cardReader;
    }

    /**
     * Any exception (timeout, failed future or interruption) is turned into an AssertionError that
     * names the cause.
     */
    static <T> T await(CompletableFuture<T> future) {
        try {
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("no answer: " + e, e);
        }
    }

    /**
     * Waits until the condition holds, as for a step that calls no listener.
     */
    static void await(String what, BooleanSupplier condition) {
        // The deadline is measured with nanoTime, so wall-clock changes do not shorten or stretch
        // it. The condition is tested before each sleep, so one that already holds returns at
        // once. With 20 s and 50 ms sleeps the loop polls about 400 times before failing.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("not reached: " + what);
            }
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
        }
    }

    /**
     * Records the names of the callbacks it gets, in order.
     */
    static class Recorder {
        /**
         * events keeps every callback name for assertions and failure messages; queue holds the
         * same names for await to consume.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

        void record(String event) {
            // Both collections are written on the callback thread; the synchronized list and the
            // blocking queue let test threads read them safely.
            events.add(event);
            queue.add(event);
        }

        /**
         * Waits for the first of the named callbacks and returns its name.
         */
        String await(String... names) {
            // Names taken from the queue that are not wanted are discarded, although events keeps
            // them. Awaits must therefore follow callback order: with queue [A, B], await("B")
            // drops A, and a later await("A") waits until the timeout.
            List<String> wanted = List.of(names);
            try {
                long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
                while (System.nanoTime() < end) {
                    // The poll waits only for the time left, and returns null once that time runs
                    // out, which ends the loop.
                    String event = queue.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
                    if (event != null && wanted.contains(event)) {
                        return event;
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again before falling through to the failure below.
                Thread.currentThread().interrupt();
            }
            fail("none of " + wanted + " came; got " + events);
            // fail always throws, so this return is never reached; it exists only because the
            // method must return a value.
            return null;
        }
    }

    /**
     * Records every transaction callback by name and keeps the outcome, the error list and each
     * progress step. The decision callbacks only record their name and never call the listener
     * they are given.
     */
    static class RecordingTransactionListener extends ECLTransactionProcessingListener {
        final Recorder recorder = new Recorder();
        /**
         * Synchronized because progress is appended on the callback thread while tests read it,
         * for example in a polled condition.
         */
        final List<ECLTransactionProgress> progress = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile because tests read these fields on another thread; a later callback overwrites
         * an earlier value.
         */
        volatile ECLTransactionOutcome outcome;
        volatile List<ECCError> errors;

        String await(String... names) {
            return recorder.await(names);
        }

        @Override
        public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> types, ECLTransactionProcessingCallbackListener listener) {
            recorder.record("needsPaymentAccountTypeSelection");
        }

        @Override
        public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
            recorder.record("uponSearchingDevices");
        }

        @Override
        public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome transactionOutcome) {
            // The outcome is stored before the name is queued, so a test that awaited
            // transactionDidComplete already sees it.
            outcome = transactionOutcome;
            recorder.record("transactionDidComplete");
        }

        @Override
        public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
            recorder.record("transactionDidCancel");
        }

        @Override
        public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> transactionErrors) {
            // The errors are stored before the name is queued, so the caller can read them right
            // after awaiting transactionDidFail.
            errors = transactionErrors;
            recorder.record("transactionDidFail");
        }

        @Override
        public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequires, ECLTenderRequirementsInterface tenderRequires) {
            recorder.record("shouldProvideInformation");
        }

        @Override
        public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReadersReadyForUse) {
            recorder.record("shouldSetCardReaderToUse");
        }

        @Override
        public void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLExtraChargeLookupOutcome extraChargeLookupOutcome, ECLTransactionProcessingCallbackListener listener) {
            recorder.record("requireExtraChargeDecision");
        }

        @Override
        public void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLAVSField requiredAvsField, ECLTransactionProcessingCallbackListener listener) {
            recorder.record("requireAvsFieldInformation");
        }

        @Override
        public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo dccEligibilityInfo, ECLTransactionProcessingCallbackListener listener) {
            recorder.record("requireDccDecision");
        }

        @Override
        public void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult binLookupResult) {
            recorder.record("handleBinLookupComplete");
        }

        @Override
        public void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender) {
            recorder.record("cardReaderTransactionFinalized");
        }

        @Override
        public void transactionProgress(ECLTransactionProgress transactionProgress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
            progress.add(transactionProgress);
            recorder.record("transactionProgress");
        }
    }

    /**
     * Records every card reader connection callback by name. error keeps the error from whichever
     * of the four error callbacks came last.
     */
    static class RecordingCardReaderListener implements ECLCardReaderListener {
        final Recorder recorder = new Recorder();
        volatile ECCError error;

        String await(String... names) {
            return recorder.await(names);
        }

        public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) { recorder.record("cardReaderConnectedAndWillInitialize"); }
        public void cardReaderInitialized(ECLCardReaderInterface cardReader, ECLDeviceConnectionChangeReason reason) { recorder.record("cardReaderInitialized"); }
        /**
         * The error is stored before the name is queued, so a test that awaited the name can read
         * it at once.
         */
        public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError connectionError) { error = connectionError; recorder.record("cardReaderConnectionOrInitializationError"); }
        public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean isStillTransacting, ECLDeviceConnectionChangeReason reason) { recorder.record("cardReaderDisconnected"); }
        public void cardReaderReconnect(ECLCardReaderInterface cardReader) { recorder.record("cardReaderReconnect"); }
        /**
         * The progress value is appended after a space, as in "cardReaderProgress
         * DEVICE_UPDATE_COMPLETED", so tests await the full string.
         */
        public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) { recorder.record("cardReaderProgress " + progress); }
        public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface cardReader) { recorder.record("cardReaderRequiresKeystoreInfoUpdate"); }
        public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) { recorder.record("cardReaderWillUpdateConfiguration"); }
        public void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete, ECLCardReaderUpdateOperation operation) { recorder.record("cardReaderUpdateProgress"); }
        public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) { recorder.record("cardReaderUpdateSucceeded"); }
        public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError updateError) { error = updateError; recorder.record("cardReaderUpdateError"); }
        public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader, boolean fromUpdate) { recorder.record("cardReaderShouldManuallyReboot"); }
        public void cardReaderWillReboot(ECLCardReaderInterface cardReader) { recorder.record("cardReaderWillReboot"); }
        public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError rebootError) { error = rebootError; recorder.record("cardReaderRebootError"); }
        public void cardReaderWillReset(ECLCardReaderInterface cardReader) { recorder.record("cardReaderWillReset"); }
        public void cardReaderDidReset(ECLCardReaderInterface cardReader) { recorder.record("cardReaderDidReset"); }
        public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError resetError) { error = resetError; recorder.record("cardReaderResetError"); }
    }
}
