package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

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

    boolean isCapableOfPairing();

    void pair(ECLDevicePairingListener listener);

    void printFormattedText(String formattedText, ECLPrinterListener listener);

    void printImage(Bitmap image, ECLPrinterListener listener);

    void refreshStatus();

    void addDevicePairingListener(ECLDevicePairingListener listener);
}
