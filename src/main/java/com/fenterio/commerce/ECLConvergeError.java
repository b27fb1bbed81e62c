/*
 * Error type for the Converge gateway adapter: it wraps one Codes constant plus an optional
 * message, and renders it as a numeric string, a constant name or a debug text. Codes maps each
 * named error to a fixed integer and back through fromCode. Jackson rebuilds instances from the
 * code property through the annotated constructor and fills the message from its annotated field.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Only properties named code, errorMessage and nestedErrors take part in JSON binding; any other
 * property, inherited ones included, is skipped when writing and ignored when reading.
 */
@JsonIncludeProperties({ "code", "errorMessage", "nestedErrors" })
public class ECLConvergeError extends ECCError
{
	// Each constant holds a distinct integer, and the integers skip values (3002 jumps to 3005,
	// 4003 to 4005), so a constant's ordinal never tracks its numeric code beyond Unknown at 0.
	public enum Codes
	{
		Unknown(0),
		GatewayNotResponding(3000),
		GatewayError(3001),
		AdapterError(3002),
		AttpTranslationFailed(3005),
		AttpValidationFailed(3006),
		MidNotSupplied(4000),
		CredentialsInvalid(4001),
		HttpNotAllowed(4002),
		HttpReferrerInvalid(4003),
		EmailInvalid(4005),
		Cvv2Missing(4006),
		Cvv2NoData(4007),
		MissingField(4009),
		InvalidType(4010),
		ReceiptUrlMissing(4011),
		MidOrUserIdInvalid(4012),
		PinMissing(4013),
		NotPermitted(4014),
		PinInvalid(4015),
		Denied(4016),
		TimeOut(4017),
		SettlementInProgress(4018),
		UserIdMissing(4019),
		SystemUnavailable(4022),
		SettlementNotAllowed(4023),
		InvalidCredentials(4025),
		PanInvalid(5000),
		ExpiryInvalid(5001),
		AmountInvalid(5002),
		ApprovalCodeUnexpected(5003),
		ApprovalCodeInvalid(5004),
		FieldTooLarge(5005),
		RefundExcessive(5006),
		TaxInvalid(5007),
		AccountTypeInvalid(5008),
		SurchargeInvalid(5009),
		InvalidEGCTransactionType(5010),
		InvalidEGCTenderType(5011),
		InvalidTrackData(5012),
		InvalidTrack2Data(5013),
		MissingPinData(5014),
		InvalidVoucherNumber(5015),
		InvalidMICRData(5016),
		MICRDataAndImageMismatch(5017),
		MissingMACValue(5018),
		MinimumLengthError(5019),
		InvalidField(5020),
		InvalidCVV2Value(5021),
		InvalidCVV2IndicatorValue(5022),
		InvalidCardPresentIndicator(5023),
		CashBackAmountInvalid(5024),
		InvalidKeyPointer(5025),
		InvalidImageData(5026),
		InvalidBillingCycle(5030),
		InvalidPaymentDate(5031),
		InvalidInstallmentNumber(5032),
		InvalidRecurringID(5033),
		InvalidInstallmentID(5034),
		RecurringLimitExceeded(5035),
		InstallmentPaymentsCompleted(5036),
		InvalidEndOfMonthValue(5037),
		InvalidHalfOfMonthValue(5038),
		HalfOfMonthAndNextPaymentDateCombinationMismatch(5039),
		InvalidTransactionID(5040),
		ExceededThe10MinutesWindow(5041),
		SwipeDataIsNotAllowedForThisMarketSegment(5042),
		EndOfMonthAndNextPaymentDateCombinationMismatch(5043),
		InvalidTip(5050),
		MissingResponseFileName(5055),
		InvalidResponseFileName(5056),
		MissingBatchFile(5057),
		InvalidBatchFileName(5058),
		InvalidBatchFileFormat(5059),
		InvalidBatchFileExtension(5060),
		ImportBatchInProgress(5061),
		FileExceedsMaxNumberOfTransactions(5062),
		FileAlreadyImported(5063),
		InvalidFieldsInTheBatchFile(5064),
		InvalidResponseFileLength(5065),
		BatchImportLimitExceeded(5066),
		InvalidTransactionTypePresentInBatchFile(5067),
		ErrorProcessingBatch(5068),
		InvalidBatchImportRequest(5069),
		SignatureAlreadyInSystem(5070),
		SignatureFormatInvalid(5071),
		SignatureTypeInvalid(5072),
		SignatureImageExceedsSizeLimitation(5073),
		SignatureIsNotAllowedForThisMarketSegment(5074),
		TheMasterPassWalletIsUnavailable(5078),
		MasterPassIsNotSetupForThisTerminal(5079),
		ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired(5080),
		ValueForSsl_xidIsRequired(5081),
		InvalidDBAName(5083),
		InvalidToken(5085),
		InvalidCardInformation(5086),
		TransactionCurrencyIsNotAllowedForThisTerminal(5087),
		TransactionCurrencyIsNotAllowedForThisCardType(5088),
		InvalidTransactionCurrency(5089),
		InvalidBINOverrideValue(5090),
		InvalidAmount(5091),
		InvalidCountryCode(5092),
		TransactionTimeExceeded(5093),
		InvalidTravelInformation(5094),
		InvalidSearchCriteria(5095),
		TransactionCurrencyMismatch(5096),
		MissingTravelInformation(5097),
		UnsupportedTransactionCurrency(5098),
		InvalidSearchDate(5099),
		AccountClosed(5100),
		MICRImageDataIsNotAllowedForThisTerminal(5101),
		KeyedCheckIsNotAllowedForThisTerminal(5102),
		InvalidBankAccountTypeValue(5103),
		InvalidAgreementIndicatorValue(5104),
		InvalidBankAccountNumber(5105),
		InvalidBankRoutingNumber(5106),
		InvalidCheckNumber(5107),
		MissingCheckHolderInformation(5108),
		InvalidMobileIndicator(5121),
		InvalidMerchantIPAddress(5122),
		EmailIsNotSetupForThisTerminal(5123),
		InvalidPOSEntryModeCardDataCombination(5125),
		InvalidMobileSource(5126),
		EmvNotAllowedForThisCardType(5130),
		SwipedWithoutFallback(5131),
		SignatureNotAllowedForCard(5132),
		InvalidCardType(5133),
		InvalidSearchTransaction(5135),
		InvalidSearchAmount(5136),
		InvalidSearchCardType(5137),
		InvalidSearchCardBrand(5138),
		OctNotEligible(5200),
		ManualTransactionDeclined(6001),
		DeclinedInvalidCard(6002),
		DeclinedPickUpCard(6003),
		DeclinedAmountError(6004),
		DeclinedApplTypeError(6005),
		Declined(6006),
		DeclinedHelp(6007),
		DeclinedReqExceedsBal(6008),
		DeclinedExpiredCard(6009),
		DeclinedIncorrectPIN(6010),
		DeclinedInvalidTermID(6011),
		DeclinedInvalidTermID1(6012),
		DeclinedInvalidTermID2(6013),
		DeclinedInvalidVoidData(6014),
		DeclinedMustSettleMMDD(6015),
		DeclinedNotOnFile(6016),
		DeclinedRecordNotFound(6017),
		DeclinedServNotAllowed(6018),
		DeclinedSeqErrPlsCall(6019),
		DeclinedCallAuthCenter(6020),
		DeclinedCallRef(6021),
		DeclinedCVV2(6022),
		DeclinedPleaseRetryXXXX(6023),
		CardAlreadyActive(6024),
		RequestExceedsBalance(6025),
		CannotLoadTheAmountSpecified(6026),
		CardNotActivated(6027),
		CardCannotBeReloaded(6028),
		DeclinedInvalidRegKey(6029),
		DeclinedInvalidPacket(6030),
		DeclinedInvalidLRC(6031),
		DeclinedInvalidResponse(6032),
		DeclinedInvalidLRCInResponse(6033),
		DeclinedInvalidRecordNumberInResponse(6034),
		SystemIsTemporarilyUnavailable(6038),
		InvalidRequest(6042),
		InvalidTokenRequest(7005),
		ServiceFeeTransactionDeclined(7022),
		InvalidHealthcareAmountCalculation(7025),
		InvalidTotalAmountForHealthcare(7026);

		/**
		 * Read directly by getDisplayCode in the outer class; Jackson writes constants by name by
		 * default, so this number does not appear in JSON.
		 */
		private int numericCode;

		Codes(int code)
		{
			numericCode = code;
		}

		/**
		 * Linear scan over values() returning the matching constant; any integer with no constant,
		 * such as 4004, falls back to Unknown, as does 0 itself, so callers cannot tell the two
		 * apart. Example: fromCode(4016) returns Denied.
		 */
		static Codes fromCode(int code)
		{
			Codes[] codes = Codes.values();
			for (Codes eachCode : codes)
			{
				if (eachCode.numericCode == code)
				{
					return eachCode;
				}
			}

			return Unknown;
		}
	}

	// Jackson writes and reads this by constant name by default, e.g. "Denied" rather than 4016.
	@JsonProperty("code")
	private Codes code;

	@JsonProperty("errorMessage")
	private String errorMessage;

	// Jackson's entry point when reading JSON: the code property is passed here and errorMessage
	// starts null, to be filled afterwards through its annotated field if present.
	@JsonCreator
	ECLConvergeError(@JsonProperty("code") ECLConvergeError.Codes code)
	{
		this.code = code;
		errorMessage = null;
	}

	// Package-private, so only classes in this package can attach a message; msg may be null,
	// which leaves the same state as the one-argument constructor.
	ECLConvergeError(ECLConvergeError.Codes code, String msg)
	{
		this.code = code;
		errorMessage = msg;
	}

	public ECLConvergeError.Codes getCode()
	{
		return code;
	}

	@Override
	public String getErrorMessage()
	{
		return errorMessage;
	}

	// Converts the stored integer to text, e.g. Cvv2Missing gives "4006".
	public String getDisplayCode()
	{
		return String.valueOf(code.numericCode);
	}

	// Returns the constant's declared name, e.g. "Cvv2Missing", rather than the numeric code.
	@Override
	public String getSimpleDisplayString()
	{
		return code.name();
	}

	// Uses ordinal(), the declaration position, not the numeric code: with prefix "X",
	// GatewayNotResponding gives "X ECLConvergeError Name GatewayNotResponding, ordinal 1".
	// Inserting or reordering constants changes these texts.
	public String getDescription(String descriptionPrefix)
	{
		return String.format("%s ECLConvergeError Name %s, ordinal %d", descriptionPrefix, this.getCode().name(),
				this.getCode().ordinal());
	}

	@Override
	public String getDebugDescription()
	{
		// Only this method checks for a missing code, returning a fixed text instead of a name.
		if (code == null)
		{
			return "converge error: null";
		} else
		{
			return code.name();
		}
	}

}
