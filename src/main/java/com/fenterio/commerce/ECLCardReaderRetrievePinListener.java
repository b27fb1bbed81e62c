package com.fenterio.commerce;

/**
 * Asking the cardholder for a PIN outside a transaction.
 */
public interface ECLCardReaderRetrievePinListener extends ECLCardReaderOperationListener<ECLCardReaderPin> {
}
