package com.fenterio.commerce;

/**
 * Reading a card outside a transaction; the result is the mag stripe or EMV card data read.
 */
public interface ECLCardReaderRetrieveCardDataListener extends ECLCardReaderOperationListener<ECLCardData> {
}
