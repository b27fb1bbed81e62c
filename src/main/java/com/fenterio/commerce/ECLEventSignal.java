package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets one thread wait, up to a timeout, until another signals that a task has completed.
 */
public class ECLEventSignal {

    private final CommerceLogger logger;
    private final String name;
    private final CountDownLatch completed = new CountDownLatch(1);

    public ECLEventSignal(CommerceLogger logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    public void signalCompletion() {
        logger.debug(name + " signaled completion");
        completed.countDown();
    }

    /**
     * @return true if the completion was signaled, false on timeout or interrupt
     */
    public boolean waitForTaskToComplete(int timeoutMs) {
        try {
            if (completed.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return true;
            }
            logger.warn(name + " timed out after " + timeoutMs + " ms");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.warn(name + " interrupted while waiting");
        }
        return false;
    }
}
