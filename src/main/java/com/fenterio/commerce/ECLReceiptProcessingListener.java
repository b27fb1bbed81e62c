package com.fenterio.commerce;

/**
 * Result of outputting a receipt (print, email, SMS, file, text).
 */
public interface ECLReceiptProcessingListener {

    void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType);

    void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error);
}
