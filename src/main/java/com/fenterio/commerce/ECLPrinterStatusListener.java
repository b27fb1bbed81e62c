/*
 * Status callbacks a printer sends on top of the general device ones. The cover-open and
 * over-temperature callbacks pass only the printer, while the other four also pass the error.
 */
package com.fenterio.commerce;

/**
 * Status of a printer.
 */
public interface ECLPrinterStatusListener extends ECLDeviceStatusListener {

    void printerCoverOpen(ECLPrinterInterface printer);

    void printerOverTemp(ECLPrinterInterface printer);

    void printerUnrecoverableError(ECLPrinterInterface printer, ECCError error);

    void printerPaperSizeError(ECLPrinterInterface printer, ECCError error);

    void printerCutterError(ECLPrinterInterface printer, ECCError error);

    void printerMechanicalError(ECLPrinterInterface printer, ECCError error);
}
