/*
 * Extra prompt that asks the cardholder for a ZIP code on the card reader as an AVS entry and
 * passes it to a ResultHandler. displayPromptOnCardReader starts the entry and keeps the
 * operation. The answer arrives as an M21 numeric or M27 alpha callback and is routed through
 * RbaCallbackMessageHandlerUtil to a listener built for each message. A non-blank answer goes to
 * the handler before status and finish are reported; a blank one starts the entry again.
 * setListener must come first, since both the display and the result paths report through it.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.RbaCallbackMessageHandlerUtil;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipCodePrompt implements AdditionalPrompt {

    private static final Logger logger = LoggerFactory.getLogger(ZipCodePrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ZipCodePrompt.class.getName());

    private final ResultHandler resultHandler;

    private AdditionalPromptListener listener;

    /**
     * Kept from the last display call so a blank answer can start a new entry with the same
     * operation; null until display runs.
     */
    private IngenicoOperation operation;

    public ZipCodePrompt(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void setListener(AdditionalPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean allowsTransactionToProceedIfUnsupportedForDevice() {
        // The transaction may go on when the device lacks this prompt; display reports that case
        // as UnsupportedFeature.
        return true;
    }

    @Override
    public void displayPromptOnCardReader(IngenicoOperation operation) {

        this.operation = operation;

        // Asks only for the CARDHOLDER_ZIP AVS field.
        ERROR_ID result = operation.startAvsEntry(ECLAVSField.CARDHOLDER_ZIP);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] ZipCodePrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.ZIP_CODE_ENTRY_PROMPTED);
        }
        else if (result == ERROR_ID.RESULT_ERROR_UNSUPPORTED) {
            commerceLogger.debug("[INGENICO] ZipCodePrompt - not prompting; unsupported for device");
            // Unsupported is reported as UnsupportedFeature instead of going through the error
            // mapper, which keeps it apart from real failures.
            listener.onPromptError(IngenicoRbaWrapperError.GeneralError.UnsupportedFeature);
        }
        else {
            // Any other result code is converted by IngenicoRbaErrorMapper before it is logged and
            // reported.
            IngenicoRbaWrapperError errorToSend = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);

            commerceLogger.error("[INGENICO] ZipCodePrompt - error prompting: {}", errorToSend);

            listener.onPromptError(errorToSend);
        }
    }

    @Override
    public void handleRbaCallbackMessage(MESSAGE_ID messageId) {
        // M21 and M27 share the same handling, so the ZIP is accepted as either numeric or
        // alphanumeric input.
        if (messageId == MESSAGE_ID.M21_NUMERIC_INPUT) {
            RbaCallbackMessageHandlerUtil.dispatchM21Result(buildListener());
        }
        else if (messageId == MESSAGE_ID.M27_ALPHA_INPUT) {
            RbaCallbackMessageHandlerUtil.dispatchM27Result(buildListener());
        }
        else if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            // form entry messages are ignored
        }
        else {
            // Any message other than M21, M27 or M24 ends the prompt with an InvalidPrompt error.
            listener.onPromptError(IngenicoRbaWrapperError.ShowFormError.InvalidPrompt);
        }
    }

    /**
     * A new anonymous listener is built for each message. It reads the outer fields, so it uses
     * the listener and operation current at that time.
     */
    private RbaCallbackMessageHandlerUtil.M21OrM27MessageHandlerListener buildListener() {

        return new RbaCallbackMessageHandlerUtil.M21OrM27MessageHandlerListener() {

            @Override
            public void resultAvailable(String alphaNumericInput) {

                if (!ECLStringUtil.isNullOrEmpty(alphaNumericInput, true)) {
                    commerceLogger.debug("[INGENICO] ZipCodePrompt - ZIP code received from card reader");

                    // The handler gets the ZIP before status and finish are reported, so the value
                    // is already stored when the listener learns the prompt is done.
                    resultHandler.zipCodeReceived(alphaNumericInput);

                    listener.onPromptStatus(IngenicoRbaWrapperStatus.ZIP_CODE_ENTERED);
                    listener.onPromptFinished();
                }
                else { // received blank input from RBA
                    // Each blank answer starts a new entry with the saved operation, and the
                    // listener is not told.
                    commerceLogger.debug("[INGENICO] ZipCodePrompt - empty ZIP code received; re-prompting");

                    // re-prompt for ZIP
                    displayPromptOnCardReader(operation);
                }
            }

            @Override
            public void canceled() {
                // A cancel on the device ends the prompt with CancelledOnDevice.
                listener.onPromptError(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
            }

            @Override
            public void failed() {
                commerceLogger.error("[INGENICO] ZipCodePrompt - error prompting");
                listener.onPromptError(IngenicoRbaWrapperError.ShowFormError.InvalidPrompt);
            }

        };
    }

    public interface ResultHandler {
        void zipCodeReceived(String zip);
    }

}
