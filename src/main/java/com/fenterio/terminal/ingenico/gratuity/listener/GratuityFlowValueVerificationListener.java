package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Receives the outcome of the gratuity flow value verification step.
 */
public interface GratuityFlowValueVerificationListener extends TransactionFlowListener {

    /**
     * The cardholder answered the gratuity value verification.
     */
    void onGratuityValueVerificationAvailable(IngenicoGratuityValueVerificationResponse response);

    /**
     * The gratuity value verification failed or was cancelled on the terminal.
     */
    void onGratuityValueVerificationFailure(IngenicoRbaWrapperError error);
}
