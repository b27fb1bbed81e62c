/*
 * Passes printer status refresh results on to any number of registered listeners by posting each
 * callback through the dispatcher given at construction. The listener list is a copy-on-write
 * list, so adding or removing listeners from another thread does not disturb a delivery loop that
 * is already running. Only the two refresh callbacks are passed on.
 */
package com.fenterio.commerce;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterStatusListenerDispatcher implements ECLPrinterStatusListener {
    /**
     * Registration order is delivery order, and each listener appears at most once.
     */
    List<ECLPrinterStatusListener> listeners;
    ECLDispatcher dispatcher;

    PrinterStatusListenerDispatcher(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listeners = new CopyOnWriteArrayList<>();
    }
    
    void addListener(ECLPrinterStatusListener listener) {
        // The contains check stops a listener that registers twice from being called twice per
        // event; removal takes out the single copy.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(ECLPrinterStatusListener listener) {
        listeners.remove(listener);
    }    
    
    public void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState deviceConnectionState) {
        
    }

    public void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState devicePowerState) {

    }
    
    public void printerCoverOpen(ECLPrinterInterface printer) {

    }

    public void printerOverTemp(ECLPrinterInterface printer) {

    }

    public void printerUnrecoverableError(ECLPrinterInterface printer, ECCError error) {

    }

    public void printerPaperSizeError(ECLPrinterInterface printer, ECCError error) {

    }

    public void printerCutterError(ECLPrinterInterface printer, ECCError error) {

    }

    public void printerMechanicalError(ECLPrinterInterface printer, ECCError error) {

    }

    @Override
    public void refreshStatusDidFail(ECLDeviceInterface Printer, List<ECCError> errors) {

        // The loop reads the list when the posted task runs, not when it is posted, so a listener
        // added in between still receives this event.
        dispatcher.postRunnable( () -> {
            for (ECLPrinterStatusListener listener: listeners) {
                listener.refreshStatusDidFail(Printer, errors);
            }
        });
    }

    @Override
    public void refreshStatusDidComplete() {
        dispatcher.postRunnable( () -> {
            for (ECLPrinterStatusListener listener: listeners) {
                listener.refreshStatusDidComplete();
            }
        });
    }
}
