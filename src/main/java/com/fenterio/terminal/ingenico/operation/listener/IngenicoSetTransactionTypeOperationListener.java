package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a transaction type operation starts on the terminal or fails.
 */
public interface IngenicoSetTransactionTypeOperationListener {

    /**
     * The transaction type request was sent to the terminal.
     */
    void onSetTransactionTypeStarted();

    /**
     * The transaction type request could not be sent, or the terminal reported an error.
     */
    void onSetTransactionTypeFailure(IngenicoRbaWrapperError error);
}
