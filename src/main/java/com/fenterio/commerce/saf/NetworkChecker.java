package com.fenterio.commerce.saf;

/**
 * Lifecycle for a network status source: initialize to start it and shutdown to stop it.
 */
public interface NetworkChecker {
    void initialize();
    void shutdown();
}
