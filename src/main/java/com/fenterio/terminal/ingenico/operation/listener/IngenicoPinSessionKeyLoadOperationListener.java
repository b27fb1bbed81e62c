package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified about loading the PIN session key into the terminal.
 */
public interface IngenicoPinSessionKeyLoadOperationListener {

    /**
     * The PIN session key load request was sent to the terminal.
     */
    void onPinSessionKeyLoadStarted();

    /**
     * The terminal accepted the PIN session key.
     */
    void onPinSessionKeyLoadSuccess();

    /**
     * The PIN session key load request could not be sent, or the terminal reported an error.
     */
    void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error);
}
