package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV transaction initiation operation starts on the terminal or fails.
 */
public interface IngenicoEmvInitOperationListener {

    /**
     * The EMV transaction initiation request was sent to the terminal.
     */
    void onEmvInitStarted();

    /**
     * The EMV transaction initiation request could not be sent, or the terminal reported an error.
     */
    void onEmvInitFailure(IngenicoRbaWrapperError error);
}
