package com.fenterio.commerce;

/**
 * Asking the cardholder for a signature outside a transaction.
 */
public interface ECLCardReaderRetrieveSignatureListener extends ECLCardReaderOperationListener<ECLSignatureData> {
}
