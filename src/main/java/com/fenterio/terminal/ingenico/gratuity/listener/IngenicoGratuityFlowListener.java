package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Receives the progress and the outcome of the gratuity flow.
 */
public interface IngenicoGratuityFlowListener {

    /**
     * A status came from the gratuity flow.
     */
    void onStatusUpdate(IngenicoRbaWrapperStatus status);

    /**
     * The cardholder asked to change the language during the gratuity flow.
     */
    void onChangeLanguageRequested();

    /**
     * The gratuity flow finished with the cardholder's gratuity.
     */
    void onGratuityFlowCompleted(IngenicoGratuityEntryResponse gratuityEntryResponse);

    /**
     * The gratuity flow failed.
     */
    void onGratuityFlowFailed(IngenicoRbaWrapperError error);

    /**
     * A gratuity flow start was ignored.
     */
    void onIgnoredGratuityFlowStart();

    /**
     * The end of an ignored gratuity flow.
     */
    void onIgnoredGratuityFlowEnd();
}
