package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV authorization response operation starts on the terminal or fails.
 */
public interface IngenicoEmvAuthResponseOperationListener {

    /**
     * The EMV authorization response request was sent to the terminal.
     */
    void onEmvAuthResponseStarted();

    /**
     * The EMV authorization response request could not be sent, or the terminal reported an error.
     */
    void onEmvAuthResponseFailure(IngenicoRbaWrapperError error);
}
