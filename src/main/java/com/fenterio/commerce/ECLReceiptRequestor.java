package com.fenterio.commerce;

/**
 * Whose copy a receipt is.
 */
public enum ECLReceiptRequestor {
    CUSTOMER,
    MERCHANT
}
