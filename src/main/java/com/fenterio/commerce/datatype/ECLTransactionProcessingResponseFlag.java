package com.fenterio.commerce.datatype;

/**
 * Flags that an authorization response hands on to the card reader.
 */
public enum ECLTransactionProcessingResponseFlag {
    AUTH_REQUEST_MAC_VALIDATION_FAILED
}
