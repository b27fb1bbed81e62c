/*
 * Maps an Ingenico RBA wrapper error to an ECLCommerceError in two stages. First, a switch on the
 * error's code picks a commerce code, and several wrapper codes often collapse into one. If the
 * code is not listed, the error's subclass picks a broader category instead. Anything still
 * unmatched, and a null input, becomes the generic ECLCardReaderError, and every call returns a
 * new ECLCommerceError.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Converts Ingenico Rba Wrapper Errors to Fenterio Commerce pojo Errors
 */
class RBAWrapperErrorToCommerceError {

    /**
     * Static and holds no state; the result depends only on the argument's code and its runtime
     * class.
     */
    public static ECLCommerceError convert(IngenicoRbaWrapperError ingenicoRbaWrapperError) {

        // Stays null only when the switch reaches default, and that null is the signal for the
        // subclass fallback below.
        ECLCommerceError.Codes errorCode = null;

        // Null input returns at once with the generic reader error, the same code that
        // GeneralError and the final fallback produce.
        if(ingenicoRbaWrapperError == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError);
        }

        // The code alone decides the result whenever it is listed: if a SignatureCaptureError
        // carried BadRead, it would become ECLCardReaderFailedToReadCard, because the subclass
        // checks run only for codes not listed here.
        switch(ingenicoRbaWrapperError.getCode()){
            // Cancel errors
            case ButtonPressed:
            // Every cancellation, whether from a button press or a cancelled prompt, collapses
            // into one canceled code, so receivers cannot tell which step was cancelled.
            case CancelledSignatureOnDevice:
            case CancelledCardReadOnDevice:
            case CancelledPinEntryOnDevice:
            case CancelledNumericInputOnDevice:
            case CancelledAmountVerificationOnDevice:
            case ButtonPressedSignature:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCanceled;
                break;

            // Prompt Errors
            case InvalidPrompt:
            // All four invalid prompt codes share ECLCardReaderInvalidPrompt, so the kind of
            // prompt is not carried over.
            case InvalidPinEntryPrompt:
            case InvalidSignaturePrompt:
            case InvalidCardReadPrompt:
                errorCode = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
                break;

            // Signature
            case UnableToSaveState:
                // UnableToSaveState maps to the general signature code, while missing signature
                // data keeps its own code.
                errorCode = ECLCommerceError.Codes.ECLCardReaderSignatureError;
                break;
            case NoSignatureDataAvailable:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNoSignatureData;
                break;

            // Card reads
            case BadRead:
                errorCode = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
                break;

            // Encryption
            case EncryptionFailure:
                errorCode = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure;
                break;

            // Payment Processing
            case PinKeyPressed:
            // A PIN key press and a card decline both yield ECLTransactionDeclined.
            case CardDeclined:
                errorCode = ECLCommerceError.Codes.ECLTransactionDeclined;
                break;
            case CardMustBeRemoved:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval;
                break;

            // Connection Problems
            case NoAvailableModes:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCannotAcceptCards;
                break;
            // IoError shares ECLCardReaderCommunicationProblem with the CommunicationError
            // subclass fallback further down.
            case IoError:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
                break;
            case DeviceNotConnected:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotConnected;
                break;
            // AlreadyConnected is reported as ECLCardReaderCannotConnect.
            case AlreadyConnected:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCannotConnect;
                break;
            case DeviceNotPaired:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotPaired;
                break;
            case RbaNotInitialized:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
                break;
            // TerminalLocked gives ECLCardReaderUnavailable, the same code the DeviceError
            // fallback uses.
            case TerminalLocked:
                errorCode = ECLCommerceError.Codes.ECLCardReaderUnavailable;
                break;
            // GeneralError maps to the same generic code as null input and the last fallback, so
            // those three cases look identical to callers.
            case GeneralError:
                errorCode = ECLCommerceError.Codes.ECLCardReaderError;
                break;

            // Pin Entry
            case AccountNumberMismatch:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinAccountMismatch;
                break;
            case AccountNumberNotProvided:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinNoAccount;
                break;
            case InvalidKeyIndex:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinInvalidKeyIndex;
                break;
            case PinLengthTooShort:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinTooShort;
                break;
            case RequestDeclined:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinRequestDeclined;
                break;

            case MessageTypeNotProvided:
                errorCode = ECLCommerceError.Codes.ECLCardReaderInvalidMessage;
                break;
            case InvalidForm:
                errorCode = ECLCommerceError.Codes.ECLCardReaderFormTypeNotSupported;
                break;
            // Timeout and ResponseTimeout are merged into one commerce time-out code.
            case Timeout:
            case ResponseTimeout:
                errorCode = ECLCommerceError.Codes.ECLCardReaderTimeOut;
                break;
            case Declined:
                errorCode = ECLCommerceError.Codes.ECLCardReaderFormDeclined;
                break;
            case AmountTooLarge:
                errorCode = ECLCommerceError.Codes.ECLCardReaderAmountTooLarge;
                break;
            case AmountTooSmall:
                errorCode = ECLCommerceError.Codes.ECLCardReaderAmountTooSmall;
                break;
            case CardRemoved:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardRemoved;
                break;
            case CardNotSupported:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardNotSupported;
                break;
            case ApplicationBlocked:
                errorCode = ECLCommerceError.Codes.ECLTransactionEmvApplicationBlocked;
                break;
            case CardApplicationBlocked:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked;
                break;
            case CardApplicationExpired:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardApplicationExpired;
                break;
            case CardholderVerificationFailed:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardholderVerificationFailed;
                break;
            case CardholderVerificationNotSpecified:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardholderVerificationNotSpecified;
                break;
                
            // The no-fallback variant loses that distinction here and maps exactly like plain
            // CardDataInvalid.
            case CardDataInvalidNoFallback:
            case CardDataInvalid:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
                break;

            // Configuration Errors
            case KeysNotProvided:
                errorCode = ECLCommerceError.Codes.ECLCardReaderKeysUpdateNotProvided;
                break;
            case WriteKeysFileFailed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderWriteKeysFileFailed;
                break;
            case ConfigurationUpdateFailed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed;
                break;
            case ConfigurationBmsUpdateFailure:
                errorCode = ECLCommerceError.Codes.ECLCardReaderBmsConfigurationUpdateFailed;
                break;
            // BMS update failures keep separate codes for a general failure and for invalid
            // credentials.
            case ConfigurationBmsUpdateFailureInvalidCredentials:
                errorCode = ECLCommerceError.Codes.ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials;
                break;

            case ReconnectFailed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCannotReconnect;
                break;
            case MaxReadAttemptsExceeded:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMaxCardReadsExceeded;
                break;
            case ModelNotSupported:
                errorCode = ECLCommerceError.Codes.ECLCardReaderModelNotSupported;
                break;
            case PaymentAppVersionOutOfDate:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPaymentApplicationOutOfDate;
                break;

            // Mac Value Calculations
            case MacValueCalculationFailure:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationFailure;
                break;
            case MacValueSecurityAppError:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSecurityAppError;
                break;
            case MacValueVerificationFailure:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure;
                break;
            case MacSessionKeyNotLoaded:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyNotLoaded;
                break;
            case MacSessionKeyLengthInvalid:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyLengthInvalid;
                break;
            case PinSessionKeyLoadFailure:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinSessionKeyLoadFailure;
                break;
            // PinSessionKeyNotLoaded also maps to the load-failure code, so both PIN session key
            // states produce ECLCardReaderPinSessionKeyLoadFailure.
            case PinSessionKeyNotLoaded:
                errorCode = ECLCommerceError.Codes.ECLCardReaderPinSessionKeyLoadFailure;
                break;

            case RefreshStatusNoAllowed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderRefreshStatusNotAllowed;
                break;

            // Reboot Command
            case RebootTimeAlreadySet:
                errorCode = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeAlreadySet;
                break;
            case RebootTimeInvalid:
                errorCode = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeInvalid;
                break;
            case RebootTimeNotSupportedForDevice:
                errorCode = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeNotSupportedForDevice;
                break;

            case TransactionTypeNotSupported:
                errorCode = ECLCommerceError.Codes.ECLCardReaderTransactionTypeNotSupported;
                break;

            case InvalidDevice:
                errorCode = ECLCommerceError.Codes.ECLCardReaderInvalidDevice;
                break;
            
            case UnsupportedFeature:
                errorCode = ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature;
                break;
            
            // Any code not listed above lands here; setting errorCode to null makes the check
            // below the single path into the subclass fallback.
            default:
                errorCode = null;
                break;
        }

        // The checks run in order and the first matching subclass wins, so if one of these types
        // extended another, the earlier branch would decide. Example: an unlisted code on a
        // CardReadError gives ECLCardReaderFailedToReadCard.
        if(errorCode == null) {
            // No error code mapped from the list, try by exception type
            if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.SignatureCaptureError) {
                // BadRead and the CardReadError fallback share ECLCardReaderFailedToReadCard, just
                // as UnableToSaveState and SignatureCaptureError share the signature code.
                errorCode = ECLCommerceError.Codes.ECLCardReaderSignatureError;
            } else if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.CardReadError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
            } else if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.CommunicationError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
            } else if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.ConfigurationError) {
                // A ConfigurationError falls back to ECLCardReaderNotInitialized, the same code
                // RbaNotInitialized maps to.
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
            } else if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.DeviceError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderUnavailable;
            } else if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.ShowFormError) {
                // ECLCardReaderFormError and ECLCardReaderAmountVerificationError are reached only
                // through this fallback; no listed code maps to either of them.
                errorCode = ECLCommerceError.Codes.ECLCardReaderFormError;
            } else if(ingenicoRbaWrapperError instanceof IngenicoRbaWrapperError.AmountVerificationError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderAmountVerificationError;
            } else {
                // Nothing matched, use the generic card reader error
                errorCode = ECLCommerceError.Codes.ECLCardReaderError;
            }
        }

        // Every path past the null check ends here and builds a new error from exactly one
        // non-null code.
        return new ECLCommerceError(errorCode);
    }
}
