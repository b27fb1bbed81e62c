package com.fenterio.commerce;

/**
 * Original credit transaction (OCT) money transfer.
 */
public interface ECLOctMoneyTransferTransactionInterface extends ECLTransactionInterface {
}
