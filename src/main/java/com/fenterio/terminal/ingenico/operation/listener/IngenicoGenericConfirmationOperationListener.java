package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a generic confirmation operation starts on the terminal or fails.
 */
public interface IngenicoGenericConfirmationOperationListener {

    /**
     * The generic confirmation request was sent to the terminal.
     */
    void onGenericConfirmationStarted();

    /**
     * The generic confirmation request could not be sent, or the terminal reported an error.
     */
    void onGenericConfirmationFailure(IngenicoRbaWrapperError error);
}
