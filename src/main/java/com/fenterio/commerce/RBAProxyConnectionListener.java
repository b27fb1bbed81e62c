/*
 * Fans out the wrapper's connection events to every registered RBAConnectionListener in order of
 * registration. Connect and connect-failure events are converted once to commerce attributes or
 * errors before being handed out; reconnect, disconnect and reconnect-failure events pass through
 * unchanged. The callbacks run on whatever thread the wrapper calls from, outside the lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy that forwards IngenicoRbaWrapperConnectionListener callbacks to a set of RBAConnectionListener
 * instances, converting device information and wrapper errors to their commerce forms. As in
 * RBAProxyUpdateListener, each callback notifies a copy of the list taken under the lock, so a
 * listener may add or remove listeners from inside a callback.
 */
class RBAProxyConnectionListener implements IngenicoRbaWrapperConnectionListener {
    /**
     * Guards only the listener list; no callback runs while it is held.
     */
    private final Object lock = new Object();
    /**
     * Changed only under the lock; its contents are read through copyOfListeners.
     */
    private final List<RBAConnectionListener> listeners;

    private static final Logger logger = LoggerFactory.getLogger(RBAProxyConnectionListener.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, RBAProxyConnectionListener.class.getName());

    RBAProxyConnectionListener() {
        listeners = new ArrayList<>();
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice for each event.
     */
    void addConnectionListener(RBAConnectionListener listener) {
        commerceLogger.debug("RBAProxyConnectionListener::addConnectionListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyConnectionListener::addConnectionListener - lock acquired");
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice must be removed
     * twice.
     */
    void removeConnectionListener(RBAConnectionListener listener) {
        commerceLogger.debug("RBAProxyConnectionListener::removeConnectionListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyConnectionListener::removeConnectionListener - lock acquired");
            listeners.remove(listener);
        }
    }

    /**
     * Iterating a copy means a callback that adds or removes listeners causes no
     * ConcurrentModificationException; a listener removed during a dispatch still receives that
     * event.
     */
    private List<RBAConnectionListener> copyOfListeners() {
        synchronized (lock) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void uponReconnectingDevice(ECLConnectionType connectionType) {
        commerceLogger.info("RBAProxyConnectionListener: uponReconnectingDevice - {}", connectionType);
        for (RBAConnectionListener listener : copyOfListeners()) {
            listener.onReconnectingDevice(connectionType);
        }
    }

    @Override
    public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings foundConnectivitySettings, ECLDeviceConnectionChangeReason reason) {
        commerceLogger.info("RBAProxyConnectionListener: onDeviceConnect - reason = {}", reason);
        // Converted once; every listener receives the same attributes object.
        ECLCardReaderAttributes cardReaderAttributes = RBADeviceInformationToCardReaderAttributes.convert(deviceInformation);
        for (RBAConnectionListener listener : copyOfListeners()) {
            listener.onDeviceConnect(cardReaderAttributes, foundConnectivitySettings, reason);
        }
    }

    @Override
    public void onDeviceConnectFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyConnectionListener: onDeviceConnectFailure - error = {}", error);
        // The error is converted once, so every listener gets the same commerce error object.
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBAConnectionListener listener : copyOfListeners()) {
            listener.onDeviceConnectFailure(commerceError);
        }
    }

    @Override
    public void onDeviceDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason) {
        // willReconnect is passed on unchanged to the commerce onDisconnect.
        commerceLogger.info("RBAProxyConnectionListener: onDeviceDisconnect - willReconnect = {}, reason = {}", willReconnect, reason);
        for (RBAConnectionListener listener : copyOfListeners()) {
            listener.onDisconnect(willReconnect, reason);
        }
    }

    @Override
    public void onDeviceReconnectFailure() {
        // No payload to convert; each listener is simply told that reconnection failed.
        commerceLogger.info("RBAProxyConnectionListener: onDeviceReconnectFailure");
        for (RBAConnectionListener listener : copyOfListeners()) {
            listener.onDeviceReconnectFailure();
        }
    }
}
