package com.fenterio.commerce;

/**
 * Refunds an earlier transaction.
 */
public interface ECLLinkedRefundTransactionInterface extends ECLTransactionInterface {
}
