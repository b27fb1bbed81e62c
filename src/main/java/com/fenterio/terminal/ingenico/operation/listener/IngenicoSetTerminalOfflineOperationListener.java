package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a terminal offline operation starts on the terminal or fails.
 */
public interface IngenicoSetTerminalOfflineOperationListener {

    /**
     * The terminal offline request was sent to the terminal.
     */
    void onSetTerminalOfflineStarted();

    /**
     * The terminal offline request could not be sent, or the terminal reported an error.
     */
    void onSetTerminalOfflineFailure(IngenicoRbaWrapperError error);
}
