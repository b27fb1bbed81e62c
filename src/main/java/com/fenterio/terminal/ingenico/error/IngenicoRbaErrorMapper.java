/*
 * Turns status codes from the RBA SDK and from each terminal operation (card read, show form,
 * numeric input, signature, PIN, EMV, MAC) into IngenicoRbaWrapperError values. Each static method
 * switches on one status enum and returns either null, meaning no error, or an error from a
 * matching category, with GeneralError as the usual fallback. The methods keep no state; only the
 * signature-cancel case reads from DisplayPromptResolver.instance. Callers such as the gratuity
 * steps check an exit status first, call the matching method when it is not a success, and pass
 * the result to a listener failure callback.
 */
package com.fenterio.terminal.ingenico.error;

import com.fenterio.terminal.ingenico.IngenicoAlphaNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoMacValueVerificationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.alnolix.rba_sdk.ERROR_ID;

public final class IngenicoRbaErrorMapper {

    /**
     * Returns null for RESULT_SUCCESS and an error for every other code. Apart from
     * convertEmvErrorCode, each method here switches straight on its argument, so a null argument
     * throws NullPointerException instead of mapping to an error.
     */
    public static IngenicoRbaWrapperError convertRbaErrorToWrapperError(ERROR_ID errorId) {
        // The starting value matters: the grouped cases below break without assigning, so they
        // return this GeneralError.
        IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;

        switch (errorId) {
            case RESULT_SUCCESS:
                // Null is the only "no error" result this method gives; callers treat a non-null
                // result as a failure.
                wrapperError = null;
                break;

            case RESULT_ERROR:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
                break;

            case RESULT_ERROR_NOT_INITIALIZED:
                wrapperError = IngenicoRbaWrapperError.ConfigurationError.RbaNotInitialized;
                break;

            case RESULT_ERROR_NOT_AVAILABLE:
            case RESULT_ERROR_FILE_OPERATION:
            case RESULT_ERROR_UNSUPPORTED:
            case RESULT_ERROR_PARAMETER:
            case RESULT_ERROR_JVM:
            case RESULT_ERROR_BUFFER_SIZE:
            case RESULT_ERROR_PARAMETER_LEN:
            case RESULT_ERROR_MEMORY:
            case RESULT_ERROR_INVALID_RESPONSE:
                // default error already applied
                break;

            // A timeout is reported the same way as a failed read or write, both as IoError, so
            // callers cannot tell them apart.
            case RESULT_ERROR_IO_COMMUNICATION:
            case RESULT_ERROR_TIMEOUT:
                wrapperError = IngenicoRbaWrapperError.CommunicationError.IoError;
                break;

            case RESULT_ERROR_NOT_CONNECTED:
                wrapperError = IngenicoRbaWrapperError.CommunicationError.DeviceNotConnected;
                break;

            case RESULT_ERROR_NOT_PAIRED:
                wrapperError = IngenicoRbaWrapperError.CommunicationError.DeviceNotPaired;
                break;

            case RESULT_ERROR_ALREADY_CONNECTED:
                wrapperError = IngenicoRbaWrapperError.CommunicationError.AlreadyConnected;
                break;

            case RESULT_ERROR_TERMINAL_LOCKED:
                wrapperError = IngenicoRbaWrapperError.DeviceError.TerminalLocked;
                break;

            // Any ERROR_ID constant not listed above, including ones added to the SDK later,
            // becomes GeneralError.
            default:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        return wrapperError;
    }

    /**
     * The variable has no initial value, so every branch, including default, must assign it or the
     * method will not compile.
     */
    public static IngenicoRbaWrapperError convertCardReadErrorToWrapperError(IngenicoCardReadExitStatus exitStatus) {
        IngenicoRbaWrapperError wrapperError;

        switch (exitStatus) {
            // Both success variants give null, so a caller can test for null without knowing which
            // success code the device sent.
            case SUCCESS:
            case SUCCESS_AXIUM:
                wrapperError = null;
                break;

            case BAD_READ:
                wrapperError = IngenicoRbaWrapperError.CardReadError.BadRead;
                break;

            case BUTTON_PRESSED:
                wrapperError = IngenicoRbaWrapperError.CardReadError.ButtonPressed;
                break;

            case CARD_DECLINED:
                wrapperError = IngenicoRbaWrapperError.CardReadError.CardDeclined;
                break;

            case CANCELLED_ON_DEVICE:
                wrapperError = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
                break;

            case ENCRYPTION_FAILED:
                wrapperError = IngenicoRbaWrapperError.CardReadError.EncryptionFailure;
                break;

            case INVALID_PROMPT:
                wrapperError = IngenicoRbaWrapperError.CardReadError.InvalidPrompt;
                break;

            case UNKNOWN:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
                break;

            default:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        return wrapperError;
    }

    /**
     * This method starts from null, and SUCCESS and any unlisted status keep it. For example, an
     * unrecognised exit status returns null here, while convertCardReadErrorToWrapperError returns
     * GeneralError for the same kind of input.
     */
    public static IngenicoRbaWrapperError convertShowFormErrorToWrapperError(IngenicoShowFormExitStatus exitStatus) {
        IngenicoRbaWrapperError wrapperError = null;

        switch (exitStatus) {
            case FORM_DECLINED:
                wrapperError = IngenicoRbaWrapperError.ShowFormError.Declined;
                break;

            case INVALID_FORM:
                wrapperError = IngenicoRbaWrapperError.ShowFormError.InvalidForm;
                break;

            case INVALID_PROMPT:
                wrapperError = IngenicoRbaWrapperError.ShowFormError.InvalidPrompt;
                break;

            // A timeout has no ShowFormError of its own and is reported as GeneralError.
            case TIME_OUT:
            case UNKNOWN:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
                break;

            case SUCCESS:
            default:
                // no wrapper error here
                break;
        }

        return wrapperError;
    }

    /**
     * Returns null for ENTER_PRESSED, INPUT_BASE64_ENCODED and any unlisted status.
     * CustomValueEntryStep calls this only when the exit status is neither of those two, so it
     * reaches only the branches that assign an error.
     */
    public static IngenicoRbaWrapperError convertNumericInputErrorToWrapperError(IngenicoAlphaNumericInputExitStatus exitStatus) {
        IngenicoRbaWrapperError wrapperError = null;

        switch (exitStatus) {
            case INVALID_FORM:
                wrapperError = IngenicoRbaWrapperError.NumericInputError.InvalidForm;
                break;

            case INVALID_INPUT_FORMAT:
                wrapperError = IngenicoRbaWrapperError.NumericInputError.InvalidInputFormat;
                break;

            case INVALID_PROMPT:
                wrapperError = IngenicoRbaWrapperError.NumericInputError.InvalidPrompt;
                break;

            case INPUT_DECLINED:
                wrapperError = IngenicoRbaWrapperError.NumericInputError.InputDeclined;
                break;

            case ERROR_RETURNING_RESPONSE:
                wrapperError = IngenicoRbaWrapperError.NumericInputError.ErrorReturningResponse;
                break;

            // A device-side cancel maps to a numeric-input-specific error, not to the
            // CardReadError used by the card and EMV mappers.
            case CANCELLED_ON_DEVICE:
                wrapperError = IngenicoRbaWrapperError.NumericInputError.CancelledNumericInputOnDevice;
                break;

            case UNKNOWN:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
                break;

            case ENTER_PRESSED:
            case INPUT_BASE64_ENCODED:
            default:
                break;
        }

        return wrapperError;
    }

    /**
     * Never returns null, because KEY_PRESSED_ENTER also gives GeneralError. Call this only after a failure
     * status has been seen.
     */
    public static IngenicoRbaWrapperError convertSignatureCaptureErrorToWrapperError(IngenicoSignatureCaptureResponseStatus responseStatus) {
        IngenicoRbaWrapperError wrapperError;

        switch (responseStatus) {
            case KEY_PRESSED_CANCEL:
                // The cancel error comes from DisplayPromptResolver.instance and is not a fixed
                // constant, so the value returned depends on that shared instance.
                wrapperError = DisplayPromptResolver.instance.getSignatureCancelError();
                break;

            case KEY_PRESSED_BUTTON:
                wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.ButtonPressed;
                break;

            case INVALID_PROMPT:
                wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.InvalidPrompt;
                break;

            case ERROR_STATE_SAVE:
                wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.UnableToSaveState;
                break;

            case UNKNOWN:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
                break;

            // KEY_PRESSED_ENTER shares the default branch, so a successful status passed here
            // still produces an error.
            case KEY_PRESSED_ENTER:
            default:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        return wrapperError;
    }

    /**
     * Never returns null, because PIN_ENTERED also gives GeneralError. Callers must check for success
     * first.
     */
    public static IngenicoRbaWrapperError convertPinEntryErrorToWrapperError(IngenicoPinEntryResponseStatus responseStatus) {
        IngenicoRbaWrapperError wrapperError;

        switch (responseStatus) {
            case REQUEST_DECLINED:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.RequestDeclined;
                break;

            case PIN_KEY_PRESSED:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.PinKeyPressed;
                break;

            case PIN_TOO_SHORT:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.PinLengthTooShort;
                break;

            case CANCELLED_ON_DEVICE:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.CancelledOnDevice;
                break;

            case INVALID_PROMPT:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.InvalidPrompt;
                break;

            case INVALID_KEY_INDEX:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.InvalidKeyIndex;
                break;

            case ACCOUNT_NUMBER_MISMATCH:
                wrapperError = IngenicoRbaWrapperError.PinEntryError.AccountNumberMismatch;
                break;

            case UNKNOWN:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
                break;

            // PIN_ENTERED shares the default branch, so a successful status passed here still
            // produces an error.
            case PIN_ENTERED:
            default:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        return wrapperError;
    }

    /**
     * Unlike the other methods, this one never returns null. There is no success case, and both a
     * null argument and any unlisted code produce an error.
     */
    public static IngenicoRbaWrapperError convertEmvErrorCode(IngenicoEmvErrorResponseCode errorCode) {
        // This null check has to come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (errorCode == null) {
            return IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        IngenicoRbaWrapperError error;

        switch (errorCode) {

            // A failed send of the authorisation request is reported the same way as a missing
            // response, both as ResponseTimeout.
            case AUTH_REQUEST_SENT_FAILED:
            case AUTH_RESPONSE_TIMEOUT:
                error = IngenicoRbaWrapperError.EmvError.ResponseTimeout;
                break;

            // A cancelled transaction and a failed confirmation response both map to the
            // CardReadError category, not EmvError. Callers that check for a cancel by category
            // therefore see the same value as a cancel during a card read.
            case TRANSACTION_CANCELLED:
            case CONFIRMATION_RESPONSE_FAILED:
                error = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
                break;

            case CARD_REMOVED_PREMATURELY:
                error = IngenicoRbaWrapperError.EmvError.CardRemoved;
                break;

            case CARD_APPLICATION_EXPIRED:
                error = IngenicoRbaWrapperError.EmvError.CardApplicationExpired;
                break;
            case CARD_NOT_SUPPORTED:
                error = IngenicoRbaWrapperError.EmvError.CardNotSupported;
                break;

            case CARD_APPLICATION_BLOCKED:
                error = IngenicoRbaWrapperError.EmvError.CardApplicationBlocked;
                break;

            case APPLICATION_BLOCKED:
                error = IngenicoRbaWrapperError.EmvError.ApplicationBlocked;
                break;

            case CARD_DATA_INVALID:
                error = IngenicoRbaWrapperError.EmvError.CardDataInvalid;
                break;

            case CARD_DATA_INVALID_NO_FALLBACK:
                error = IngenicoRbaWrapperError.EmvError.CardDataInvalidNoFallback;
                break;

            // The fallback here is EmvError.Fail, not GeneralError, so an unrecognised EMV code
            // still reports as an EMV failure.
            default:
                error = IngenicoRbaWrapperError.EmvError.Fail;
        }

        return error;
    }

    /**
     * Only SUCCESS gives null. The two MAC methods differ only in what FAILURE maps to:
     * CalculationFailure here and VerificationFailure below.
     */
    public static IngenicoRbaWrapperError convertMacValueCalculationErrorToWrapperError(IngenicoMacValueCalculationResponseStatus responseStatus) {
        IngenicoRbaWrapperError wrapperError;

        switch (responseStatus) {
            case SUCCESS:
                wrapperError = null;
                break;

            case SECURITY_APPLICATION_ERROR:
                wrapperError = IngenicoRbaWrapperError.MacSecurityError.SecurityAppError;
                break;

            case FAILURE:
                wrapperError = IngenicoRbaWrapperError.MacSecurityError.CalculationFailure;
                break;

            // Any status other than SUCCESS, SECURITY_APPLICATION_ERROR or FAILURE becomes
            // GeneralError.
            default:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        return wrapperError;
    }

    /**
     * Keeps the same case layout as the calculation mapper, so SECURITY_APPLICATION_ERROR gives
     * the same SecurityAppError for both operations.
     */
    public static IngenicoRbaWrapperError convertMacValueVerificationErrorToWrapperError(IngenicoMacValueVerificationResponseStatus responseStatus) {
        IngenicoRbaWrapperError wrapperError;

        switch (responseStatus) {
            case SUCCESS:
                wrapperError = null;
                break;

            case SECURITY_APPLICATION_ERROR:
                wrapperError = IngenicoRbaWrapperError.MacSecurityError.SecurityAppError;
                break;

            case FAILURE:
                wrapperError = IngenicoRbaWrapperError.MacSecurityError.VerificationFailure;
                break;

            // Any status other than the three listed above becomes GeneralError, the same fallback
            // as the calculation mapper.
            default:
                wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
        }

        return wrapperError;
    }
}
