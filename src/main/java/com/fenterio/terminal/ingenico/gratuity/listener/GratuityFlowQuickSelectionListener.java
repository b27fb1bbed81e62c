package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Receives the outcome of the gratuity flow quick value selection step.
 */
public interface GratuityFlowQuickSelectionListener extends TransactionFlowListener {

    /**
     * The cardholder answered the gratuity quick value selection.
     */
    void onGratuityQuickSelectionAvailable(IngenicoGratuityQuickValueSelectionResponse response);

    /**
     * The gratuity quick value selection failed or was cancelled on the terminal.
     */
    void onGratuityQuickSelectionFailure(IngenicoRbaWrapperError error);

    /**
     * The cardholder asked to change the language.
     */
    void onLanguageChangeRequested();
}
