package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when the gratuity quick value selection prompt starts on the terminal or fails.
 */
public interface IngenicoGratuityQuickValueSelectionOperationListener {

    /**
     * The gratuity quick value selection request was sent to the terminal.
     */
    void onGratuityQuickValueSelectionStarted();

    /**
     * The gratuity quick value selection request could not be sent, or the terminal reported an error.
     */
    void onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError error);
}
