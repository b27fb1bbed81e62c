package com.fenterio.commerce;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fans a card reader's status events out to every registered status listener. Each event is
 * posted to the dispatcher once, and the runnable calls the listeners registered when it runs.
 * A status report from the reader is split into a connection event and a power event.
 */
class DeviceStatusListenerDispatcher implements ECLDeviceStatusListener {
    private static final Logger logger = LoggerFactory.getLogger(DeviceStatusListenerDispatcher.class);

    private final ECLDispatcher dispatcher;
    private final CopyOnWriteArrayList<ECLDeviceStatusListener> listeners = new CopyOnWriteArrayList<>();

    DeviceStatusListenerDispatcher(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * A listener is registered at most once, as judged by equals.
     */
    void addListener(ECLDeviceStatusListener listener) {
        listeners.addIfAbsent(listener);
    }

    void removeListener(ECLDeviceStatusListener listener) {
        listeners.remove(listener);
    }

    private void post(final Consumer<ECLDeviceStatusListener> callback) {
        dispatcher.postRunnable(() -> {
            for (ECLDeviceStatusListener listener : listeners) {
                callback.accept(listener);
            }
        });
    }

    // ECLDeviceStatusListener

    @Override
    public void deviceConnectionStateChanged(final ECLDeviceInterface device, final ECLDeviceConnectionState connectionState) {
        post(listener -> listener.deviceConnectionStateChanged(device, connectionState));
    }

    @Override
    public void devicePowerStateChanged(final ECLDeviceInterface device, final ECLDevicePowerState powerState) {
        post(listener -> listener.devicePowerStateChanged(device, powerState));
    }

    @Override
    public void refreshStatusDidFail(final ECLDeviceInterface device, final List<ECCError> errors) {
        post(listener -> listener.refreshStatusDidFail(device, errors));
    }

    @Override
    public void refreshStatusDidComplete() {
        post(ECLDeviceStatusListener::refreshStatusDidComplete);
    }

    // Card reader events

    /**
     * Only CONNECTED, DISCONNECTED and CONNECTING produce a connection event. The power state is
     * published only when the charge level state is set; the charging state alone never
     * triggers it.
     */
    void deviceStatusUpdated(final ECLDeviceInterface device, final CardReaderDeviceStatus status) {
        ECLDeviceConnectionState connectionState = status.getConnectionState();
        if (connectionState == ECLDeviceConnectionState.CONNECTED
            || connectionState == ECLDeviceConnectionState.DISCONNECTED
            || connectionState == ECLDeviceConnectionState.CONNECTING) {
            deviceConnectionStateChanged(device, connectionState);
        }

        if (status.getBatteryChargeLevelState() != ECLDeviceBatteryChargeLevelState.UNSET) {
            ECLDeviceBatteryChargeLevel level = new ECLDeviceBatteryChargeLevel(status.getBatteryChargeLevel(), status.getBatteryChargeLevelState());
            devicePowerStateChanged(device, new ECLDevicePowerState(level, status.getBatteryChargingState()));
        }
    }

    /**
     * The end of a refresh is what the listeners hear as refreshStatusDidComplete.
     */
    void refreshStatusDidFinish(final ECLDeviceInterface device) {
        refreshStatusDidComplete();
    }

    /**
     * The listeners have no start callback; the results follow through the other events.
     */
    void refreshStatusDidStart(final ECLDeviceInterface device) {
        logger.debug("refresh status started");
    }

    void deviceUpdateProgress(final ECLDeviceInterface device, final int percentComplete, final ECLCardReaderUpdateOperation operation) {
        logger.debug("device update progress {}% ({})", percentComplete, operation);
    }

    void deviceUpdateCompleted(final ECLDeviceInterface device) {
        logger.debug("device update completed");
    }
}
