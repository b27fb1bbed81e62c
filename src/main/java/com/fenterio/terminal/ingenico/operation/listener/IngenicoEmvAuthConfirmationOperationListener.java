package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV authorization confirmation operation starts on the terminal or fails.
 */
public interface IngenicoEmvAuthConfirmationOperationListener {

    /**
     * The EMV authorization confirmation request was sent to the terminal.
     */
    void onEmvAuthConfirmationStarted();

    /**
     * The EMV authorization confirmation request could not be sent, or the terminal reported an error.
     */
    void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError error);
}
