package com.fenterio.commerce;

import java.util.List;

/**
 * Pairing of a device that shows an LED sequence the user has to confirm.
 */
public interface ECLDeviceLedPairingListener extends ECLDevicePairingListener {

    void deviceLedPairingSequence(ECLDeviceInterface device, List ledSequence, ECLLedDevicePairingConfirmationInterface confirmationInterface);
}
