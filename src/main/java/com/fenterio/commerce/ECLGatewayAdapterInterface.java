/*
 * Contract for a payment gateway adapter that processes, negates and searches transactions and
 * pings the gateway, each reporting through its own callback, plus a direct check of whether a
 * transaction and tender can be authorized.
 */
package com.fenterio.commerce;

public interface ECLGatewayAdapterInterface
{

    public void processTransaction(
        ECLTransactionInterface transactionToProcess,
        ECLTenderInterface tenderToProcess,
        ECLCardReaderAttributes cardReaderAttributes,
        ECLGatewayTransactionCallback callback);

    /**
     * Results come back through ECLGatewayNegateCallback, which reports whether the negation ended
     * as a void or a refund.
     */
    public void negateTransaction(
        ECLTransactionSearchResult transactionSearchResult,
        ECLTransactionInterface transactionToProcess,
        ECLTenderInterface tenderToProcess,
        ECLGatewayNegateCallback callback);

    public void search(
        ECLTransactionInterface transactionToProcess,
        ECLTenderInterface tenderToProcess,
        ECLCardReaderAttributes cardReaderAttributes,
        ECLGatewaySearchCallback callback);

    public void ping(ECLGatewayPingCallback callback);

    public boolean canAuthorize(
        ECLTransactionInterface transactionToProcess,
        ECLTenderInterface tenderToProcess);

}
