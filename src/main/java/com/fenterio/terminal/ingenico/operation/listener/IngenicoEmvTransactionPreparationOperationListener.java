package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV transaction preparation operation starts on the terminal or fails.
 */
public interface IngenicoEmvTransactionPreparationOperationListener {

    /**
     * The EMV transaction preparation request was sent to the terminal.
     */
    void onEmvTransactionPreparationStarted();

    /**
     * The EMV transaction preparation request could not be sent, or the terminal reported an error.
     */
    void onEmvTransactionPreparationFailure(IngenicoRbaWrapperError error);
}
