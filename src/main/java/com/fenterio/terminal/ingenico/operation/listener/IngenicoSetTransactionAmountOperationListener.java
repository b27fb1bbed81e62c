package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a transaction amount operation starts on the terminal or fails.
 */
public interface IngenicoSetTransactionAmountOperationListener {

    /**
     * The transaction amount request was sent to the terminal.
     */
    void onSetTransactionAmountStarted();

    /**
     * The transaction amount request could not be sent, or the terminal reported an error.
     */
    void onSetTransactionAmountFailure(IngenicoRbaWrapperError error);
}
