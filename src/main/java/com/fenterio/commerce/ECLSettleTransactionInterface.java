package com.fenterio.commerce;

/**
 * Settles the current batch.
 */
public interface ECLSettleTransactionInterface extends ECLTransactionInterface {
}
