package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when the gratuity value verification prompt starts on the terminal or fails.
 */
public interface IngenicoGratuityValueVerificationOperationListener {

    /**
     * The gratuity value verification request was sent to the terminal.
     */
    void onGratuityValueVerificationStarted();

    /**
     * The gratuity value verification request could not be sent, or the terminal reported an error.
     */
    void onGratuityValueVerificationFailure(IngenicoRbaWrapperError error);
}
