package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a EMV tag data operation starts on the terminal or fails.
 */
public interface IngenicoSetEmvTagDataOperationListener {

    /**
     * The EMV tag data request was sent to the terminal.
     */
    void onSetEmvTagDataStarted();

    /**
     * The EMV tag data request could not be sent, or the terminal reported an error.
     */
    void onSetEmvTagDataFailure(IngenicoRbaWrapperError error);
}
