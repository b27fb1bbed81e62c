/*
 * Defines the Commerce library's error type: an ECCError subclass that carries one constant from
 * the nested Codes enum, plus any nested errors held by ECCError. Instances are built through the
 * constructor, which Jackson also uses when reading the "code" property, or through the two static
 * error factories, which attach nested errors with addNestedError. The display and description
 * methods derive their text from the code, using the ordinal for the display code and the constant
 * name elsewhere, so the enum's declaration order is part of the output. Static helpers scan lists
 * of ECCError, and two of them recurse into the nested errors of ECLTransactionValidationFail
 * entries.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Error codes specific to the Commerce library.
 */
@JsonIncludeProperties(value = {"code", "nestedErrors"})
@CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Update)
public class ECLCommerceError extends ECCError
{
    /**
     * The error code for this Commerce error
     */
    @JsonProperty("code")
    private final Codes code;

    // Declaration order is significant because getDisplayCode reports ordinal(). Inserting,
    // removing or reordering a constant shifts the display code of every constant after it, while
    // appending at the end leaves existing codes unchanged. Jackson writes and reads enum
    // constants by name by default, so renaming a constant changes the JSON text for it and stops
    // the old name from being read back.
    public enum Codes
    {
        /**
         * First constant, so its ordinal is 0 and getDisplayCode returns "0" for it;
         * ECLTransactionDeclined, five positions in, reports "4".
         */
        ECLNone,
        ECLOperationNotSupported,
        ECLSetCredentialFail,
        ECLSetCredentialFailUnsettledTransaction,
        ECLTransactionDeclined,
        ECLTransactionNotCommitted,
        ECLTransactionNotApproved,
        ECLTransactionVoid,
        ECLTransactionCanceled,
        ECLTransactionUnsupportedTender,
        ECLTransactionUnimplemented,
        ECLTransactionUnavailable,
        ECLTransactionPropertyFailure,
        ECLTransactionFailure,
        ECLTransactionUnsupportedTransactionType,
        ECLTransactionTokenGenerationFailure,
        ECLTransactionStoreTokenFailure,
        ECLTransactionInvalidToken,
        ECLTransactionSignatureRejected,
        ECLTransactionVoiceReferralRejected,
        ECLTransactionReceiptFailure,
        ECLTransactionReceiptNotSent,
        ECLTransactionResponseWrongRecipient,
        ECLTransactionRequestBad,
        ECLTransactionInsufficientCash,
        ECLTransactionUnsupportedCash,
        ECLTransactionSearchCanceled,
        ECLTransactionSearchResponseBad,
        ECLTransactionSearchResponseWrongRecipient,
        ECLTransactionSearchRequestBad,
        ECLTransactionSearchFailure,
        ECLTransactionAlreadyCompleted,
        ECLTransactionAlreadyStarted,
        ECLTransactionOtherTransactionBeingProcessed,
        ECLTransactionNoneInProgress,
        ECLTransactionBluetoothOff,
        ECLTransactionValidationFail,
        ECLTransactionValidationCardNumberTooLong,
        ECLTransactionValidationSecurityCodeTooLong,
        ECLTransactionValidationSignatureSmall,
        ECLTransactionValidationUnsupportedTransaction,
        ECLTransactionValidationWrongCurrency,
        ECLTransactionValidationStartDateAfterEnd,
        ECLTransactionValidationDateRangeTooWide,
        ECLTransactionValidationLastFourWrongLength,
        ECLTransactionValidationFirstSixWrongLength,
        ECLTransactionValidationHasTransactionId,
        ECLTransactionValidationRequiresTransactionDate,
        ECLTransactionValidationHasCardNumber,
        ECLTransactionValidationMissingAmount,
        ECLTransactionSignatureMissing,
        ECLTransactionSignatureNotVerified,
        ECLTransactionValidationVoiceReferralTooLong,
        ECLTransactionValidationVoiceReferralTooShort,
        ECLTransactionValidationVoiceReferralWrongCharacters,
        ECLTransactionValidationRequired,
        ECLTransactionValidationNotAvailable,
        ECLTransactionReceiptValidationNoPhoneNumber,
        ECLTransactionReceiptValidationNoEmailAddress,
        ECLTransactionReceiptValidationNoPrinterName,
        ECLTransactionReceiptValidationUnsupportedOutputType,
        ECLTransactionUnsupportedCurrency,
        ECLTransactionUninitializedDefaultCurrencyCode,
        ECLTransactionAmountInvalid,
        ECLTransactionAmountDoesNotApply,
        ECLTransactionAmountNotConfirmed,
        ECLTransactionTaxAmountExceedsBaseAmount,
        ECLTransactionEmvApplicationBlocked,
        ECLTransactionEmvApplicationFailed,
        ECLTransactionClientNeedsUpdate,
        ECLTransactionInProgress,
        ECLTransactionIncorrectContinuation,
        ECLTransactionFormTypeNotSupported,
        ECLTransactionLoginBusy,
        ECLTransactionReversalFailed,
        ECLTransactionOfflineNotSupported,
        ECLTransactionCardRemoved,
        ECLTransactionCardNeedsRemoval,
        ECLTransactionCardNotSupported,
        ECLTransactionCardApplicationBlocked,
        ECLTransactionCardApplicationExpired,
        ECLTransactionCardholderVerificationFailed,
        ECLTransactionCardholderVerificationNotSpecified,
        ECLTransactionInvalidCredentials,
        ECLTransactionInvalidTerminalConfiguration,
        ECLTransactionWrongRecipient,
        ECLTransactionResponseBad,
        ECLTransactionInvalidTransactionRequest,
        ECLTransactionInvalidTransactionForAccount,
        ECLTransactionSignatureServerRejected,
        ECLTransactionCardReaderNoneAvailable,
        ECLTransactionCardReaderMultipleAvailable,
        ECLTransactionFailedDueToRule,
        ECLTransactionEmailInvalid,
        ECLTransactionEmailNotConfigured,
        ECLTransactionTipNotAllowedForAccount,
        ECLTransactionInvalidCardNumber,
        ECLTransactionInvalidExpiry,
        ECLTransactionMissingCvv2,
        ECLTransactionInvalidCvv2,
        ECLTransactionInvalidCardPresentIndicator,
        ECLTransactionDescriptionLimitExceeded,
        ECLTransactionSignatureCancelled,
        ECLTransactionRequiresPin,
        ECLTransactionAvsZipCharLimitExceeded,
        ECLTransactionAvsAddressCharLimitExceeded,
        ECLTransactionMerchantReferenceIdCharLimitExceeded,
        ECLTransactionFieldTooLong,
        ECLTransactionSessionKeyRetrievalFailed,
        ECLTransactionInvalidPaymentType,
        ECLTransactionInvalidAccountType,
        ECLTransactionMoneyTransferOctNotSupported,
        ECLTransactionOctRefNumberNotSet,
        ECLTransactionOctRefNumberTooLong,
        ECLTransactionOctNotEligible,
        ECLTransactionInvalidLaneNumber,
        ECLTransactionServiceFeeNotSupportChangeCard,
        ECLTransactionPreAuthNotSupportedForServiceFeeEnabledTerminal,
        ECLTransactionForceSaleNotSupportedForServiceFeeEnabledTerminal,
        ECLTransactionPreAuthCompleteExceedsOriginalAmount,
        ECLTransactionInvalidTransactionId,
        ECLTransactionTipAmountNotSet,
        ECLTransactionTipAmountInvalid,
        ECLTransactionInvalidDestinationZipCode,
        ECLTransactionInvalidShipFromZipCode,
        ECLTransactionLevel3TaxAmountIncorrect,
        ECLTransactionOctFundingNotSupported,
        ECLTransactionReceiptNotSupportedForOctFunding,
        ECLTransactionDuplicated,
        ECLTransactionDebitNetworkUnavailable,
        ECLTransactionExpiredCard,
        ECLTransactionBatchCloseFailure,
        ECLTransactionBatchCloseNoTransaction,
        ECLTransactionNetworkUnavailable,
        ECLTransactionMissingOriginalTransactionId,
        ECLTransactionTipAdjustNotSupported,
        ECLTransactionTaxNotAllowedForAccount,
        ECLTransactionInvalidHealthcareAmountCalculation,
        ECLTransactionInvalidTotalAmountForHealthcare,
        @SupportedSince(Version = "5.2.0")
        ECLTransactionCashAdvanceNotSupported,
        @SupportedSince(Version = "5.2.0")
        ECLTransactionCashAdvanceDoesNotAllowManualCardEntry,
        @SupportedSince(Version = "5.7.0")
        ECLTransactionFoodStampNotSupported,
        @SupportedSince(Version = "5.7.0")
        ECLTransactionCashBenefitNotSupported,
        /**
         * getSimpleDisplayString and getDescription print constant names exactly as declared, so
         * the spelling here is what callers and logs see.
         */
        ECLTransactionOnlyAllowsTotalAmount,

        // For retrieving failed batches
        @CsdkApiChange(
                version = "5.8.0",
                type = ECLApiChangeType.Add
        )
        ECLBatchRetrievalFailure,

        /**
         * Printer conditions start here. No code path in this class treats them specially; they
         * are distinguished only by name and ordinal.
         */
        ECLPrinterOffline,
        ECLPrinterCoverOpen,
        ECLPrinterPaperEmpty,
        ECLPrinterUnableToOpenPort,
        ECLPrinterPortTimeOut,
        ECLPrinterCommunicationFailure,
        ECLPrinterBadFormatting,
        /**
         * Card reader codes begin here. Nine constants in total, some from this group and
         * ECLOnDemandDisconnect, make up the set that containsDisconnectError checks.
         */
        ECLCardReaderNotConnected,
        ECLCardReaderMustFind,
        ECLCardReaderCannotConfigure,
        ECLCardReaderCannotConnect,
        ECLCardReaderConnectTimeout,
        ECLCardReaderCannotSelect,
        ECLCardReaderCommunicationProblem,
        ECLCardReaderNoneSelected,
        ECLCardReaderRebootRequired,
        ECLCardReaderRebootAutomatic,
        ECLCardReaderUnavailable,
        ECLCardReaderFailedToReadCard,
        ECLCardReaderAudioVolumeTooLow,
        ECLCardReaderError,
        ECLCardReaderNotInitialized,
        ECLCardReaderCannotInitialize,
        ECLCardReaderDisconnecting,
        ECLCardReaderDisconnected,
        ECLCardReaderUpdating,
        ECLCardReaderUpdatingKeys,
        ECLCardReaderNoCard,
        ECLCardReaderTerminated,
        ECLCardReaderNeedsUpdate,
        ECLCardReaderEncryptionFailure,
        ECLCardReaderCanceled,
        ECLCardReaderInvalidPrompt,
        ECLCardReaderNoSignatureData,
        ECLCardReaderSignatureError,
        ECLCardReaderNotPaired,
        ECLCardReaderPinAccountMismatch,
        ECLCardReaderPinNoAccount,
        ECLCardReaderPinInvalidKeyIndex,
        ECLCardReaderPinTooShort,
        ECLCardReaderPinRequestDeclined,
        ECLCardReaderIsResetting,
        ECLCardReaderInvalidMessage,
        ECLCardReaderFormTypeNotSupported,
        ECLCardReaderFormDeclined,
        ECLCardReaderFormError,
        ECLCardReaderAmountVerificationError,
        ECLCardReaderAmountTooLarge,
        ECLCardReaderAmountTooSmall,
        ECLCardReaderKeysUpdateNotProvided,
        ECLCardReaderWriteKeysFileFailed,
        ECLCardReaderTimeOut,
        ECLCardReaderCannotAcceptCards,
        ECLCardReaderCardDataInvalid,
        ECLCardReaderUnsupportedFeature,
        ECLCardReaderSearchInProgress,
        ECLCardReaderEmvTlvTranslationFailure,
        ECLCardReaderConfigurationUpdateFailed,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalid,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidHost,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidDns1,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidDns2,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidGateway,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidIpAddress,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidNetMask,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateInvalidPort,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderConfigurationUpdateNotSupported,
        ECLCardReaderMaxCardReadsExceeded,
        ECLCardReaderModelNotSupported,
        ECLCardReaderInvalidConfigurationForUpdatingKeys,
        ECLCardReaderBatteryLow,
        ECLCardReaderUnsupportedCardEntryType,
        ECLCardReaderMacValueCalculationFailure,
        ECLCardReaderMacValueCalculationSecurityAppError,
        ECLCardReaderMacValueCalculationSessionKeyNotLoaded,
        ECLCardReaderMacValueCalculationSessionKeyLengthInvalid,
        ECLCardReaderMacValueVerificationFailure,
        ECLCardReaderMacValueVerificationSecurityAppError,
        ECLCardReaderMacValueVerificationSessionKeyNotLoaded,
        ECLCardReaderMacValueVerificationSessionKeyLengthInvalid,
        ECLCardReaderPinSessionKeyLoadFailure,
        ECLCardReaderMacSessionKeyLoadFailure,
        ECLCardReaderOperationInProgress,
        ECLCardReaderNoCardReadInProgress,
        ECLCardReaderDailyRebootTimeAlreadySet,
        ECLCardReaderDailyRebootTimeInvalid,
        ECLCardReaderDailyRebootTimeNotSupportedForDevice,
        ECLCardReaderTransactionTypeNotSupported,
        ECLCardReaderCardReadFailure,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderStartServerFailure,
        @SupportedSince(Version = "5.2.0")
        ECLCardReaderInvalidDevice,
        @SupportedSince(Version = "5.3.0")
        ECLCardReaderUpdateTimeZoneNotSupportedForDevice,
        @SupportedSince(Version = "5.3.0")
        ECLCardReaderUpdateTimeZoneInvalid,
        @SupportedSince(Version = "5.5.0")
        ECLCardReaderUserInputTypeInvalid,
        @SupportedSince(Version = "5.5.0")
        ECLCardReaderUpdateVolumeNotSupportedForDevice,
        @SupportedSince(Version = "5.5.0")
        ECLCardReaderTmsUpdateCheckTimeInvalid,
        @SupportedSince(Version = "5.5.0")
        ECLCardReaderBmsConfigurationUpdateFailed,
        @SupportedSince(Version = "5.5.0")
        ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials,
        /**
         * Plain constants appear after annotated ones here. Position, not any version annotation,
         * decides the ordinal.
         */
        ECLCardReaderPaymentApplicationOutOfDate,
        ECLCardReaderCannotReconnect,

        // Storage (database) service
        ECLStorageUnknownError,
        /**
         * Storage constants continue the ordinal sequence directly after the card reader block.
         */
        ECLStorageFailedToClose,
        ECLStorageFailedToCreate,
        ECLStorageFailedToMigrate,
        ECLStorageFailedToOpen,
        ECLStorageFailedToRead,
        ECLStorageFailedToUpgrade,
        ECLStorageFailedToWrite,
        ECLStorageFailedToGetBaseDirectory,
        ECLStorageFailedToImportPublicKey,
        ECLStorageFailedBluetoothInitialisation,
        ECLStorageFailedCreatingCoreTables,

        // TMS error codes
        ECLTmsUpdateFailure,
        ECLTmsUpdateRequired,

        /**
         * Standalone constant placed between groups. Its ordinal is simply one past the last TMS
         * code.
         */
        ECLTransactionFailedToClose,

        /**
         * These three constants differ only by their numeric suffix. Each keeps its own ordinal
         * and name.
         */
        ECLTransactionOnlinePinError1,
        ECLTransactionOnlinePinError2,
        ECLTransactionOnlinePinError3,

        ECLTransactionPANMissing,
        ECLTransactionPANTooLong,
        ECLTransactionPANTooShort,
        ECLTransactionTypeNotSupported,

        ECLUnableToSetMerchantID,
        ECLBluetoothPairInvalidParameter,
        ECLConnectToPinPadInvalidParameter,
        ECLCardReaderConnectDeviceNotFound,
        ECLCardReaderCannotConnectUnpairedDevice,

        // TMS password and PIN update error codes
        ECLPinUpdateFailure,
        ECLPinUpdateNotSupported,
        ECLPasswordUpdateFailure,

        /**
         * Constants with this prefix drop the ECL naming pattern, but they are handled the same
         * way. Their name is returned verbatim by getSimpleDisplayString and getDescription.
         */
        WebMisError_Failed,
        WebMisError_Busy,
        WebMisError_CouldNotCommunicate,
        WebMisError_SSLHandshakeFailure,
        WebMisError_ServerFailure,
        WebMisError_NoResponseData,
        WebMisError_UnknownResponse,
        WebMisError_LogOnRequired,
        WebMisError_LogOnFailed,
        WebMisError_LogOnDisabled,
        WebMisError_LogOnLockedOut,
        WebMisError_CommunicationTimeout,
        WebMisError_BadRequest,
        WebMisError_InvalidLocale,
        WebMisError_Cancelled,

        // The following errors only apply to the Forgot Password process.
        WebMisError_ForgotPasswordUnknownError, // General error other than the others listed below
        WebMisError_InvalidEmailAddress, // The supplied email address is not a valid address
        WebMisError_InvalidPassword, // The supplied password is incorrect
        WebMisError_InvalidCurrentPassword, // The supplied current password is incorrect
        WebMisError_InvalidNewPasswordsDoNotMatch, // The supplied new password and password confirmation do not match
        WebMisError_InvalidNewPasswordNotComplex, // The new password is not considered complex enough
        WebMisError_InvalidNewPasswordPreviouslyUsed, // The new password has recently been used

        /**
         * Plain constants continue from here. Each one's display code is its zero-based position
         * in this list.
         */
        ECLAccountValidationCanceled,

        ECLDeviceRooted,
        ECLMerchantRetrievalNotSent,
        ECLIllegalArgument,
        ECLUnableToInitialize,
        ECLTransportCommunicationFailure,
        ECLSignatureTransactionFailed,
        ECLUnsupportedSignatureFormat,
        ECLSecurityLibraryNotFound,
        ECLTlvLibraryNotFound,
        ECLStringTablesNotFound,
        ECLNoAccount,
        ECLAccountInvalidCredentials,
        ECLAccountInvalidVendorInfo,
        ECLRequestCanceled,
        ECLCannotVerifyPasswordExpiration,
        ECLCardPresenceNotSpecified,
        ECLInvalidAccountListener,
        ECLDeviceFailedToPair,
        ECLDevicePairingNotSupported,
        ECLDeviceAlreadyPaired,
        ECLOnDemandDisconnect,

        /**
         * Appending in this region would renumber everything from here to the end of the enum. New
         * codes should go after the final constant if existing display codes must stay stable.
         */
        ECLInvalidProxyServerInfo,
        ECLInvalidProxyCredentials,
        ECLTransactionNotRefundable,
        ECLTransactionRefundExceedsAmountAllowed,
        ECLAccountRetrievalInProgress,
        ECLOperationNotAllowedUnsecuredChannel,
        ECLCheckReaderFailure,
        ECLCheckReaderOperationNotSupported,
        ECLCheckReaderDuplexScanNotSupported,
        ECLCheckReaderFrankingNotSupported,
        ECLCheckReaderInUseByOtherUser,
        ECLCheckReaderCommunicationError,
        ECLCheckReaderCommandAborted,
        ECLCheckReaderNotConnected,
        ECLCheckReaderDisconnected,

        ECLCardReaderRefreshStatusNotAllowed,

        ECLTransactionValidationItemQuantityMaxDecimalPlacesExceeded,

        /**
         * Catalog codes in this block sit apart from the later catalog constants annotated for
         * 6.7.0. They are separate constants with separate ordinals, not aliases.
         */
        ECLCatalogSessionExpired,
        ECLCatalogInternalError,
        ECLCatalogMissingRequiredField,
        ECLCatalogValidationError,
        ECLCatalogValidationNotNumeric,
        ECLCatalogValidationMaxLength,
        ECLCatalogValidationMinValue,
        ECLCatalogError,
        ECLCatalogNotFound,
        ECLCatalogProductExists,
        ECLCatalogProductNotFound,

        /**
         * Connection criteria and service fee codes follow. None is referenced by the helper
         * methods in this class.
         */
        ECLConnectionCriteriaInvalid,
        ECLConnectionCriteriaEmptyDeviceProviderTypes,
        ECLConnectionCriteriaEmptyConnectionTypes,
        ECLConnectionCriteriaEmptyDeviceTypes,
        ECLConnectionCriteriaInvalidConnectionTypesForProviderTypes,
        ECLConnectionCriteriaInvalidDeviceTypesForProviderTypes,
        ECLConnectionCriteriaInvalidInetAddress,
        ECLSystemUnavailable,
        ECLServiceFeeNotSupported,
        ECLCreditSurchargeNotSupported,
        ECLServiceFeeNotEnabled,
        ECLBridgeMaintenanceSystemError,
        ECLBridgeMaintenanceSystemErrorProcessingRequest,
        ECLBridgeMaintenanceSystemUuidInvalid,
        ECLBridgeMaintenanceSystemNameInvalid,
        ECLBridgeMaintenanceSystemCustomerMissingOrInvalid,
        ECLBridgeMaintenanceSystemLocationMissingOrInvalid,

        /**
         * From here on most constants carry a version annotation. Their ordinals still follow
         * declaration order.
         */
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLInternalServerError,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLTerminalProvisioningInvalidInputParameters,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLSubAccountRetrievalInvalidInputParameters,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLEmvKeyUpdateInvalidInputParameters,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLTransactionDeclinedByIssuer,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLTransactionDeclinedByProcessor,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLAccountListenerNotAvailable,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLAccountListenerServerTypeNotProvided,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLAccountListenerInvalidParameter,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLCommerceSdkInitializationMissingCallbackQueue,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLCommerceSdkInitializationMissingCommerceFactory,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLCommerceSdkInitializationNoBase64Implementation,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLAccountFailedToInitialize,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLAccountRetrievalFailToSendRequest,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLAccountRetrievalUnknownException,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLGatewayResponseUnparsable,

        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLJniHostModuleManagerUninitialized,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLJniHostModuleUnknown,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLJniJavaAndNativeCodeInconsistent,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLJniJsonEnumInvalid,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLJniJsonUnableToParse,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLJniJsonUnableToSerialize,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLMoneyConstructionParameterInvalidAmountNegative,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLPaymentDetailConstructionParameterMissingApplicationProviderRid,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLPaymentDetailConstructionParameterMissingTransactionId,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLPaymentDetailConstructionParameterMissingType,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLRequestConstructionParameterMissing,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLRequestConstructionParameterMissingAmount,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLRequestConstructionParameterMissingPaymentDetail,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLRequestConstructionParameterMissingType,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLResponseContentInvalid,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLResponseCredentialsInvalid,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLResponseError,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLTransactionInvalidPin,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLTransactionFailToVerifyPin,
        @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
        ECLTransactionPinEntryLimit,
        /**
         * The annotation's version text is independent of ordering; the 6.7.0 constants begin only
         * after the whole 6.5.0 block.
         */
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLTransactionPartiallyApprovedNotSupportedForEmvProximity,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLTransactionOctCardNotEligible,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderEmvKeyNotFound,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMacValueCalculationFailed,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMacValueSecurityAppError,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMacValueVerificationFailed,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMacSessionKeyNotLoaded,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMacSessionKeyLengthInvalid,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderOriginalMacValueNotInvalid,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderUpdatingLanguageFailed,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderCardFloorLimitExceeded,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderCardProximityFloorLimitExceeded,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderDisconnectApplicationInBackground,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderCancelCardReadFailed,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderRequireCertificateInfoUpdate,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderDateUpateFailure,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerUnexpectedMsg,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerDecryptionFail,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerBadRecordMac,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerRecordOverflow,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerDecompressFail,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerHandshakeFailure,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerBadCert,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerUnsupportedCert,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerCertificateRevoked,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerCertificateExpired,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerUnknownCertificate,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerIllegalParam,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerUnknownCA,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderConnectionSslPeerUnknown,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderAppPermissions,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderDevicePasscodeDisabled,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderOsVersionNotSupported,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderPhoneActive,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderNfcDisabled,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderInvalidToken,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMerchantBlocked,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMerchantInvalid,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderRemoteIdVerify,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderRemoteIdSignIn,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderHardwareIssue,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderExpiredSession,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderExpiredToken,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderMissingToken,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderDeviceBanned,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderTokenRetrievalFailed,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderAdministratorRequired,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderOsVersionNotSupportedByConfiguration,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCardReaderAutoReconnectInProgress,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLAccountInvalidVendorFields,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLUnsecure,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCommerceNotInitialized,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLSensitiveDataLibraryNotInitialized,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCatalogProductError,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCatalogProductMissingField,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCatalogProductFieldExceedsMaxLength,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCatalogNotNumericError,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLCatalogMinValueError,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLBridgeMaintenanceSystemUpdateFailed,

        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineTransactionAmountTooLarge,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineTotalTransactionAmountExceeded,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineTransactionCountExceeded,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineCannotProcessPin,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineCardReaderNotConfigured,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineMissingTransactionIdentifiers,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineTransactionNotSupported,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineTransactionStorageFailure,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLOfflineTransactionLimitsNotConfigured,
        /**
         * These 6.8.0 constants are followed by 6.7.0 ones at the UI framework block. The later
         * 6.7.0 entries therefore get higher display codes than these 6.8.0 entries.
         */
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLManualSettlementNoTransactionExist,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLManualSettlementMissingSubAccountId,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLOfflineDebitNotSupported,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLOfflineMissingCardData,

        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCredentialsDontMatchOrNotValidated,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCredentialsCannotChange,

        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLUiFrameworkNotLoaded,

        /**
         * Annotated 6.7.0 but placed after 6.8.0 constants. Its ordinal reflects this position,
         * not the version.
         */
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLUiFrameworkNoProgress,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLUiFrameworkMissingPayload,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLUiFrameworkInvalidView,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLUiFrameworkMissingUiElement,
        @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
        ECLUiFrameworkInvalidUiElementType,

        /**
         * Constants from this point to the end of the enum share the Cpi prefix.
         */
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiInvalidParameters,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiGenericError,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToLoadCpiServerCertificates,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToCreateKeyStore,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToCreateSslContext,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToCreateSslSocketFactory,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToCreateSocket,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToConnectToCpiCloud,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailToSetSocketTimeout,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiSocketTimeout,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiSocketNotConnected,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiSocketStreamNotAvailable,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiNotInitialized,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiResponseNotReceived,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiFailedToSendRequest,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiBadRegistrationResponse,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiBadCheckPairedStatusResponse,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiDeviceFailedToPair,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiBadEstablishConnectionResponse,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiBadHeartBeatResponse,
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiBadDeregisterResponse,
        /**
         * Last constant, so it has the highest ordinal. The trailing comma before the closing
         * brace is legal Java, and appending a constant after it keeps every existing display
         * code.
         */
        @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
        ECLCpiBadSendTransactionResultResponse,
    }

    /**
     * Constructor (takes an error code for this Commerce error)
     * @param code error code for this Commerce error
     */
    @JsonCreator
    public ECLCommerceError(@JsonProperty("code") Codes code) {
        // No check is made on the argument, so code may be null. getDebugDescription is the method
        // here that gives a specific result for that case.
        this.code = code;
    }

    // Builds an error with the given code and attaches each element of errors as a nested error,
    // in the list's iteration order. A null or empty list yields an error with no nested errors
    // added by this method.
    public static ECLCommerceError error(Codes code, List<ECCError> errors)
    {
        // The count stays 0 for a null list, which lets the later guard skip the loop without
        // dereferencing null.
        int errorCount = 0;

        if (errors != null) {
            errorCount = errors.size();
        }

        // The error exists before any nesting, so every addNestedError call targets this new
        // instance.
        ECLCommerceError error = new ECLCommerceError(code);

        // One guard covers both the null case and the empty case. For example, errors = [a, b]
        // gives errorCount 2 and adds a then b.
        if (errorCount > 0) {
            for (ECCError nestError : errors) {
                error.addNestedError(nestError);
            }
        }

        // Returns a new instance on every call; nothing is cached or shared between calls.
        return error;
    }

    // Wraps a single inner error. Unlike the list overload, internalError is passed to
    // addNestedError as given, so how a null argument is handled is decided by addNestedError.
    public static ECLCommerceError error(Codes code, ECCError internalError)
    {
        ECLCommerceError error = new ECLCommerceError(code);

        // Always called exactly once, so the result has this one nested error attached by this
        // method.
        error.addNestedError( internalError );

        return error;
    }

    // Returns the code passed to the constructor, which may be null.
    public Codes getCode()
    {
        return code;
    }

    @Override
    public String getDisplayCode() {
        // Reports the zero-based position of the constant in Codes as decimal text, for example
        // "2" for ECLSetCredentialFail. A null code would make the ordinal() call throw.
        return String.valueOf(code.ordinal());
    }

    @Override
    public String getSimpleDisplayString() {
        // Returns the constant's declared name, for example "ECLTransactionDeclined", with no
        // prefix added.
        return code.name();
    }

    @Override
    public String getDescription(String descriptionPrefix)
    {
        // Builds "<prefix> ECLCommerceError <name>". A prefix of "Sale failed:" with
        // ECLTransactionDeclined gives "Sale failed: ECLCommerceError ECLTransactionDeclined", and
        // String.format writes a null prefix as the text "null".
        return String.format("%s ECLCommerceError %s", descriptionPrefix, getCode().name());
    }

    // Two errors are equal only when both are ECLCommerceError instances with the same code and
    // ECCError.equals also accepts them.
    @Override
    public boolean equals(Object other) {
        // A null argument is never equal, and this check settles it before any cast.
        if (other == null) {
            return false;
        }

        // The identity shortcut returns true without comparing codes or calling the superclass.
        if (other == this) {
            return true;
        }

        // instanceof also accepts subclasses of ECLCommerceError, and rejects other ECCError types
        // regardless of their content.
        if (!(other instanceof ECLCommerceError)) {
            return false;
        }

        ECLCommerceError otherCommerceError = (ECLCommerceError) other;
        // Enum constants are singletons, so != compares codes correctly, and two null codes count
        // as matching here.
        if (otherCommerceError.code != code) {
            return false;
        }

        // After the codes agree, the remaining comparison is left to ECCError.equals, which
        // receives the same other object.
        return super.equals(other);
    }

    // Tests whether this error's own code is in codesSet by walking the set, and returns true on
    // the first match. An empty set gives false, and a null set throws NullPointerException from
    // the loop. Nested errors are not examined.
    public boolean contains(Set<Codes> codesSet) {
        for (Codes code : codesSet) {
            if (this.getCode() == code) {
                return true;
            }
        }

        return false;
    }

    // Returns true only if every entry is a signature error. An entry qualifies when it is
    // ECLTransactionSignatureRejected or ECLTransactionValidationSignatureSmall, or an
    // ECLTransactionValidationFail whose nested errors are all signature errors by the same rule.
    // A null list gives false, but an empty list gives true because the loop never runs. Example:
    // [ValidationFail{nested: [SignatureRejected]}, ValidationSignatureSmall] gives true, while
    // [SignatureRejected, CardReaderError] gives false.
    public static boolean areAllSignatureErrors(List<ECCError> errors) {
        if (errors == null) {
            return false;
        }

        for (ECCError error : errors) {
            if (error instanceof ECLCommerceError) {
                ECLCommerceError commerceError = (ECLCommerceError) error;
                // These two codes are accepted directly, and the loop moves on to the next entry.
                if (commerceError.getCode() == Codes.ECLTransactionSignatureRejected || commerceError.getCode() == Codes.ECLTransactionValidationSignatureSmall) {
                    continue;
                } else if (commerceError.getCode() == Codes.ECLTransactionValidationFail) {
                    List<ECCError> nestedErrors = error.getNestedErrors();
                    // A validation failure with no nested errors has no signature error inside it.
                    // It makes the whole result false rather than being accepted as vacuously true
                    // like a top-level empty list.
                    if (nestedErrors.size() > 0) {
                        if (areAllSignatureErrors(nestedErrors)) {
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Any other Commerce code ends the scan at once with false.
                    return false;
                }
            } else {
                // Errors that are not ECLCommerceError instances cannot be signature errors, so
                // one of them makes the result false.
                return false;
            }
        }

        // Reached only when every entry passed, including the case of an empty list.
        return true;
    }

    // Depth-first search for the first voice referral error, returning the matching error itself
    // rather than the validation failure that wraps it. Example: [ECLTransactionDeclined,
    // ValidationFail{nested: [VoiceReferralTooShort]}] returns the VoiceReferralTooShort error.
    // The list must not be null; an empty list or no match returns null.
    public static ECCError findVoiceReferralError(List<ECCError> errors) {
        for (ECCError error : errors) {
            if (error instanceof ECLCommerceError) {
                Codes code = ((ECLCommerceError) error).getCode();
                // The rejection code and the three voice referral validation codes all count as a
                // voice referral error.
                if (code == Codes.ECLTransactionVoiceReferralRejected || code == Codes.ECLTransactionValidationVoiceReferralTooLong ||
                        code == Codes.ECLTransactionValidationVoiceReferralTooShort || code == Codes.ECLTransactionValidationVoiceReferralWrongCharacters) {
                    return error;
                } else if (code == Codes.ECLTransactionValidationFail) {
                    List<ECCError> nestedErrors = error.getNestedErrors();
                    ECCError nestedError = findVoiceReferralError(nestedErrors);
                    // When the nested search finds nothing, the outer loop continues with the
                    // remaining entries instead of returning.
                    if (nestedError != null) {
                        return nestedError;
                    }
                }
            }
        }
        // Reached when no entry at any searched depth matched.
        return null;
    }

    @Override
    public boolean isIgnorableUponTransactionStart() {
        // Only ECLCardReaderBmsConfigurationUpdateFailed is ignorable. With the constant on the
        // left, a null code simply gives false.
        return Codes.ECLCardReaderBmsConfigurationUpdateFailed == code;
    }

    /**
     * Returns whether this error's code is one of the card reader or on-demand disconnect codes.
     */
    public boolean containsDisconnectError() {
        // The set is rebuilt on every call, and membership is tested through contains, which
        // checks this error's code only.
        EnumSet<Codes> disconnectErrors = EnumSet.of(
                Codes.ECLCardReaderDisconnected,
                Codes.ECLCardReaderNotConnected,
                Codes.ECLCardReaderCannotConnect,
                Codes.ECLCardReaderConnectTimeout,
                Codes.ECLCardReaderDisconnecting,
                Codes.ECLCardReaderCannotSelect,
                Codes.ECLCardReaderCannotReconnect,
                Codes.ECLCardReaderCommunicationProblem,
                Codes.ECLOnDemandDisconnect
        );

        // Nested errors are not consulted, so a wrapper error holding a disconnect code inside it
        // returns false.
        return contains(disconnectErrors);
    }

    // Unlike areAllSignatureErrors and findVoiceReferralError, this scans only the top level of
    // the list and never looks inside nested errors. Entries that are not Commerce errors are
    // skipped. It returns true on the first entry whose code equals errorCode. An empty list gives
    // false, and a null list throws from the loop.
    public static boolean containsErrorCode(List<ECCError> errors, Codes errorCode) {
        for (ECCError error : errors) {
            if (!(error instanceof ECLCommerceError)) {
                // Skipping, rather than returning false, lets a mixed list still match on a later
                // Commerce entry.
                continue;
            }

            ECLCommerceError err = (ECLCommerceError) error;

            // A null errorCode matches an entry whose code is also null, since == compares the
            // references directly.
            if (err.getCode() == errorCode) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getDebugDescription()
    {
        // A null code yields the fixed text "commerce error: null"; otherwise the result is the
        // bare constant name, for example "ECLNone".
        if( code==null )
            return "commerce error: null";
        else
            return code.name();
    }
}
