package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV external application selection response operation starts on the terminal or fails.
 */
public interface IngenicoEmvExtApplicationSelectionResponseOperationListener {

    /**
     * The EMV external application selection response request was sent to the terminal.
     */
    void onEmvExtApplicationSelectionResponseStarted();

    /**
     * The EMV external application selection response request could not be sent, or the terminal reported an error.
     */
    void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError error);
}
