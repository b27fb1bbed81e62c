/*
 * Runs one sale end to end against a card reader that is simulated in process, and prints every
 * callback it gets. The first argument picks the reader. The SDK is initialized and the account
 * created, then the devices are searched for, and the chosen reader is selected, connected and
 * initialized. The sale is processed, cancelled if no outcome comes, turned into receipt text, and
 * the reader is disconnected. Each asynchronous step is bridged to the main thread by a
 * CompletableFuture that its listener completes and main awaits with a timeout, so the steps run
 * strictly in that order.
 */
package com.fenterio.example;

import com.fenterio.commerce.DesktopCommerceFactory;
import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLAccountInterface;
import com.fenterio.commerce.ECLAccountListener;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLCardReaderListener;
import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLCommerce;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCurrencyTransactionInterface;
import com.fenterio.commerce.ECLDeviceConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fenterio.commerce.ECLFindDevicesListener;
import com.fenterio.commerce.ECLFindDevicesSearchResult;
import com.fenterio.commerce.ECLPaymentGatewayType;
import com.fenterio.commerce.ECLReceiptContentListener;
import com.fenterio.commerce.ECLReceiptInterface;
import com.fenterio.commerce.ECLReceiptOutputType;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTenderRequirementsInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProcessingCallbackListener;
import com.fenterio.commerce.ECLTransactionProcessingListener;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.ECLTransactionRequirementsInterface;
import com.fenterio.commerce.ECLVersionInfo;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.ECLBinLookupResult;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.simulator.SimulatedRbaTerminal;

import nornelin.content.Context;

import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * What a point-of-sale application does: initialize the SDK, create the account, find and select a
 * card reader, connect and initialize it, and run a sale, printing each callback it gets.
 * Arguments: "simulated" (the simulated card reader, the default) or "rba" (the RBA card reader on the
 * simulated terminal), then the amount of the sale (default 12.50).
 */
public class PosExample {
    /**
     * Name the simulated provider reports in devicesSearchFound; the search listener compares
     * against it to tell the simulated reader from the RBA one.
     */
    private static final String SIMULATED_CARD_READER = "SimulatedCardReader";

    /**
     * The cast of the failure result to List<ECCError> further down is unchecked.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        // The match is case sensitive, so "simulated", "RBA" or any other first argument all
        // choose the simulated reader.
        boolean useTerminal = args.length > 0 && "rba".equals(args[0]);
        // Parsed as a plain decimal in currency units, so "7.25" sells 7.25 USD; a non-numeric
        // argument throws NumberFormatException and main ends before the SDK starts.
        double amount = args.length > 1 ? Double.parseDouble(args[1]) : 12.50;

        // The router is given the simulated terminal before the SDK is set up, so the RBA driver
        // talks to it from the first search on.
        if (useTerminal) {
            // The part a real terminal and its SDK play: the simulated terminal answers the driver.
            RbaOperationRouter.INSTANCE.setImplementation(new SimulatedRbaTerminal(
                    Paths.get("stubs/java/com/fenterio/terminal/ingenico/simulator/simulated-terminal.properties")));
        }
        DesktopCommerceFactory factory = new DesktopCommerceFactory("/devicePlugin.json");
        // The factories must be registered before initialize and createAccount below, which run on
        // them.
        ECLCommerce.setCommerceFactories(factory);
        print("initialize", ECLCommerce.initialize());

        // Completed on the listener's side by one of the two account callbacks; main blocks on it
        // until then.
        CompletableFuture<ECLAccountInterface> accountReady = new CompletableFuture<>();
        ECLCommerce.createAccount(new ECLAccountListener() {
            @Override
            public void accountDidInitialize(ECLAccountInterface account) {
                print("accountDidInitialize", account);
                accountReady.complete(account);
            }

            @Override
            public void accountDidFailToInitialize(ECLAccountInterface account, ECCError error) {
                print("accountDidFailToInitialize", error);
                // Turning the failure into an exception makes the get below throw
                // ExecutionException, which ends main.
                accountReady.completeExceptionally(new IllegalStateException(String.valueOf(error)));
            }
        }, factory.getDispatcher(), ECLPaymentGatewayType.None);
        // Neither callback within 30 seconds gives a TimeoutException that propagates out of main.
        ECLAccountInterface account = accountReady.get(30, TimeUnit.SECONDS);
        // The account loads the device providers, so their versions are listed from here on.
        for (ECLVersionInfo versionInfo : ECLCommerce.getVersionInformation()) {
            print("version", versionInfo);
        }

        // Receives the name of the first reader that suits the chosen mode.
        CompletableFuture<String> found = new CompletableFuture<>();
        // No provider types are named, so every provider searches, the simulated one included.
        print("findDevices", account.getCardReaders().findDevices(null, new ECLFindDevicesListener() {
            @Override
            public Context getApplicationContext() {
                return factory.getContext();
            }

            @Override
            public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
                print("uponSearchingDevices", connectionTypes);
            }

            @Override
            public void devicesSearchFound(String name, ECLConnectionType connectionType) {
                print("devicesSearchFound", name + " " + connectionType);
                // Keeps the name that matches the mode: with useTerminal false,
                // "SimulatedCardReader" gives false != true, so it is kept; with useTerminal true
                // the same name gives true != true and is skipped, while any other name is kept.
                // Later matches call complete on a future that is already done, which has no
                // effect.
                if (useTerminal != SIMULATED_CARD_READER.equals(name)) {
                    found.complete(name);
                }
            }

            @Override
            public void devicesSearchDone(List<ECLFindDevicesSearchResult> results) {
                // Only the count is printed; the search ending does not complete found, so when
                // nothing matched the wait below times out.
                print("devicesSearchDone", results.size());
            }
        }, ECLDeviceConnectionType.enumSetForAll(), null, false, 10, false));
        String readerName = found.get(30, TimeUnit.SECONDS);

        // Selects the reader found by name and allows every connection type for it.
        ECLCardReaderInterface cardReader = account.getCardReaders().selectDevice(readerName, EnumSet.allOf(ECLConnectionType.class));
        CompletableFuture<Void> initialized = new CompletableFuture<>();
        // The listener is added before connectAndInitialize, so the initialization callback cannot
        // arrive before anyone hears it. Only cardReaderInitialized completes the future; every
        // other callback just prints through CardReaderPrinter.
        cardReader.addConnectionListener(new CardReaderPrinter() {
            @Override
            public void cardReaderInitialized(ECLCardReaderInterface cardReader, ECLDeviceConnectionChangeReason reason) {
                print("cardReaderInitialized", reason);
                initialized.complete(null);
            }
        });
        cardReader.connectAndInitialize(false);
        // A connection or initialization error is only printed, so a failure surfaces here as a
        // TimeoutException after 60 seconds.
        initialized.get(60, TimeUnit.SECONDS);

        // The subtotal is the parsed amount in USD, e.g. 12.50 by default.
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, amount));
        ECLTenderInterface tender = account.getTransactionProcessor().createCardTender();
        // Carries one of three endings: the outcome, null for a cancel, or the error list of a
        // failure. The outcome is rebuilt from it once processing ends.
        CompletableFuture<Object> done = new CompletableFuture<>();
        ECLTransactionProcessingListener listener = new ECLTransactionProcessingListener() {
            @Override
            public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> types, ECLTransactionProcessingCallbackListener listener) {
                // Like the other callbacks that get an ECLTransactionProcessingCallbackListener,
                // this one only prints and makes no choice through that listener.
                print("needsPaymentAccountTypeSelection", types);
            }

            @Override
            public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
                print("uponSearchingDevices", connectionTypes);
            }

            @Override
            public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
                print("transactionDidComplete", outcome);
                // Ends the wait of main with the outcome itself.
                done.complete(outcome);
            }

            @Override
            public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
                print("transactionDidCancel", transaction);
                // Null is the mark for a cancel, which reports no errors.
                done.complete(null);
            }

            @Override
            public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
                print("transactionDidFail", errors);
                // The whole list is passed on; only its first error goes into the receipt's
                // outcome.
                done.complete(errors);
            }

            @Override
            public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequires, ECLTenderRequirementsInterface tenderRequires) {
                print("shouldProvideInformation", tenderRequires);
            }

            @Override
            public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReadersReadyForUse) {
                print("shouldSetCardReaderToUse", cardReadersReadyForUse);
            }

            @Override
            public void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLExtraChargeLookupOutcome outcome, ECLTransactionProcessingCallbackListener listener) {
                print("requireExtraChargeDecision", outcome);
            }

            @Override
            public void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLAVSField requiredAvsField, ECLTransactionProcessingCallbackListener listener) {
                print("requireAvsFieldInformation", requiredAvsField);
            }

            @Override
            public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo dccEligibilityInfo, ECLTransactionProcessingCallbackListener listener) {
                print("requireDccDecision", dccEligibilityInfo);
            }

            @Override
            public void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult binLookupResult) {
                print("handleBinLookupComplete", binLookupResult);
            }

            @Override
            public void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender) {
                print("cardReaderTransactionFinalized", transaction);
            }

            @Override
            public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
                print("transactionProgress", progress);
            }
        };
        // The call returns before processing ends; the result comes only through the listener's
        // callbacks.
        account.getTransactionProcessor().processTransaction(sale, tender, listener);
        Object result;
        try {
            // Twenty seconds are allowed for an outcome before the sale is cancelled.
            result = done.get(20, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // The None gateway sends the transaction nowhere, so no outcome comes: cancel it.
            print("cancelTransaction", account.getTransactionProcessor().cancelTransaction(sale, tender, listener));
            // Waits again for the callback the cancel brings; if none comes either, this
            // TimeoutException leaves main.
            result = done.get(20, TimeUnit.SECONDS);
        }

        // The receipt of the sale as text, with the outcome it got or the error it ended with (a
        // cancel, which reports no error, as ECLTransactionCanceled).
        ECLTransactionOutcome outcome = result instanceof ECLTransactionOutcome ? (ECLTransactionOutcome) result
                : result == null ? new ECLCardTransactionOutcome.Builder().error(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled)).build()
                : new ECLCardTransactionOutcome.Builder().error(((List<ECCError>) result).get(0)).build();
        // The receipt is built from the same sale and tender with the outcome derived above.
        ECLReceiptInterface receipt = account.getReceiptProcessor().createReceiptForCurrentTransaction(sale, tender, outcome, null);
        // Completed with the receipt text, or with a failure message, so the wait below ends
        // either way.
        CompletableFuture<String> receiptText = new CompletableFuture<>();
        account.getReceiptProcessor().generateReceiptText(receipt, new ECLReceiptContentListener() {
            // With empty alignment bytes and 40 characters per line, the receipt comes out as
            // plain text lines at most 40 wide.
            public byte[] getLeftAlignmentBytes() { return new byte[0]; }
            public byte[] getRightAlignmentBytes() { return new byte[0]; }
            public byte[] getCenterAlignmentBytes() { return new byte[0]; }
            public int getNumberOfCharactersPerLine() { return 40; }
            // The generated text completes the future that main prints.
            public void notifyReceiptContents(ECLReceiptInterface r, String contents) { receiptText.complete(contents); }
            public void receiptDidSucceed(ECLReceiptInterface r, ECLReceiptOutputType type) { print("receiptDidSucceed", type); }
            // A failure still completes the future, with a message in place of the text, so main
            // prints it instead of timing out.
            public void receiptDidFail(ECLReceiptInterface r, ECLReceiptOutputType type, ECCError error) { receiptText.complete("receiptDidFail: " + error); }
        });
        // The leading newline starts the receipt on its own line after the "receipt:" label.
        print("receipt", "\n" + receiptText.get(10, TimeUnit.SECONDS));

        // The reader is disconnected only after the receipt text has been received.
        cardReader.disconnect();
        print("done", readerName);
    }

    /**
     * Prints every event as "name: value"; string concatenation turns a null value into "null",
     * e.g. print("transactionDidCancel", null) gives "transactionDidCancel: null".
     */
    static void print(String callback, Object value) {
        System.out.println(callback + ": " + value);
    }

    /**
     * Prints every card reader callback.
     */
    static class CardReaderPrinter implements ECLCardReaderListener {
        /**
         * Each callback prints one detail of its arguments, here the reader's name, and changes no
         * state.
         */
        public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) { print("cardReaderConnectedAndWillInitialize", cardReader.getName()); }
        public void cardReaderInitialized(ECLCardReaderInterface cardReader, ECLDeviceConnectionChangeReason reason) { print("cardReaderInitialized", reason); }
        public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError error) { print("cardReaderConnectionOrInitializationError", error); }
        /**
         * Only the reason is printed; the isStillTransacting flag is left out.
         */
        public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean isStillTransacting, ECLDeviceConnectionChangeReason reason) { print("cardReaderDisconnected", reason); }
        public void cardReaderReconnect(ECLCardReaderInterface cardReader) { print("cardReaderReconnect", cardReader.getName()); }
        public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) { print("cardReaderProgress", progress); }
        public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface cardReader) { print("cardReaderRequiresKeystoreInfoUpdate", cardReader.getName()); }
        public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) { print("cardReaderWillUpdateConfiguration", cardReader.getName()); }
        /**
         * Only the percentage is printed, not the update operation.
         */
        public void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete, ECLCardReaderUpdateOperation operation) { print("cardReaderUpdateProgress", percentComplete); }
        public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) { print("cardReaderUpdateSucceeded", cardReader.getName()); }
        public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error) { print("cardReaderUpdateError", error); }
        public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader, boolean fromUpdate) { print("cardReaderShouldManuallyReboot", fromUpdate); }
        public void cardReaderWillReboot(ECLCardReaderInterface cardReader) { print("cardReaderWillReboot", cardReader.getName()); }
        public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error) { print("cardReaderRebootError", error); }
        public void cardReaderWillReset(ECLCardReaderInterface cardReader) { print("cardReaderWillReset", cardReader.getName()); }
        public void cardReaderDidReset(ECLCardReaderInterface cardReader) { print("cardReaderDidReset", cardReader.getName()); }
        public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error) { print("cardReaderResetError", error); }
    }
}
