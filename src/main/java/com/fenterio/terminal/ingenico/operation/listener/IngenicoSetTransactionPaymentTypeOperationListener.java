package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a transaction payment type operation starts on the terminal or fails.
 */
public interface IngenicoSetTransactionPaymentTypeOperationListener {

    /**
     * The transaction payment type request was sent to the terminal.
     */
    void onSetTransactionPaymentTypeStarted();

    /**
     * The transaction payment type request could not be sent, or the terminal reported an error.
     */
    void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError error);
}
