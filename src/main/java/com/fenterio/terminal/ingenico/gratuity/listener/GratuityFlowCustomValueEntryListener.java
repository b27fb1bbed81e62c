package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Receives the outcome of the gratuity flow custom value entry step.
 */
public interface GratuityFlowCustomValueEntryListener extends TransactionFlowListener {

    /**
     * The cardholder answered the gratuity custom value entry.
     */
    void onGratuityCustomValueEntryAvailable(IngenicoGratuityCustomValueEntryResponse response);

    /**
     * The gratuity custom value entry failed or was cancelled on the terminal.
     */
    void onGratuityCustomValueEntryFailure(IngenicoRbaWrapperError error);
}
