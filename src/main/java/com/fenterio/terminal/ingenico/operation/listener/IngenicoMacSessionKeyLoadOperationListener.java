package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified about loading the MAC session key into the terminal.
 */
public interface IngenicoMacSessionKeyLoadOperationListener {

    /**
     * The MAC session key load request was sent to the terminal.
     */
    void onMacSessionKeyLoadStarted();

    /**
     * The terminal accepted the MAC session key.
     */
    void onMacSessionKeyLoadSuccess();

    /**
     * The MAC session key load request could not be sent, or the terminal reported an error.
     */
    void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error);
}
