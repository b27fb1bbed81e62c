/*
 * Receives the lifecycle events of a card reader: connection and initialization, disconnection and
 * reconnection, transaction progress, keystore and configuration updates with their progress, and
 * reboot and reset. Update, reboot and reset each have their own error callback carrying an
 * ECCError, next to the one for connection or initialization. Every method takes the reader it
 * concerns as its first argument, so one listener can serve several readers.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

/**
 * Connection, update, reset and reboot events of a card reader. Registered with
 * ECLCardReaderInterface.addConnectionListener.
 */
public interface ECLCardReaderListener {

    void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader);

    void cardReaderInitialized(ECLCardReaderInterface cardReader, ECLDeviceConnectionChangeReason reason);

    void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError error);

    /**
     * The reason has the same ECLDeviceConnectionChangeReason type that cardReaderInitialized
     * receives.
     */
    void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean isStillTransacting, ECLDeviceConnectionChangeReason reason);

    void cardReaderReconnect(ECLCardReaderInterface cardReader);

    void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);

    void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface cardReader);

    void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader);

    void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete, ECLCardReaderUpdateOperation currentOperation);

    void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader);

    void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error);

    /**
     * @param fromUpdate true when the reboot is needed to finish an update
     */
    void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader, boolean fromUpdate);

    void cardReaderWillReboot(ECLCardReaderInterface cardReader);

    void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error);

    void cardReaderWillReset(ECLCardReaderInterface cardReader);

    void cardReaderDidReset(ECLCardReaderInterface cardReader);

    void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error);
}
