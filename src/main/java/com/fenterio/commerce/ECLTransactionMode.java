package com.fenterio.commerce;

/**
 * How a card transaction was read: by chip, or falling back after a chip read failed.
 */
public enum ECLTransactionMode {
    ICC_MODE,
    ICC_FALLBACK_TO_EMV_CONTACT,
    ICC_FALLBACK_TO_SWIPE_MODE
}
