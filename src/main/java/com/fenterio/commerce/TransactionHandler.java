package com.fenterio.commerce;

/**
 * What a transaction processor does with process, continue and cancel requests. The processor
 * swaps its handler while a transaction is in progress (see TransactionProcessor.useAlternateHandler
 * and resetHandler).
 */
interface TransactionHandler {

    void processTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);

    void continueTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);

    /**
     * @return an error when the cancel cannot be done, otherwise null; the outcome of the cancel
     *         reaches the transaction's listener
     */
    ECCError cancelTransaction(TransactionProcessor processor, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);
}
