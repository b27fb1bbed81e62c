/*
 * Serializes use of the audio and Bluetooth readers across the whole process. A caller asks for
 * either reader or both through acquire, and gives them back through release. When it asks for
 * both, it either gets both or keeps neither.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guards audio and bluetooth reader access with one permit each.
 */
class Limiter {

    /**
     * Static, so every Limiter instance competes for the same single permit per reader type.
     */
    private final static Semaphore audioSemaphore = new Semaphore(1);
    private final static Semaphore bluetoothSemaphore = new Semaphore(1);

    /**
     * Per-instance record of held permits, volatile so another thread calling release sees it; an
     * instance that already holds a reader is not blocked by its own permit.
     */
    private volatile boolean audioAcquired;
    private volatile boolean bluetoothAcquired;

    private final static Logger logger = LoggerFactory.getLogger(Limiter.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, Limiter.class.getName());

    public boolean acquire(String tag, int timeoutInSeconds, boolean doAudio, boolean doBluetooth) {

        boolean localAudioAcquired = false;
        boolean localBluetoothAcquired = false;

        if (doAudio) {
            // Audio is always attempted first, each acquisition waiting up to timeoutInSeconds.
            localAudioAcquired = acquireAudio(tag, timeoutInSeconds);
        }

        if (doBluetooth) {
            localBluetoothAcquired = acquireBluetooth(tag, timeoutInSeconds);
            /*
             * If you failed to get bluetooth, then release audio
             */
            if (!localBluetoothAcquired && localAudioAcquired) {
                // Rolls back a partial grab: if audio was taken but Bluetooth timed out, audio is
                // released and the call returns false.
                releaseAudio();
            }
            /*
             * If you failed to get audio, then release bluetooth
             */
            if (doAudio && !localAudioAcquired && localBluetoothAcquired) {
                releaseBluetooth();
            }
        }
        // True only when every requested reader is held; asking for neither returns true.
        return (!doAudio || localAudioAcquired) && (!doBluetooth || localBluetoothAcquired);
    }

    private boolean acquireAudio(String tag, int timeoutInSeconds) {
        try {
            if (!audioAcquired) {
                commerceLogger.debug(tag + " tries to acquire audio from " + audioSemaphore + " with " + audioSemaphore.availablePermits());
                // Waits up to the timeout for the single permit; any exception, such as
                // interruption while waiting, is turned into a false result by the catch below.
                audioAcquired = audioSemaphore.tryAcquire(1, timeoutInSeconds, TimeUnit.SECONDS);
            } else {
                commerceLogger.debug("audio already acquired");
            }
            return audioAcquired;
        } catch (Exception exception) {
            return false;
        }
    }

    private boolean acquireBluetooth(String tag, int timeoutInSeconds) {
        try {
            if (!bluetoothAcquired) {
                commerceLogger.debug(tag + " tries to acquire bluetooth from " + bluetoothSemaphore + " with " + bluetoothSemaphore.availablePermits());
                bluetoothAcquired = bluetoothSemaphore.tryAcquire(1, timeoutInSeconds, TimeUnit.SECONDS);
            } else {
                commerceLogger.debug("bluetooth already acquired");
            }
            return bluetoothAcquired;
        } catch (Exception exception) {
            return false;
        }
    }

    public void release(boolean doAudio, boolean doBluetooth) {
        if (doAudio) {
            releaseAudio();
        }

        if (doBluetooth) {
            releaseBluetooth();
        }
    }

    private void releaseAudio() {
        // Releases only when this instance holds the flag and no permit is free, so repeated
        // release calls cannot push the permit count above one.
        if (audioAcquired && audioSemaphore.availablePermits() == 0) {
            audioAcquired = false;
            commerceLogger.debug("releasing audio");
            audioSemaphore.release();
        }
    }

    private void releaseBluetooth() {
        if (bluetoothAcquired && bluetoothSemaphore.availablePermits() == 0) {
            bluetoothAcquired = false;
            commerceLogger.debug("releasing bluetooth");
            bluetoothSemaphore.release();
        }
    }

}
