/*
 * Fans device update events from the Ingenico RBA wrapper out to any number of registered
 * RBAUpdateListener objects, converting wrapper types to commerce types along the way.
 * Registration and dispatch share one listener list guarded by a private lock. Each callback
 * copies the list while holding the lock, then calls every listener in the copy outside the lock,
 * in the order they were added. Update types are mapped inline, errors go through
 * RBAWrapperErrorToCommerceError, and device information goes through
 * RBADeviceInformationToCardReaderAttributes. The two progress methods pass their arguments on
 * unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperUpdateListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy that forwards IngenicoRbaWrapperUpdateListener callbacks to a set of RBAUpdateListener instances.
 * Listeners can be added and removed in a thread safe way; each callback notifies a copy of the list.
 */
class RBAProxyUpdateListener implements IngenicoRbaWrapperUpdateListener {
    /**
     * Private monitor for the listeners list; after construction, add, remove and every dispatch
     * method touch the list only while holding it, and outside code cannot lock on it.
     */
    private final Object lock = new Object();
    /**
     * Plain ArrayList created in the constructor; it allows duplicates, so a listener added twice
     * receives every event twice.
     */
    private List<RBAUpdateListener> listeners;

    private static final Logger logger = LoggerFactory.getLogger(RBAProxyUpdateListener.class);
    /**
     * Wraps the slf4j logger; the debug lines before and inside each synchronized block show
     * whether a thread is still waiting for the lock or already holds it.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, RBAProxyUpdateListener.class.getName());

    RBAProxyUpdateListener() {
        listeners = new ArrayList<>();
    }

    void addUpdateListener(RBAUpdateListener listener) {
        commerceLogger.debug("RBAProxyUpdateListener::addUpdateListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::addUpdateListener - lock acquired");
            // A listener added while a dispatch is running is missed by that dispatch, which
            // already works on its own copy.
            listeners.add(listener);
        }
    }

    void removeUpdateListener(RBAUpdateListener listener) {
        commerceLogger.debug("RBAProxyUpdateListener::removeUpdateListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::removeUpdateListener - lock acquired");
            // List.remove(Object) drops only the first equal entry and does nothing if the
            // listener is absent; a dispatch that copied the list earlier still calls the removed
            // listener once.
            listeners.remove(listener);
        }
    }

    @Override
    public void onDeviceUpdateStarting(UpdateType type) {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceUpdateStarting");
        // Only the four update types below map to a commerce type, and CUSTOM reports as FENTERIO.
        // Any other value, including null, reaches listeners as a null type.
        ECLCommerceCardReaderUpdateType commerceType = null;
        if(type == UpdateType.FENTERIO || type == UpdateType.CUSTOM) {
            commerceType = ECLCommerceCardReaderUpdateType.FENTERIO;
        } else if(type == UpdateType.FIRMWARE) {
            commerceType = ECLCommerceCardReaderUpdateType.FIRMWARE;
        } else if(type == UpdateType.FIRMWARE_PATCH) {
            commerceType = ECLCommerceCardReaderUpdateType.FIRMWARE_PATCH;
        }

        commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateStarting - require lock");
        // The copy is taken under the lock but iterated outside it, so a listener may add or
        // remove listeners from inside its callback, and other threads registering listeners are
        // not blocked while callbacks run.
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateStarting - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        // An exception thrown by one listener propagates out of this loop, and the remaining
        // listeners in the copy are not called for this event.
        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceUpdateStarting(commerceType);
        }
    }

    @Override
    public void onDeviceUpdateFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Logs only the error code; the wrapper error itself is converted separately for each
        // listener below.
        commerceLogger.info("RBAProxyUpdateListener: onDeviceUpdateFailure - error = {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateFailure - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateFailure - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            // convert runs inside the loop, so each listener gets its own newly built
            // ECLCommerceError; with two listeners, two error objects are created from the one
            // wrapper error.
            updateListener.onDeviceUpdateFailure(RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError));
        }
    }

    /**
     * Success and the four reboot notifications below carry no data, so each one only logs, copies
     * the list and forwards the call.
     */
    @Override
    public void onDeviceUpdateSuccess() {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceUpdateSuccess");
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateSuccess - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateSuccess - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceUpdateSuccess();
        }
    }

    @Override
    public void onDeviceRebootAfterFenterioUpdate() {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterFenterioUpdate");
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFenterioUpdate - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFenterioUpdate - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceRebootAfterFenterioUpdate();
        }
    }

    @Override
    public void onDeviceRebootAfterCertificateUpdate() {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterCertificateUpdate");
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterCertificateUpdate - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterCertificateUpdate - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceRebootAfterCertificateUpdate();
        }
    }

    @Override
    public void onDeviceRebootAfterEMVKeyUpdate() {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterEMVKeyUpdate");
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterEMVKeyUpdate - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterEMVKeyUpdate - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceRebootAfterEMVKeyUpdate();
        }
    }

    @Override
    public void onDeviceRebootAfterFirmwareUpdate() {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterFirmwareUpdate");
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwareUpdate - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwareUpdate - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceRebootAfterFirmwareUpdate();
        }
    }

    @Override
    public void onDeviceRebootAfterFirmwarePatch() {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterFirmwarePatch");
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwarePatch - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwarePatch - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceRebootAfterFirmwarePatch();
        }
    }

    @Override
    public void onDeviceRequiresCertificateInfo(IngenicoDeviceInformation ingenicoDeviceInformation) {
        commerceLogger.info("RBAProxyUpdateListener: onDeviceRequiresCertificateInfo");
        // Converted once, before the lock is taken, so every listener receives the same
        // ECLCardReaderAttributes instance; if that object is mutable, changes made by one
        // listener are visible to the listeners after it.
        ECLCardReaderAttributes cardReaderAttributes = RBADeviceInformationToCardReaderAttributes.convert(ingenicoDeviceInformation);
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceRequiresCertificateInfo - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceRequiresCertificateInfo - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceRequiresCertificateInfo(cardReaderAttributes);
        }
    }

    /**
     * Passes percentComplete and currentOperation through unchanged, with no range check or
     * conversion, and logs only at debug level, unlike the wrapper callbacks above, which also log
     * at info.
     */
    public void onDeviceUpdateProgress(int percentComplete, ECLCardReaderUpdateOperation currentOperation) {
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress - lock acquired");
            copyOfList = new ArrayList<>(listeners);
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceUpdateProgress(percentComplete, currentOperation);
        }
    }

    /**
     * Overload that forwards a transaction-progress object as it is, using the same
     * copy-then-dispatch steps.
     */
    public void onDeviceUpdateProgress(ECLTransactionProgress transactionProgress) {
        commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress (TransactionProgress) - require lock");
        List<RBAUpdateListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress (TransactionProgress) - lock acquired");
            copyOfList = new ArrayList<>(listeners); // make a copy of the list to avoid concurrent modification
        }

        for (RBAUpdateListener updateListener : copyOfList) {
            updateListener.onDeviceUpdateProgress(transactionProgress);
        }
    }
}
