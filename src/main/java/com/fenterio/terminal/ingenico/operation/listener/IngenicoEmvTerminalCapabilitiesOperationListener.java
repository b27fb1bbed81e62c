package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV terminal capabilities operation starts on the terminal or fails.
 */
public interface IngenicoEmvTerminalCapabilitiesOperationListener {

    /**
     * The EMV terminal capabilities request was sent to the terminal.
     */
    void onEmvTerminalCapabilitiesStarted();

    /**
     * The EMV terminal capabilities request could not be sent, or the terminal reported an error.
     */
    void onEmvTerminalCapabilitiesFailure(IngenicoRbaWrapperError error);
}
