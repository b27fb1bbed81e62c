package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a account type selection operation starts on the terminal or fails.
 */
public interface IngenicoAccountTypeSelectionOperationListener {

    /**
     * The account type selection request was sent to the terminal.
     */
    void onAccountTypeSelectionStarted();

    /**
     * The account type selection request could not be sent, or the terminal reported an error.
     */
    void onAccountTypeSelectionFailure(IngenicoRbaWrapperError error);
}
