package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a alphanumeric input operation starts on the terminal or fails.
 */
public interface IngenicoAlphaNumericInputOperationListener {

    /**
     * The alphanumeric input request was sent to the terminal.
     */
    void onAlphaNumericInputStarted();

    /**
     * The alphanumeric input request could not be sent, or the terminal reported an error.
     */
    void onAlphaNumericInputFailure(IngenicoRbaWrapperError error);
}
