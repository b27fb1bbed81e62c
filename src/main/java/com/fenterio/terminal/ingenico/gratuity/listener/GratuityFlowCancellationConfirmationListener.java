package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Receives the outcome of the gratuity flow cancellation confirmation step.
 */
public interface GratuityFlowCancellationConfirmationListener extends TransactionFlowListener {

    /**
     * The cardholder answered the gratuity cancellation confirmation.
     */
    void onGratuityCancellationConfirmationAvailable(IngenicoGratuityCancellationConfirmationResponse response);

    /**
     * The gratuity cancellation confirmation failed or was cancelled on the terminal.
     */
    void onGratuityCancellationConfirmationFailure(IngenicoRbaWrapperError error);
}
