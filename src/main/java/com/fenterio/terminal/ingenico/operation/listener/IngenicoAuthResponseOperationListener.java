package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a authorization response operation starts on the terminal or fails.
 */
public interface IngenicoAuthResponseOperationListener {

    /**
     * The authorization response request was sent to the terminal.
     */
    void onAuthResponseStarted();

    /**
     * The authorization response request could not be sent, or the terminal reported an error.
     */
    void onAuthResponseFailure(IngenicoRbaWrapperError error);
}
