/*
 * Receives a gateway transaction search result, or the error that stopped it.
 */
package com.fenterio.commerce;

public interface ECLGatewaySearchCallback {

    public void searchDone(ECLTransactionSearchResult transactionSearchResult);

    public void searchFailed(ECCError error);
}
