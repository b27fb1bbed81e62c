/*
 * Holds what every transaction type shares: a type fixed at construction, a randomly generated
 * client identifier, merchant references, surcharge and cancel settings, and a current
 * TransactionState object to which canCancel defers. Package code moves the transaction through
 * initial, processing, offline and completed states with the enter methods, and records send and
 * offline-processing attempts in flags left out of JSON. Jackson serializes most other fields by
 * their @JsonProperty names, while the credentials object is ignored and the separate credentials
 * hash string is written. Subclasses override the hooks whose defaults here do nothing or return
 * null or empty results.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.security.SecureRandom;
import java.util.UUID;

public abstract class Transaction implements ECLTransactionInterface, ECLTransactionRequirementsInterface {

	@JsonProperty("type")
	private final ECLTransactionType type;
	private TransactionState state;

	@JsonProperty("languageInformation")
	private ECLLanguageInformation languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

	@JsonProperty("invoiceNumber")
	private String invoiceNumber;

	@JsonProperty("laneNumber")
	private String laneNumber;

	@JsonProperty("merchantTransactionReference")
	private String merchantTransactionReference;

	@JsonProperty("clientTransactionIdentifier")
	private String clientTransactionIdentifier;

	@JsonProperty("extraChargeInfo")
	private ECLExtraChargeInfo extraChargeInfo;

	@JsonProperty("extraChargeDecision")
	private ECLExtraChargeDecision extraChargeDecision;

	@JsonProperty("bypassCreditSurcharge")
	private boolean bypassCreditSurcharge;

	@JsonProperty("allowForceCancel")
	private boolean allowForceCancel = true;

	@JsonProperty("timezoneOffsetFromUTC")
	private ECLTimeZone timezoneOffsetFromUTC = null;

	@JsonProperty("purchaserReference")
	private String purchaserReference = null;

	@JsonIgnore
	private boolean didAttemptToProcessOffline;

	@JsonIgnore
	private boolean didAttemptToSend;

	@JsonProperty("accountCredentialsHash")
	private String accountCredentialsHash;

	@JsonProperty("terminalName")
	private String terminalName;

	@JsonIgnore
	private AccountCredentials credentials;

	/**
	 * Produces two random digits, two asterisks and a random UUID; a draw of 7 gives "07**"
	 * followed by the 36-character UUID text, because %02d pads to two digits.
	 */
	private static String generateClientTransactionId() {
		return String.format("%02d**%s",
							new SecureRandom().nextInt(100),
							UUID.randomUUID().toString());
	}

	/**
	 * Assigns the identifier and the type before initializeState, which leaves a new transaction
	 * in InitialState.
	 */
	public Transaction(ECLTransactionType type) {
		clientTransactionIdentifier = generateClientTransactionId();
		this.type = type;
		initializeState();
	}

	/**
	 * The attempt flags are only ever set to true here and are excluded from JSON, so a
	 * deserialized transaction starts with both false.
	 */
	void markAttemptedSend() {
		didAttemptToSend = true;
	}

	boolean didAttemptToSend() {
		return didAttemptToSend;
	}

	void markAttemptedOfflineProcessing() {
		didAttemptToProcessOffline = true;
	}

	boolean didAttemptToProcessOffline() {
		return didAttemptToProcessOffline;
	}

	@Override
	public ECLTransactionType getType() {
		return type;
	}

	// Replaces the current state with a new instance of the given class unless it is already of that class
	void transitionToState(Class<?> stateClass) {
		// Comparing exact classes means re-entering the current state keeps the existing instance;
		// otherwise a new one is built through its no-argument constructor, and if that throws,
		// the previous state stays in place.
		if (state == null || !state.getClass().equals(stateClass)) {
			try {
				state = (TransactionState) stateClass.newInstance();
			} catch (Exception ignored) {}
		}
	}

	void initializeState() {
		transitionToState(InitialState.class);
	}

	void enterProcessingState() {
		transitionToState(ProcessingState.class);
	}

	void enterOfflineState() {
		transitionToState(OfflineState.class);
	}

	void enterCompletedState() {
		transitionToState(CompletedState.class);
	}

	/**
	 * Defers to the current state object, so the answer changes with each transition.
	 */
	public boolean canCancel() {
		return state.canCancel();
	}

	@Override
	public ECLValidationErrors validate() {
		return new ECLValidationErrors();
	}

	/**
	 * setState stores any instance directly and skips the same-class check that transitionToState
	 * makes.
	 */
	TransactionState getState() {
		return state;
	}

	void setState(TransactionState state) {
		this.state = state;
	}

	void reset() {
	}

	@Override
	public ECLLanguageInformation getLanguageInformation() {
		return languageInformation;
	}

	void setLanguageInformation(ECLLanguageInformation languageInformation) {
		this.languageInformation = languageInformation;
	}

	public String getInvoiceNumber() { return invoiceNumber; }
	public void setInvoiceNumber(String invoiceNumber) {
		// Null or empty input, as judged by ECLStringUtil.isNullOrEmpty with its flag set, is
		// ignored and keeps the earlier value; anything else is stored trimmed, so " INV1 "
		// becomes "INV1".
		if (!ECLStringUtil.isNullOrEmpty(invoiceNumber, true)) {
			this.invoiceNumber = invoiceNumber.trim();
		}
	}

	public ECLExtraChargeInfo getExtraChargeInfo() { return extraChargeInfo; }
	public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
		this.extraChargeInfo = extraChargeInfo;
	}

	/**
	 * Returns null when no extra charge info has been set, and otherwise the outcome held by that
	 * info.
	 */
	public ECLExtraChargeLookupOutcome getExtraChargeLookupOutcome() {
		ECLExtraChargeLookupOutcome outcome = null;
		if (extraChargeInfo != null) {
			outcome = extraChargeInfo.getExtraChargeLookupOutcome();
		}
		return outcome;
	}
	public ECLExtraChargeDecision getExtraChargeDecision() { return extraChargeDecision; }
	public void setExtraChargeDecision(ECLExtraChargeDecision extraChargeDecision) {
		this.extraChargeDecision = extraChargeDecision;
	}

	public boolean getBypassCreditSurcharge() { return bypassCreditSurcharge; }
	public void setBypassCreditSurcharge(boolean bypass) { bypassCreditSurcharge = bypass; }
	public boolean allowForceCancel() {
		return allowForceCancel;
	}
	public void setAllowForceCancel(boolean allowForceCancel) { this.allowForceCancel = allowForceCancel; }

	@Override
	public String getTransactionLaneNumber() {
		return laneNumber;
	}
	/**
	 * Marked as the JSON setter for laneNumber, so deserialized values are trimmed too; unlike the
	 * invoice number, null clears the field and an empty string is kept.
	 */
	@Override
	@JsonProperty("laneNumber")
	public void setTransactionLaneNumber (String tranLN) {
		laneNumber = tranLN != null ? tranLN.trim() : null;
	}

	public String getMerchantTransactionReference() { return merchantTransactionReference; }
	public void setMerchantTransactionReference(String merchantTransactionReference) {
		// Follows the same rule as setInvoiceNumber: blank input is ignored and anything else is
		// stored trimmed.
		if (!ECLStringUtil.isNullOrEmpty(merchantTransactionReference, true)) {
			this.merchantTransactionReference = merchantTransactionReference.trim();
		}
	}


	@Override
	public String getClientTransactionIdentifier() {
		return clientTransactionIdentifier;
	}

	@Override
	public ECLCommerceError checkReceiptSupport() {
		return null;
	}

	/**
	 * Returns whether this {@link Transaction} was created by the extension.
	 * The base implementation returns true.
	 *
	 * @return Boolean result of whether the transaction was created with the extension
	 */
	public boolean isCreatedByExtension() {
		return true;
	}

	public boolean requireCardReaderByDefault() { return true; }

	/**
	 * Set attribute data that is specific to the type of transaction. Ignored by the base implementation.
	 * @param attributeName - Name of attribute to be set.
	 * @param attributeContents - Contents of attribute to be added to transaction request.
	 */
	public void setAttribute(String attributeName, String attributeContents) {

	}
	/**
	 * Set sensitive attribute data that is specific to the type of transaction. Ignored by the base implementation.
	 * @param attributeName - Name of attribute to be set.
	 * @param attributeContents - Contents of attribute to be added to transaction request.
	 */
	public void setAttribute(String attributeName, ECCSensitiveDataInterface attributeContents) {

	}

	@Override
	public ECLCurrencyCode getCurrencyCode() {
		// Default implementation returns null.
		return null;
	}

	/**
	 * Does nothing by default; subclasses that need card reader details override it.
	 */
	public void updateCardReaderTransactionDetails(CardTender cardTender,
										 ECLCardReaderTransactionDetails cardReaderDetails,
										 ECLAccountInterface account) {}

	public void setTimezone(ECLTimeZone timezone) {
		timezoneOffsetFromUTC = timezone;
	}

	public ECLTimeZone getTimezone(){
		return timezoneOffsetFromUTC;
	}

	public String getPurchaserReference(){
		return purchaserReference;
	}

	/**
	 * Stored exactly as given, with no trimming or blank check, unlike the references above.
	 */
	public void setPurchaserReference(String ref) {
		purchaserReference = ref;
	}

	void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	void setAccountCredentialsHash(String accountCredentialsHash) {
		this.accountCredentialsHash = accountCredentialsHash;
	}

	String getAccountCredentialsHash() {
		return accountCredentialsHash;
	}

	/**
	 * The credentials object is marked JsonIgnore, so it is never serialized, while the
	 * credentials hash field is.
	 */
	void setCredentials(AccountCredentials credentials) {
		this.credentials = credentials;
	}

	AccountCredentials getCredentials() {
		return credentials;
	}
}
