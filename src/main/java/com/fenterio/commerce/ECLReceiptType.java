package com.fenterio.commerce;

/**
 * Whether a receipt is for the current transaction or for one found in the history.
 */
public enum ECLReceiptType {
    TRANSACTION,
    HISTORICAL
}
