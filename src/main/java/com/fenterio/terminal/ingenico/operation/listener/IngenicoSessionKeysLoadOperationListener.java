package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified about loading the MAC and then the PIN session key into the terminal.
 */
public interface IngenicoSessionKeysLoadOperationListener {

    /**
     * The MAC session key load request was sent to the terminal.
     */
    void onMacSessionKeyLoadStarted();

    /**
     * The terminal accepted the MAC session key.
     */
    void onMacSessionKeyLoadSuccess();

    /**
     * The PIN session key load request was sent to the terminal.
     */
    void onPinSessionKeyLoadStarted();

    /**
     * The terminal accepted the PIN session key.
     */
    void onPinSessionKeyLoadSuccess();

    /**
     * The session keys load request was sent to the terminal.
     */
    void onSessionKeysLoadStarted();

    /**
     * Both session keys were loaded.
     */
    void onSessionKeysLoadSuccess();

    /**
     * The session keys load request could not be sent, or the terminal reported an error.
     */
    void onSessionKeysLoadFailure(IngenicoRbaWrapperError error);
}
