/*
 * Base class for printers: it turns text or images into bytes and hands them to the subclass's
 * sendToPrinter. Print jobs run on a dispatcher taken from the commerce factories, while print
 * results are posted to the dispatcher given to the constructor. Status listeners are kept in a
 * list. Those that are printer status listeners are also registered with a
 * PrinterStatusListenerDispatcher built on the callback dispatcher. Pairing and status refresh are
 * not supported and report errors.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class Printer implements ECLPrinterInterface, FormatProvider {

    private final static Logger logger = LoggerFactory.getLogger(Printer.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, Printer.class.getName());

    private ECLDispatcher callbackDispatcher;
    private ECLDispatcher printDispatcher;
    private List<ECLDeviceStatusListener> statusListeners = new ArrayList<>();
    private ECLPrinterStatusListener printerStatusListener;


    public Printer(ECLDispatcher dispatcher) {
        this.callbackDispatcher = dispatcher;
        this.printDispatcher = ECLCommerce.commerceFactories.getDispatcher();
        this.printerStatusListener = new PrinterStatusListenerDispatcher(dispatcher);
    }

    @Override
    public void deviceWillBeReleased() {

    }

    public boolean isCapableOfPairing() {
        return false;
    }

    public void pair(ECLDevicePairingListener listener) {
        if (listener == null) {
            return;
        }
        // The failure is known at once but is still posted to the callback dispatcher, so the
        // listener is called back asynchronously.
        callbackDispatcher.postRunnable(() -> listener.deviceOperationError(this, new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported)));
    }


    public void printFormattedText(final String formattedText, ECLPrinterListener listener) {
        printDispatcher.postRunnable(() -> {
            ECCError error;
            // Rendering and sending share one try, so an exception from either becomes
            // ECLPrinterBadFormatting, with only its message logged.
            try {
                byte[] bytes = FormattedTextRenderer.render(formattedText, this);
                error = sendToPrinter(bytes);
            } catch (Exception e) {
                commerceLogger.info(e.getMessage());
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
            }

            // Copied to an effectively final local because the lambda cannot capture error, which
            // is assigned in two branches.
            ECCError pError = error;
            callbackDispatcher.postRunnable(() -> {
                if (pError == null) {
                    listener.printDidSucceed(this);
                } else {
                    listener.printDidFail(this, pError);
                }

            });
        });

    }


    public void printImage(final Bitmap image, ECLPrinterListener listener) {
        printDispatcher.postRunnable(() -> {
            ECCError error;
            try {
                byte[] bytes = getPrintImageBytes(image, true);
                error = sendToPrinter(bytes);
            } catch (Exception e) {
                commerceLogger.info(e.getMessage());
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
            }
            ECCError pError = error;
            callbackDispatcher.postRunnable(() -> {
                if (pError == null) {
                    listener.printDidSucceed(this);
                } else {
                    listener.printDidFail(this, pError);
                }

            });
        });

    }

    @Override
    public ECLCommerceError validate() {
        commerceLogger.info("printer.validate");
        if (!isPrinterOnline()) {
            commerceLogger.info("printer.validate failed");
            return new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterOffline);
        }
        commerceLogger.info("printer.validate ok");
        return null;
    }

    /**
     * Implementations return null on success; any other value is passed to printDidFail.
     */
    protected abstract ECCError sendToPrinter(byte[] bytes);

    @Override
    public boolean isNameEqual(String name) {
        // The comparison ignores case; a null name throws NullPointerException.
        return name.equalsIgnoreCase(getPrinterName());
    }

    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        // Duplicates, judged by equals, are skipped. The cast relies on the constructor always
        // creating a PrinterStatusListenerDispatcher.
        if (!statusListeners.contains(listener)) statusListeners.add(listener);
        if (listener instanceof ECLPrinterStatusListener) ((PrinterStatusListenerDispatcher) printerStatusListener).addListener((ECLPrinterStatusListener) listener);

    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        statusListeners.remove(listener);
        if (listener instanceof ECLPrinterStatusListener) ((PrinterStatusListenerDispatcher) printerStatusListener).removeListener((ECLPrinterStatusListener) listener);
    }

    public void refreshStatus() {
        // Printer status is not supported, so this always reports an error
        List<ECCError> errors = new ArrayList<ECCError>();
        // Runs on the caller's thread and passes a single ECLTransactionUnimplemented error to
        // printerStatusListener.
        errors.add(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnimplemented));
        printerStatusListener.refreshStatusDidFail(this, errors);
    }

    public void addDevicePairingListener(ECLDevicePairingListener listener) {

    }

    @Override
    public ReceiptTextInterface getReceiptTextInterface() {
        // Each call returns a new writer on its own empty buffer, using the subclass's width,
        // alignment bytes and charset.
        return new ReceiptTextWriter(new ByteArrayOutputStream(), getWidthInCharacters(), getLeftAlignmentBytes(),
                getRightAlignmentBytes(), getCharset());
    }

}
