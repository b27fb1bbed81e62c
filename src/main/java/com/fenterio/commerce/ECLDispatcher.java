package com.fenterio.commerce;

/**
 * Queue on which the SDK runs its work and delivers its callbacks. The platform factory supplies
 * the implementation (see CommerceFactory.getDispatcher); posted runnables run in the order they
 * were posted.
 */
public interface ECLDispatcher {

    void postRunnable(Runnable runnable);

    /**
     * The delay is in milliseconds.
     */
    void postRunnableDelayed(Runnable runnable, long delayInMilliseconds);

    /**
     * Removes a runnable that was posted and has not run yet.
     */
    void cancelRunnable(Runnable runnable);

    /**
     * Drops the work still queued and releases the queue.
     */
    void cleanup();

    /**
     * Makes the queue usable again after cleanup.
     */
    void restart();
}
