package com.fenterio.commerce;

/**
 * Kind of update a transaction processor hands to its gateway for a transaction in progress.
 */
public enum TransactionUpdateType {
}
