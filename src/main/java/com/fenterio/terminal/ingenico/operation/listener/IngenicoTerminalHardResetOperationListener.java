package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a terminal hard reset operation starts on the terminal or fails.
 */
public interface IngenicoTerminalHardResetOperationListener {

    /**
     * The terminal hard reset request was sent to the terminal.
     */
    void onTerminalHardResetStarted();

    /**
     * The terminal hard reset request could not be sent, or the terminal reported an error.
     */
    void onTerminalHardResetFailure(IngenicoRbaWrapperError error);
}
