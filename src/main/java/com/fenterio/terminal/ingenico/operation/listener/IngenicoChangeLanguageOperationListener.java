package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified when a language change operation starts on the terminal or fails.
 */
public interface IngenicoChangeLanguageOperationListener {

    /**
     * The language change request was sent to the terminal.
     */
    void onChangeLanguageStarted();

    /**
     * The language change request could not be sent, or the terminal reported an error.
     */
    void onChangeLanguageFailure(IngenicoRbaWrapperError error);
}
