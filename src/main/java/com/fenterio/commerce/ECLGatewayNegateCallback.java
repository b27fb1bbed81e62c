/*
 * Receives the result of a gateway negation: the outcome and whether it was a void or a refund, or
 * an error.
 */
package com.fenterio.commerce;

public interface ECLGatewayNegateCallback {

    public enum NegateType {
        VOID, REFUND
    };

    public void negateDone(
        ECLTransactionInterface transaction,
        ECLTransactionOutcome transactionOutcome,
        NegateType negateType);

    public void negateFailed(
        ECLTransactionInterface transaction,
        ECCError error);

}
