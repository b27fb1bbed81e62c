/*
 * Bridges network status into native code: initialize runs the native setup once, and the two
 * connection methods forward true or false to the native status update. Failures from the native
 * calls are logged with the TAG prefix and never rethrown, so callers never see an exception.
 * shutdown does nothing.
 */
package com.fenterio.commerce.saf;

import org.slf4j.LoggerFactory;

public class JavaNetworkChecker implements NetworkChecker {
    /**
     * Prefix put in front of every log message from this class.
     */
    private final String TAG = "JavaNetworkChecker: ";

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(JavaNetworkChecker.class);

    @Override
    public void initialize() {
        try {
            initialize_();
            logger.info(TAG + "Initialized successfully.");
        } catch (Exception e) {
            logger.error(TAG + "Failed to initialize.", e);
        }
    }

    @Override
    public void shutdown() {
    }

    public void onConnectionAvailable() {
        try {
            updateNetworkStatus_(true);
            logger.info(TAG + "Network connection available.");
        } catch (Exception e) {
            logger.error(TAG + "Error updating network status to available.", e);
        }
    }

    public void onConnectionLost() {
        try {
            updateNetworkStatus_(false);
            logger.info(TAG + "Network connection lost.");
        } catch (Exception e) {
            logger.error(TAG + "Error updating network status to lost.", e);
        }
    }

    private native void initialize_();

    private native void updateNetworkStatus_(boolean isAvailable);
}
