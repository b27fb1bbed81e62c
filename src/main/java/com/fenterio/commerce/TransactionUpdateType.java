package com.fenterio.commerce;

/**
 * Kind of update a transaction processor hands to its gateway for a transaction in progress.
 */
public enum TransactionUpdateType {
    /**
     * The final EMV outcome of an approved chip transaction, as the card decided it.
     */
    EMV,
    /**
     * The cardholder signature collected for an EMV outcome that asked for one.
     */
    SIGNATURE
}
