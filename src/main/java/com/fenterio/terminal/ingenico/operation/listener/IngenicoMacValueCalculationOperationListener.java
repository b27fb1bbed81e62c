package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Notified about a MAC value calculation on the terminal.
 */
public interface IngenicoMacValueCalculationOperationListener {

    /**
     * The MAC value calculation request was sent to the terminal.
     */
    void onMacValueCalculationStarted();

    /**
     * The terminal calculated the MAC value.
     */
    void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response);

    /**
     * The MAC value calculation request could not be sent, or the terminal reported an error.
     */
    void onMacValueCalculationFailure(IngenicoRbaWrapperError error);
}
