package com.fenterio.commerce;

/**
 * A receipt printer.
 */
public interface ECLPrinterInterface extends ECLDeviceInterface {

    /**
     * @return null when the printer can print, otherwise the reason it cannot
     */
    ECLCommerceError validate();

    String getPrinterName();

    boolean isPrinterOnline();
}
