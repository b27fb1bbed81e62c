package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException2;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.alnolix.rba_sdk.ERROR_ID;

/**
 * Calculates a MAC value on the terminal (M80) for the PIN encryption method in use.
 */
interface MacKeyCalculator {

    /**
     * Sends the MAC calculation request.
     *
     * @throws IngenicoRbaWrapperException2 if the request cannot be built, e.g. no session key
     */
    ERROR_ID calculateMacValue(IngenicoMacValueCalculationRequest request, IngenicoRbaWrapper theWrapper, CommerceLogger logger)
            throws IngenicoRbaWrapperException2;

    /**
     * Reads the MAC value from the terminal's answer to the last calculation.
     */
    IngenicoMacValueCalculationResponse getMacValueResponse();
}
