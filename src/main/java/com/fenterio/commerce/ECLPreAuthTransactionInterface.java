package com.fenterio.commerce;

/**
 * Completes or deletes an earlier pre-authorization.
 */
public interface ECLPreAuthTransactionInterface extends ECLTransactionInterface {
}
