package com.fenterio.commerce.datatype;

/**
 * Kinds of session key a card reader configuration may need from the account.
 */
public enum ECLSessionKeyType {
    CANADA_MAC,
    CANADA_PIN
}
