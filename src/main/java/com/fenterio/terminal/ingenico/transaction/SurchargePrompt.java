/*
 * Shows a yes/no surcharge confirmation on the card reader for the lookup's extra charge outcome
 * and routes the cardholder's answer. Yes lets the prompt finish. No reports a change-card status
 * and asks the RestartCardReadListener to restart card reading instead of finishing. Cancel,
 * timeout and error are reported to the listener as prompt errors. setListener must run before
 * display or callback handling, since both use the listener without a null check.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.RbaCallbackMessageHandlerUtil;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The prompt that will be shown to the user on the device to accept the
 * surcharge or ask the user to use another card. The prompt is a Yes/No dialog
 * with the text specified by the lookup.
 */
public class SurchargePrompt implements AdditionalPrompt {
    private static final Logger logger = LoggerFactory.getLogger(SurchargePrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SurchargePrompt.class.getName());

    private final IngenicoCardEligibilityLookupOutcome lookupOutcome;
    /**
     * Called only when the cardholder declines the surcharge, in place of finishing the prompt.
     */
    private final SurchargePrompt.RestartCardReadListener restartCardReadListener;

    private AdditionalPromptListener listener;

    public SurchargePrompt(final IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome, final RestartCardReadListener restartCardReadListener) {
        this.lookupOutcome = cardEligibilityLookupOutcome;
        this.restartCardReadListener = restartCardReadListener;
    }

    @Override
    public void setListener(final AdditionalPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean allowsTransactionToProceedIfUnsupportedForDevice() {
        // Returning false means the transaction flow stops if the device cannot show this prompt.
        return false;
    }

    @Override
    public void displayPromptOnCardReader(final IngenicoOperation operation) {
        // This only starts the prompt; the answer arrives later as an M24 form-entry callback. A
        // failure code is converted to a wrapper error and reported as a prompt error, and no
        // answer is expected.
        final ERROR_ID result = operation.startExtraChargeConfirmation(lookupOutcome.getExtraChargeLookupOutcome());
        if (result == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] SurchargePrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.SURCHARGE_CONFIRMATION_STARTED);
        } else {
            final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
            commerceLogger.error("[INGENICO] SurchargePrompt - error prompting: {}", error);
            listener.onPromptError(error);
        }
    }

    @Override
    public void handleRbaCallbackMessage(final MESSAGE_ID messageID) {
        // Only form-entry messages are treated as answers; any other message is logged and
        // ignored.
        if (messageID == MESSAGE_ID.M24_FORM_ENTRY) {
            final RbaCallbackMessageHandlerUtil.BasicFormEntryResult result = RbaCallbackMessageHandlerUtil.readBasicFormResult();
            switch (result) {
                case YES:
                    listener.onPromptStatus(IngenicoRbaWrapperStatus.SURCHARGE_CONFIRMATION_ACCEPTED);
                    listener.onPromptFinished();
                    break;
                // Declining calls neither onPromptFinished nor onPromptError. The prompt listener
                // sees only the CHANGE_CARD status, and what happens next is up to the restart
                // listener.
                case NO:
                    listener.onPromptStatus(IngenicoRbaWrapperStatus.SURCHARGE_CONFIRMATION_CHANGE_CARD);
                    restartCardReadListener.onRestartCardReadNeeded();
                    break;
                // Cancel, timeout and error each map to a different wrapper error, and the restart
                // listener is not called.
                case CANCELED:
                    listener.onPromptError(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
                    break;
                case TIMEOUT:
                    listener.onPromptError(IngenicoRbaWrapperError.ShowFormError.Timeout);
                    break;
                case ERROR:
                    listener.onPromptError(IngenicoRbaWrapperError.ShowFormError.InvalidPrompt);
                    break;
            }
        } else {
            commerceLogger.debug("[INGENICO] SurchargePrompt.handleRbaCallbackMessage - ignoring unexpected message of type {}", messageID);
        }
    }

    /**
     * Classes that implement this interface will receive callbacks from calls
     * to the SurchargePrompt only when the user doesn't accept the surcharge.
     */
    public interface RestartCardReadListener {
        void onRestartCardReadNeeded();
    }
}
