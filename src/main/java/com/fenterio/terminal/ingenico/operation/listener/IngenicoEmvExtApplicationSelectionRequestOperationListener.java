package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV external application selection request operation starts on the terminal or fails.
 */
public interface IngenicoEmvExtApplicationSelectionRequestOperationListener {

    /**
     * The EMV external application selection request request was sent to the terminal.
     */
    void onEmvExtApplicationSelectionRequestStarted();

    /**
     * The EMV external application selection request request could not be sent, or the terminal reported an error.
     */
    void onEmvExtApplicationSelectionRequestFailure(IngenicoRbaWrapperError error);
}
