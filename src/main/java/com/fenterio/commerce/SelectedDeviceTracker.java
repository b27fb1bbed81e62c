package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the connection state of the device Devices has selected. When the device disconnects
 * the selection is cleared through deviceCleared(), and when the same device connects again it is
 * selected again through deviceSelected(). A card reader that connects also reports its serial
 * number to the serial number listener, if one is set.
 */
abstract class SelectedDeviceTracker {
    private static final Logger classLogger = LoggerFactory.getLogger(SelectedDeviceTracker.class);
    private static final CommerceLogger logger = CommerceLogger.getLogger(classLogger, SelectedDeviceTracker.class.getName());

    /**
     * The last device selected. It stays tracked while the selection is cleared, so it can be
     * selected again once it reconnects.
     */
    private ECLDeviceInterface trackedDevice;
    private ECLCardReaderSerialNumberListener serialNumberListener;

    private final ECLDeviceStatusListener statusListener = new ECLDeviceStatusListener() {
        @Override
        public void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState connectionState) {
            if (device != trackedDevice) {
                return;
            }
            if (connectionState == ECLDeviceConnectionState.CONNECTED) {
                // Selecting the device that is still selected changes nothing in Devices.
                deviceSelected(device);
                reportSerialNumber(device);
            } else if (connectionState == ECLDeviceConnectionState.DISCONNECTED) {
                logger.debug("selected device disconnected, clearing the selection");
                deviceCleared();
            }
        }

        @Override
        public void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState powerState) {
        }

        @Override
        public void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> errors) {
        }

        @Override
        public void refreshStatusDidComplete() {
        }
    };

    /**
     * The tracked device is gone; Devices drops its selection.
     */
    public abstract void deviceCleared();

    /**
     * The tracked device is back; Devices selects it again.
     */
    public abstract void deviceSelected(ECLDeviceInterface device);

    public void setSerialNumberListener(ECLCardReaderSerialNumberListener serialNumberListener) {
        this.serialNumberListener = serialNumberListener;
    }

    /**
     * Called by Devices before it switches its selection. A cleared selection keeps the last
     * device tracked; another device replaces it.
     */
    public void onSelectedDeviceChanged(ECLDeviceInterface device) {
        if (device == null || device == trackedDevice) {
            return;
        }
        if (trackedDevice != null) {
            trackedDevice.removeStatusListener(statusListener);
        }
        trackedDevice = device;
        trackedDevice.addStatusListener(statusListener);
    }

    private void reportSerialNumber(ECLDeviceInterface device) {
        ECLCardReaderSerialNumberListener listener = serialNumberListener;
        if (listener != null && device instanceof ECLCardReaderInterface) {
            ECLCardReaderInterface cardReader = (ECLCardReaderInterface) device;
            listener.deviceOperationCompleted(cardReader, cardReader.getSerialNumber());
        }
    }
}
