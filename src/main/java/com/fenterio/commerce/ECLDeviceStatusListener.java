package com.fenterio.commerce;

import java.util.List;

/**
 * Status of a device: connection, power and the result of refreshStatus.
 */
public interface ECLDeviceStatusListener {

    void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState connectionState);

    void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState powerState);

    void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> errors);

    void refreshStatusDidComplete();
}
