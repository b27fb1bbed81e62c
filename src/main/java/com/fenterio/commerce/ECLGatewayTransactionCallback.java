/*
 * Receives a processed transaction with either its outcome or the error it failed with.
 */
package com.fenterio.commerce;

public interface ECLGatewayTransactionCallback {
	
    public void transactionDone(
        ECLTransactionInterface transaction,
        ECLTransactionOutcome transactionOutcome);

    public void transactionFailed(
        ECLTransactionInterface transaction,
        ECCError error);
}
