package com.fenterio.commerce.datatype;

/**
 * How the card reader encrypted the card data it returns.
 */
public enum ECLCardEncryptionFormat {
    NONE,
    INGENICO_GENERIC_TDES
}
