package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a payment type selection operation starts on the terminal or fails.
 */
public interface IngenicoPaymentTypeSelectionOperationListener {

    /**
     * The payment type selection request was sent to the terminal.
     */
    void onPaymentTypeSelectionStarted();

    /**
     * The payment type selection request could not be sent, or the terminal reported an error.
     */
    void onPaymentTypeSelectionFailure(IngenicoRbaWrapperError error);
}
