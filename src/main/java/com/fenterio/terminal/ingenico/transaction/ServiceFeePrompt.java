/*
 * Asks the cardholder to confirm an extra service charge on the card reader and reports the answer
 * through an AdditionalPromptListener. displayPromptOnCardReader starts the confirmation from the
 * lookup outcome and reports either a started status or a mapped error. The later M24 form entry
 * result then decides whether the prompt finishes, counts as cancelled or fails. setListener must
 * run before the prompt is displayed, since both paths dereference the listener.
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

public class ServiceFeePrompt implements AdditionalPrompt {

    private final static Logger log = LoggerFactory.getLogger(ServiceFeePrompt.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(log, ServiceFeePrompt.class.getName());

    private AdditionalPromptListener listener;
    private final IngenicoCardEligibilityLookupOutcome lookupOutcome;

    public ServiceFeePrompt(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
        lookupOutcome = cardEligibilityLookupOutcome;
    }

    @Override
    public void setListener(AdditionalPromptListener listener) {
        this.listener = listener;
    }

    /**
     * Returning false means the prompting state does not skip this prompt on an
     * unsupported-feature error, so that error ends in a flow failure.
     */
    @Override
    public boolean allowsTransactionToProceedIfUnsupportedForDevice() {
        return false;
    }

    @Override
    public void displayPromptOnCardReader(IngenicoOperation operation) {
        ERROR_ID result = operation.startExtraChargeConfirmation(lookupOutcome.getExtraChargeLookupOutcome());
        // Only RESULT_SUCCESS counts as displayed; any other result is converted to a wrapper
        // error and reported through onPromptError.
        if (result == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] ServiceFeePrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.SERVICE_FEE_CONFIRMATION_STARTED);
        } else {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
            commerceLogger.error("[INGENICO] ServiceFeePrompt - error prompting: {}", error);
            listener.onPromptError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
        }

    }

    @Override
    public void handleRbaCallbackMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            RbaCallbackMessageHandlerUtil.BasicFormEntryResult result = RbaCallbackMessageHandlerUtil.readBasicFormResult();
            // Only YES finishes the prompt, after a SERVICE_FEE_CONFIRMATION_ACCEPTED status. NO
            // and CANCELED are treated alike as a cancel on the device, which the prompting state
            // sends down its cancel path.
            switch (result) {
                case YES:
                    listener.onPromptStatus(IngenicoRbaWrapperStatus.SERVICE_FEE_CONFIRMATION_ACCEPTED);
                    listener.onPromptFinished();
                    break;
                case ERROR:
                    listener.onPromptError(IngenicoRbaWrapperError.ShowFormError.InvalidPrompt);
                    break;
                case CANCELED:
                case NO:
                    listener.onPromptError(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
                    break;
                case TIMEOUT:
                    listener.onPromptError(IngenicoRbaWrapperError.ShowFormError.Timeout);
                    break;
                // NO_FEEDBACK notifies nothing, so the prompt stays current until a later M24
                // result arrives.
                case NO_FEEDBACK:
                    commerceLogger.debug("[INGENICO] ServiceFeePrompt - silently eat 24.0 response");
                    break;
                default:
                    break;
            }
        } else {
            commerceLogger.debug("[INGENICO] ServiceFeePrompt.handleRbaCallbackMessage - ignoring unexpected message of type {}", messageId);
        }

    }
}
