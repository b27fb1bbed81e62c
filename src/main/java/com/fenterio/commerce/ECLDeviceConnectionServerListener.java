package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

/**
 * Events of the server that waits for devices to connect over IP.
 */
public interface ECLDeviceConnectionServerListener {

    /**
     * providerType is null when no provider could be started.
     */
    void serverStartDidFail(ECLDeviceProviderType providerType, ECCError error);

    void deviceDidConnect(ECLDeviceProviderType providerType, String deviceName, String deviceSerialNumber, String deviceIpAddress);

    void deviceDidDisconnect(ECLDeviceProviderType providerType);
}
