package com.fenterio.commerce;

import java.util.Collections;

/**
 * Handler of a processor with no transaction in progress. Processing starts a transaction: the
 * processor switches to the alternate handler until the transaction ends, and the listener is
 * wrapped so that its end moves the transaction state and restores this handler.
 */
class DefaultTransactionHandler implements TransactionHandler {

    @Override
    public void processTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        // Switched before processing starts, so an end reported during prvProcessTransaction
        // already finds the alternate handler and restores this one.
        processor.useAlternateHandler();
        processor.prvProcessTransaction(transaction, tender, processor.createTransactionStateChangingListener(listener));
    }

    @Override
    public void continueTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        listener.transactionDidFail(transaction, tender,
                Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress)));
    }

    @Override
    public ECCError cancelTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress);
    }
}
