package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a signature capture operation starts on the terminal or fails.
 */
public interface IngenicoSignatureCaptureOperationListener {

    /**
     * The signature capture request was sent to the terminal.
     */
    void onSignatureCaptureStarted();

    /**
     * The signature capture request could not be sent, or the terminal reported an error.
     */
    void onSignatureCaptureFailure(IngenicoRbaWrapperError error);
}
