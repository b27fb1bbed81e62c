package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a PIN entry operation starts on the terminal or fails.
 */
public interface IngenicoPinEntryOperationListener {

    /**
     * The PIN entry request was sent to the terminal.
     */
    void onPinEntryStarted();

    /**
     * The PIN entry request could not be sent, or the terminal reported an error.
     */
    void onPinEntryFailure(IngenicoRbaWrapperError error);
}
