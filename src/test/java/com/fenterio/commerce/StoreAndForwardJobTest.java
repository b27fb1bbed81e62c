/*
 * Runs store-and-forward end to end. A FORCE-mode instance, taken from the global factories,
 * approves sales offline within set limits, sends them to an in-test gateway adapter on
 * processOnline, and then reverses one of them. The Gateway numbers each client transaction
 * identifier as "GW-n" in one map, and search reads back through that same map. This is how the
 * reversal reaches negateTransaction with the identifier given at forwarding. The Listener records
 * each disposition in call order.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Store and forward from the factory, with the caller's gateway adapter and listener.
 */
public class StoreAndForwardJobTest {

    @Test
    public void storesTransactionsOfflineWithinTheLimitsAndForwardsThem() {
        ECLTransactionProcessorInterface processor = JobTestSupport.createAccount().getTransactionProcessor();
        Listener listener = new Listener();
        Gateway gateway = new Gateway();
        ECLStoreAndForwardInterface saf = ECLCommerce.commerceFactories.getStoreAndForward()
                .createStoreAndForward(gateway, listener, null);
        // Allows at most five unprocessed transactions and 50.00 USD for any single one. The third
        // sale, at 75.00, breaks only the amount limit.
        ECLStoreAndForwardTransactionLimits limits = new ECLStoreAndForwardTransactionLimits();
        limits.setMaximumTotalUnprocessedTransactionCount(5);
        limits.setMaximumIndividualTransactionAmount(new ECLMoney(ECLCurrencyCode.USD, 50.00));
        saf.setTransactionLimits(limits);
        saf.setStoreAndForwardMode(ECLStoreAndForwardMode.FORCE, 0);
        // FORCE mode makes authorization offline from the start, so no ping or gateway call
        // happens before processOnline.
        assertTrue(saf.isAuthorizingOffline());

        List<Object[]> authorized = new ArrayList<>();
        // 12.50 and 20.00 are both below 50.00 and leave the count at two of five, so both are
        // approved offline.
        for (double amount : new double[] {12.50, 20.00}) {
            ECLTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, amount));
            ECLTenderInterface tender = processor.createCardTender();
            ECLTransactionOutcome outcome = saf.authorizeTransaction(sale, tender, null, false);
            assertEquals(ECLTransactionAuthorizationResult.APPROVED_OFFLINE, outcome.getAuthorizationResult());
            // Sale, tender and outcome are kept together because reverseTransaction needs all
            // three later.
            authorized.add(new Object[] {sale, tender, outcome});
        }
        // 75.00 is above the 50.00 limit. The refusal comes back as the outcome's error, not as an
        // exception, and nothing is stored, so two transactions stay pending.
        ECLTransactionOutcome tooLarge = saf.authorizeTransaction(processor.createSaleTransactionWithSubtotal(
                new ECLMoney(ECLCurrencyCode.USD, 75.00)), processor.createCardTender(), null, false);
        assertEquals(ECLCommerceError.Codes.ECLOfflineTransactionAmountTooLarge, ((ECLCommerceError) tooLarge.getError()).getCode());
        assertEquals(2, saf.report().getPendingTransactions().getTransactions().size());

        // The gateway calls back synchronously, so after this call the listener already holds one
        // disposition for each forwarded sale.
        saf.processOnline();

        assertEquals(List.of(ECLStoreAndForwardDisposition.APPROVED_ONLINE, ECLStoreAndForwardDisposition.APPROVED_ONLINE),
                listener.dispositions);
        ECLStoreAndForwardReport report = saf.report();
        assertTrue(report.getPendingTransactions().getTransactions().isEmpty());
        List<String> gatewayIds = new ArrayList<>();
        for (ECLStoreAndForwardTransactionSummary summary : report.getSuccessfulTransactions().getTransactions()) {
            gatewayIds.add(summary.getGatewayTransactionId());
        }
        // Identifiers follow forwarding order: the first sale takes GW-1 while the map is empty,
        // and the second takes GW-2.
        assertEquals(List.of("GW-1", "GW-2"), gatewayIds);

        Object[] first = authorized.get(0);
        // A null return means no error. Inside, search maps the first sale back to GW-1 before
        // negateTransaction records it, and the listener's third disposition is the voided one.
        assertNull(saf.reverseTransaction((ECLTransactionInterface) first[0], (ECLTenderInterface) first[1], null,
                (ECLTransactionOutcome) first[2]));
        assertEquals(List.of("GW-1"), gateway.negated);
        assertEquals(ECLStoreAndForwardDisposition.APPROVED_ONLINE_VOIDED, listener.dispositions.get(2));
        // Shuts the instance down at the end of the test.
        saf.shutdown();
    }

    /**
     * Approves every transaction it is sent, numbering them; finds and voids them by those numbers.
     */
    private static class Gateway implements ECLGatewayAdapterInterface {
        /**
         * Maps a client transaction identifier to the gateway identifier. computeIfAbsent reuses
         * the identifier if the same transaction is sent twice. The size is read before the new
         * key is inserted, so an empty map gives "GW-1", then one entry gives "GW-2".
         */
        private final Map<String, String> ids = new HashMap<>();
        final List<String> negated = new ArrayList<>();

        @Override
        public void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                       ECLCardReaderAttributes cardReaderAttributes, ECLGatewayTransactionCallback callback) {
            callback.transactionDone(transaction, new ECLTransactionOutcome.Builder()
                    .authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                    .transactionId(ids.computeIfAbsent(transaction.getClientTransactionIdentifier(), id -> "GW-" + (ids.size() + 1)))
                    .build());
        }

        @Override
        public void negateTransaction(ECLTransactionSearchResult searchResult, ECLTransactionInterface transaction,
                                      ECLTenderInterface tender, ECLGatewayNegateCallback callback) {
            // Records the identifier that search returned, then reports an approved VOID.
            negated.add(searchResult.getIdentifier());
            callback.negateDone(transaction, new ECLTransactionOutcome.Builder()
                    .authorizationResult(ECLTransactionAuthorizationResult.APPROVED).build(), ECLGatewayNegateCallback.NegateType.VOID);
        }

        @Override
        public void search(ECLTransactionInterface transaction, ECLTenderInterface tender,
                           ECLCardReaderAttributes cardReaderAttributes, ECLGatewaySearchCallback callback) {
            // For a client identifier never processed, get returns null, so the result carries a
            // null identifier.
            callback.searchDone(new ECLTransactionSearchResult.Builder()
                    .identifier(ids.get(transaction.getClientTransactionIdentifier())).build());
        }

        @Override
        public void ping(ECLGatewayPingCallback callback) {
            // Always reports the gateway as reachable.
            callback.pingDone(true);
        }

        @Override
        public boolean canAuthorize(ECLTransactionInterface transaction, ECLTenderInterface tender) {
            // Returns true for every transaction and tender, so the gateway never refuses one up
            // front.
            return true;
        }
    }

    private static class Listener implements ECLStoreAndForwardListener {
        /**
         * A synchronized list, because the store-and-forward code may call the listener from a
         * thread other than the test's.
         */
        final List<ECLStoreAndForwardDisposition> dispositions = Collections.synchronizedList(new ArrayList<>());

        @Override
        public String getDatabasePath() {
            return "saf-job-test";
        }

        @Override
        public byte[] getDatabaseEncryptionKey() {
            // Returns a new 16-byte array on each call.
            return new byte[16];
        }

        @Override
        public void offlineTransactionProcessed(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                ECLTransactionOutcome outcome, ECLTransactionAuthorizationResult finalAuthorizationStatus,
                                                ECLStoreAndForwardDisposition onlineStatus) {
            // Only the online status is kept, in callback order. The test's index-based checks
            // depend on that order.
            dispositions.add(onlineStatus);
        }

        @Override
        public void onError(ECCError commerceError) {
        }
    }
}
