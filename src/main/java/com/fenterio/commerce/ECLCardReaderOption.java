package com.fenterio.commerce;

/**
 * Optional features a card reader offers, as listed in its attributes.
 */
public enum ECLCardReaderOption {
    GRATUITY,
    SIGNATURE,
    UI_FRAMEWORK
}
