package com.fenterio.commerce;

/**
 * Adjusts the tip of an earlier transaction.
 */
public interface ECLTipAdjustTransactionInterface extends ECLTransactionInterface {
}
