package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a card read operation starts on the terminal or fails.
 */
public interface IngenicoCardReadOperationListener {

    /**
     * The card read request was sent to the terminal.
     */
    void onCardReadStarted();

    /**
     * The card read request could not be sent, or the terminal reported an error.
     */
    void onCardReadFailure(IngenicoRbaWrapperError error);
}
