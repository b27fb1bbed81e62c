package com.fenterio.commerce;

/**
 * Where a receipt is sent.
 */
public enum ECLReceiptOutputType {
    PRINTER,
    EMAIL,
    SMS,
    FILE,
    TEXT
}
