package com.fenterio.commerce;

/**
 * Original credit transaction (OCT) funding.
 */
public interface ECLOctFundingTransactionInterface extends ECLTransactionInterface {
}
