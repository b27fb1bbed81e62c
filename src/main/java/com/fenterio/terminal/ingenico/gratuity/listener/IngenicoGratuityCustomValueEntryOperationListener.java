package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when the gratuity custom value entry prompt starts on the terminal or fails.
 */
public interface IngenicoGratuityCustomValueEntryOperationListener {

    /**
     * The gratuity custom value entry request was sent to the terminal.
     */
    void onGratuityCustomValueEntryStarted();

    /**
     * The gratuity custom value entry request could not be sent, or the terminal reported an error.
     */
    void onGratuityCustomValueEntryFailure(IngenicoRbaWrapperError error);
}
