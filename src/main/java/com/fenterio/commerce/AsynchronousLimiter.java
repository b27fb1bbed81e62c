/*
 * Runs a blocking Limiter acquire on a background thread and reports the result to a Listener,
 * keeping at most one acquire in flight; release and abandon pass on the audio and Bluetooth flags
 * fixed at construction.
 */
package com.fenterio.commerce;

class AsynchronousLimiter {
    private final Limiter limiter;
    private volatile Thread thread;
    private final boolean audioEnabled;
    private final boolean bluetoothEnabled;

    public AsynchronousLimiter(boolean doAudio, boolean doBluetooth) {

        audioEnabled = doAudio;
        bluetoothEnabled = doBluetooth;

        limiter = new Limiter();
    }

    public interface Listener {
        void acquired();

        void notAcquired();
    }

    public synchronized void acquire(final String tag, final Listener listener, final int timeoutInSeconds) {
        // A second acquire while a worker is still running fails at once on the caller's thread
        // rather than waiting its turn.
        if (thread == null) {
            thread = new Thread(() -> {
                boolean acquired = limiter.acquire(tag, timeoutInSeconds, audioEnabled, bluetoothEnabled);
                // Cleared before the callback, which runs on the worker thread, so the listener
                // may call acquire again from inside it.
                thread = null;
                if (acquired) {
                    listener.acquired();
                } else {
                    listener.notAcquired();
                }
            });
            thread.start();
        } else {
            listener.notAcquired();
        }
    }

    public synchronized void release() {
        limiter.release(audioEnabled, bluetoothEnabled);
    }

    public synchronized void abandon() {
        // Copied to a local so the check and the interrupt see the same thread; the limiter is
        // released whether or not a worker exists.
        Thread worker = thread;
        if(worker != null) {
            worker.interrupt();
        }
        limiter.release(audioEnabled, bluetoothEnabled);
    }
}
