package com.fenterio.commerce;

/**
 * Whether a card reader can take a PIN from the cardholder.
 */
public enum ECLCardReaderPinEntryCapability {
    PIN_INCAPABLE
}
