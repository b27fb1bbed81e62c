package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a terminal soft reset operation starts on the terminal or fails.
 */
public interface IngenicoTerminalSoftResetOperationListener {

    /**
     * The terminal soft reset request was sent to the terminal.
     */
    void onTerminalSoftResetStarted();

    /**
     * The terminal soft reset request could not be sent, or the terminal reported an error.
     */
    void onTerminalSoftResetFailure(IngenicoRbaWrapperError error);
}
