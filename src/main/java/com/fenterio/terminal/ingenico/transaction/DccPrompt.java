/*
 * Shows a yes/no DCC confirmation on the card reader for a card eligibility lookup outcome, then
 * turns the cardholder's answer into a DCC decision. setListener must run before anything else,
 * since both display and callback handling use the listener without a null check.
 * displayPromptOnCardReader must run before any callback, because it stores the operation that the
 * form-entry handling uses. A yes or no reaches the ResultHandler before the listener hears the
 * status and that the prompt finished. Cancel, timeout and error reach the listener only as prompt
 * errors, with no decision.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLDccDecision;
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
 * The prompt that will be shown to the user on the device to accept or reject a
 * DCC lookup result. The prompt is a Yes/No dialog with the text specified by
 * the lookup
 */
public class DccPrompt implements AdditionalPrompt {
    private static final Logger logger = LoggerFactory.getLogger(DccPrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DccPrompt.class.getName());

    private final IngenicoCardEligibilityLookupOutcome lookupOutcome;
    private final ResultHandler resultHandler;

    /**
     * Set by setListener and required to be non-null before display or callback handling.
     */
    private AdditionalPromptListener listener;
    /**
     * Captured during display so that the later form-entry callback can reset card reader encoding
     * on the same operation.
     */
    private IngenicoOperation operation;

    public DccPrompt(final IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome, final ResultHandler resultHandler) {
        this.lookupOutcome = cardEligibilityLookupOutcome;
        this.resultHandler = resultHandler;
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
        this.operation = operation;

        // This only starts the prompt; the cardholder's answer arrives later as an M24 form-entry
        // callback. If starting fails, the RBA error is converted to a wrapper error and reported,
        // and no answer is expected.
        final ERROR_ID result = operation.startDccConfirmation(lookupOutcome.getDccLookupOutcome());
        if (result == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] DccPrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.DCC_CONFIRMATION_STARTED);
        } else {
            final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
            commerceLogger.error("[INGENICO] DccPrompt - error prompting: {}", error);
            listener.onPromptError(error);
        }
    }

    @Override
    public void handleRbaCallbackMessage(final MESSAGE_ID messageID) {
        // Only form-entry messages are treated as answers; any other message is logged and
        // dropped.
        if (messageID == MESSAGE_ID.M24_FORM_ENTRY) {
            // The reset happens before the form result is read. It uses the operation stored by
            // displayPromptOnCardReader, so a form entry arriving before display would find no
            // operation.
            operation.resetCardReaderEncoding();

            final RbaCallbackMessageHandlerUtil.BasicFormEntryResult result = RbaCallbackMessageHandlerUtil.readBasicFormResult();
            switch (result) {
                // The decision is recorded with the result handler before onPromptFinished, so
                // whatever reacts to the prompt finishing already has ACCEPT or REJECT.
                case YES:
                    resultHandler.dccDecisionReceived(ECLDccDecision.ACCEPT);
                    listener.onPromptStatus(IngenicoRbaWrapperStatus.DCC_CONFIRMATION_ACCEPTED);
                    listener.onPromptFinished();
                    break;
                case NO:
                    resultHandler.dccDecisionReceived(ECLDccDecision.REJECT);
                    listener.onPromptStatus(IngenicoRbaWrapperStatus.DCC_CONFIRMATION_REJECTED);
                    listener.onPromptFinished();
                    break;
                // Cancel, timeout and error each map to a different wrapper error; no DCC decision
                // is sent and onPromptFinished is not called.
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
            commerceLogger.debug("[INGENICO] DccPrompt.handleRbaCallbackMessage - ignoring unexpected message of type {}", messageID);
        }
    }

    /**
     * Classes that implement this interface will receive callbacks from calls
     * to the DccPrompt when the user accepts or rejects the DCC terms and
     * conditions.
     */
    public interface ResultHandler {
        /**
         * Receives ACCEPT for a Yes answer and REJECT for a No answer.
         */
        void dccDecisionReceived(final ECLDccDecision decision);
    }
}
