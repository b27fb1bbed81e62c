package com.fenterio.commerce;

/**
 * Pairing of a device. On success the result is the pairing id, which may be null.
 */
public interface ECLDevicePairingListener {

    void deviceOperationCompleted(ECLDeviceInterface device, String devicePairingId);

    void deviceOperationProgress(ECLDeviceInterface device, ECLTransactionProgress progress);

    void deviceOperationError(ECLDeviceInterface device, ECCError error);
}
