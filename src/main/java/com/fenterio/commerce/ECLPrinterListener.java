package com.fenterio.commerce;

/**
 * Result of a print request.
 */
public interface ECLPrinterListener {

    void printDidSucceed(ECLPrinterInterface printer);

    void printDidFail(ECLPrinterInterface printer, ECCError error);
}
