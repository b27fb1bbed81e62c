package com.fenterio.commerce;

/**
 * The card reader's side of a transaction.
 */
public interface ECLCardReaderTransactionInterface {

    ECLCardReaderTransactionDetails getDetails();
}
