/*
 * Wraps a device pairing listener so that each callback reaches it through an ECLDispatcher. Each
 * public callback captures its arguments in a Runnable and posts it with postRunnable, and the
 * Runnable calls the wrapped listener with the same values. The LED pairing callback is forwarded
 * only when the wrapped listener also implements the LED interface. The package-private methods at
 * the end turn the pairing state machine's events into these callbacks, so those events take the
 * same dispatched path.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePairingListenerDispatcher implements ECLDeviceLedPairingListener {
    private ECLDispatcher dispatcher;
    private ECLDevicePairingListener listener;
    private static final Logger logger = LoggerFactory.getLogger(DevicePairingListenerDispatcher.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DevicePairingListenerDispatcher.class.getName());

    /**
     * Both references are stored as given and used on every callback, so neither may be null by
     * the time a callback arrives.
     */
    DevicePairingListenerDispatcher(ECLDevicePairingListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void deviceOperationCompleted(final ECLDeviceInterface eclDeviceInterface, final String devicePairingId) {
        // The arguments are final so the anonymous Runnable can capture them, and the listener
        // runs whenever the dispatcher executes that Runnable.
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.deviceOperationCompleted(eclDeviceInterface, devicePairingId);
            }
        });
    }

    @Override
    public void deviceOperationError(final ECLDeviceInterface eclDeviceInterface, final ECCError errorResponse) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.deviceOperationError(eclDeviceInterface, errorResponse);
            }
        });
    }

    @Override
    public void deviceOperationProgress(final ECLDeviceInterface eclDeviceInterface, final ECLTransactionProgress eclTransactionProgress) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.deviceOperationProgress(eclDeviceInterface, eclTransactionProgress);
            }
        });
    }

    @Override
    public void deviceLedPairingSequence(final ECLDeviceInterface deviceInterface, final List ledSequence, final ECLLedDevicePairingConfirmationInterface confirmationInterface) {
        // The listener field is typed only as a pairing listener, so the LED sequence is delivered
        // only if the object also implements the LED interface. Otherwise an error is logged and
        // confirmationInterface is never passed on, so nothing here confirms or rejects the
        // sequence.
        if (listener instanceof ECLDeviceLedPairingListener) {
            final ECLDeviceLedPairingListener ledPairingListener = (ECLDeviceLedPairingListener) listener;
            dispatcher.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ledPairingListener.deviceLedPairingSequence(deviceInterface, ledSequence, confirmationInterface);
                }
            });
        } else {
            // not implemented
            commerceLogger.error("led pairing sequence confirmation needed, but no suitable interface was implemented");
        }
    }

    // The state machine reports pairing in its own terms. The pairing listener has no start or
    // finish callbacks, so start and finish become DEVICE_PAIRING_STARTED and
    // DEVICE_PAIRING_COMPLETED progress, and finish is followed by the completion.

    void devicePairingStarted(final ECLDeviceInterface device) {
        deviceOperationProgress(device, ECLTransactionProgress.DEVICE_PAIRING_STARTED);
    }

    void devicePairingCompleted(final ECLDeviceInterface device) {
        deviceOperationProgress(device, ECLTransactionProgress.DEVICE_PAIRING_COMPLETED);
        // No pairing id is available here, so the completion carries null. Both events are posted,
        // with progress first.
        deviceOperationCompleted(device, null);
    }

    void devicePairingDidFail(final ECLDeviceInterface device, final ECCError error) {
        deviceOperationError(device, error);
    }

    void progress(final ECLDeviceInterface device, final ECLTransactionProgress progress) {
        deviceOperationProgress(device, progress);
    }
}
