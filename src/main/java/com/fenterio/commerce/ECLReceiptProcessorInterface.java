package com.fenterio.commerce;

import java.util.List;

/**
 * Creates receipts and outputs them.
 */
public interface ECLReceiptProcessorInterface {

    /**
     * The outputs supported for receipts of transactions processed by this account.
     */
    List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction();

    /**
     * The outputs supported for receipts of transactions found by a search.
     */
    List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction();
}
