package com.fenterio.commerce;

/**
 * Handed to ECLDeviceLedPairingListener.deviceLedPairingSequence together with the LED sequence
 * the user has to confirm.
 */
public interface ECLLedDevicePairingConfirmationInterface {
}
