package com.fenterio.commerce;

import java.util.Collections;

/**
 * Handler of a processor while a transaction is in progress. Continue and cancel go to the
 * processor; a second transaction is refused until the current one ends.
 */
class AlternateTransactionHandler implements TransactionHandler {

    @Override
    public void processTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        listener.transactionDidFail(transaction, tender,
                Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress)));
    }

    @Override
    public void continueTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        processor.prvContinueTransaction(transaction, tender, listener);
    }

    @Override
    public ECCError cancelTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        return processor.prvCancelTransaction(transaction, tender, listener);
    }
}
