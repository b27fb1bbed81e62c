/*
 * Holds the state of one card payment as a transaction moves through it, and answers at each point
 * whether a step is still pending: signature capture, signature verification, voice referral, EMV
 * application choice, payment or account type choice, card presence, shopper interaction type,
 * AVS, session keys, and a keystore update. Each step follows the same pattern. A requirement
 * field is set from account or reader configuration, a handler records an answer or a
 * cancellation, and a query method combines the two to report whether the step is still needed.
 * Card data from a swipe or EMV read replaces the allowed-type and allowed-entry configuration as
 * the source of truth for the card type and manual-entry queries. Fields marked for Jackson are
 * serialized under their own names, while the card reader transaction is excluded.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import nornelin.graphics.Bitmap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class CardTender extends Tender implements ECLCardTenderInterface {

    /**
     * Length of an MMYY expiry string. setTokenExpirationDate rejects any other length before it
     * tries to parse the value.
     */
    @JsonIgnore
    private static final int TOKEN_EXPIRATION_DATE_LENGTH = 4;
    @JsonIgnore
    private static final String INVALID_TOKEN_EXPIRATION_DATE_MESSAGE = "Invalid token expiration date, should be in format of MMYY.\n\tThe contents must be 4-digit long string.\n\tMM must be between 1 and 12 inclusive.\n";

    /**
     * Set from account configuration. It is only one of three conditions that
     * isDigitalSignatureRequired checks.
     */
    @JsonProperty("accountConfigurationRequiresDigitalSignature")
    private boolean accountConfigurationRequiresDigitalSignature;
    /**
     * Raw requirement from configuration. getRequiresSignatureVerification hides it once
     * signatureVerification has left NotPerformed.
     */
    @JsonProperty("accountConfigurationRequiresSignatureVerification")
    private ECLSignatureVerificationRequirement accountConfigurationRequiresSignatureVerification;
    @JsonProperty("voiceReferralAuthorizationCode")
    private String voiceReferralAuthorizationCode;
    @JsonProperty("signatureVerification")
    private SignatureVerification signatureVerification;
    @JsonProperty("voiceReferralPhoneNumber")
    private String voiceReferralPhoneNumber;
    /**
     * Raw requirement from configuration. getRequiresVoiceReferral hides it once
     * voiceReferralAnswerProvided is true.
     */
    @JsonProperty("accountConfigurationRequiresVoiceReferral")
    private ECLVoiceReferralRequirement accountConfigurationRequiresVoiceReferral;
    /**
     * Set only by the referral handlers when a referral was configured as needed.
     * setLastVoiceReferralError clears it.
     */
    @JsonProperty("voiceReferralAnswerProvided")
    private boolean voiceReferralAnswerProvided;
    @JsonProperty("voiceReferralApproval")
    private boolean voiceReferralApproval;
    /**
     * Lower bound that validate compares against the captured signature bitmap. The no-argument
     * constructor sets it to 0x0.
     */
    @JsonProperty("minimumDigitalSignatureSize")
    private ECLDimension minimumDigitalSignatureSize;
    @JsonProperty("digitalSignature")
    private ECLSignatureData digitalSignature;
    @JsonProperty("lastSignatureError")
    private ECCError lastSignatureError;
    @JsonProperty("lastVoiceReferralError")
    private ECCError lastVoiceReferralError;
    @JsonProperty("generateToken")
    private boolean generateToken;
    @JsonProperty("addToken")
    private boolean addToken;
    @JsonProperty("magStripeCardData")
    private ECLMagStripeCardData magStripeCardData;
    @JsonProperty("emvCardData")
    private ECLEmvCardData emvCardData;
    /**
     * Candidate EMV applications. Together with emvApplicationSelected and
     * canceledEmvApplicationSelection, it forms the three-part selection state that the EMV
     * selection queries read.
     */
    @JsonProperty("emvApplications")
    private List<ECLEmvApplication> emvApplications;
    @JsonProperty("emvApplicationSelected")
    private ECLEmvApplication emvApplicationSelected;
    @JsonProperty("canceledEmvApplicationSelection")
    private boolean canceledEmvApplicationSelection;
    /**
     * Excluded from JSON, so a deserialized tender has no reader transaction until
     * setCardReaderTransaction is called.
     */
    @JsonIgnore
    private ECLCardReaderTransactionInterface cardReaderTransaction;
    @JsonProperty("tokenizedCardNumber")
    private String tokenizedCardNumber;
    @JsonProperty("tokenExpirationDate")
    private String tokenExpirationDate;
    /**
     * Configured entry modes. A TOKEN entry here is what marks the whole tender as tokenized, and
     * that switches several queries to fixed answers.
     */
    @JsonProperty("allowedCardEntryTypes")
    private EnumSet<ECLCardEntryType> allowedCardEntryTypes;
    /**
     * Owned by this object. The setter copies into this set and never keeps the caller's set.
     */
    @JsonProperty("transactionPaymentTypesAllowed")
    private EnumSet<ECLPaymentType> transactionPaymentTypesAllowed;
    @JsonProperty("transactionPaymentTypeSelected")
    private ECLPaymentType transactionPaymentTypeSelected;
    @JsonProperty("transactionPaymentTypeSelectionCancelled")
    private boolean transactionPaymentTypeSelectionCancelled;
    @JsonProperty("transactionAccountTypesAllowed")
    private EnumSet<ECLAccountType> transactionAccountTypesAllowed;
    @JsonProperty("transactionAccountTypeSelected")
    private ECLAccountType transactionAccountTypeSelected;
    @JsonProperty("transactionAccountTypeSelectionCancelled")
    private boolean transactionAccountTypeSelectionCancelled;
    @JsonProperty("allowedCardTypes")
    private EnumSet<ECLCardType> allowedCardTypes;
    /**
     * Null by default, which requiresCardReaderConfigurationSessionKeys treats the same as an
     * empty set.
     */
    @JsonProperty("requiredSessionKeyTypes")
    private EnumSet<ECLSessionKeyType> requiredSessionKeyTypes;
    /**
     * Tri-state presence flag. Null and UNKNOWN both count as unspecified for manually entered
     * cards.
     */
    @JsonProperty("cardPresent")
    private ECLTriState cardPresent;
    @JsonProperty("canCancelSignature")
    protected boolean canCancelSignature;
    @JsonProperty("isCanceledSignature")
    protected boolean isCanceledSignature;
    @JsonProperty("requiredAvsFields")
    private EnumSet<ECLAVSField> requiredAvsFields;
    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;
    @JsonProperty("originalAuthorizationResponseData")
    private String originalAuthorizationResponseData;
    @JsonProperty("ps2000Data")
    private String ps2000Data;
    @JsonProperty("binLookupResult")
    private ECLBinLookupResult binLookupResult;
    @JsonProperty("didHandleBinLookupResult")
    private boolean didHandleBinLookupResult;
    @JsonProperty("dccEligibilityInfo")
    private ECLDccEligibilityInfo dccEligibilityInfo;
    @JsonProperty("dccDecision")
    private ECLDccDecision dccDecision;
    @JsonProperty("bypassDcc")
    private boolean bypassDcc;
    @JsonProperty("requiresCardReaderKeystoreInfoUpdate")
    private boolean requiresCardReaderKeystoreInfoUpdate;
    @JsonProperty("didUpdateCardReaderKeystoreInfo")
    private boolean didUpdateCardReaderKeystoreInfo;
    @JsonProperty("connectionParameters")
    private Map<ECLConnectionParameter, String> connectionParameters;
    /**
     * Defaults to true, so manual-key transactions ask for AVS unless this is turned off.
     */
    @JsonProperty("requireAvsForManualKeyTransaction")
    private boolean requireAvsForManualKeyTransaction = true;
    /**
     * Entry modes the connected reader reports. isEmvCardReader reads this set, and its setter
     * refills it in place.
     */
    @JsonProperty("supportedCardEntryModesFromCardReader")
    private EnumSet<ECLCardEntryType> supportedCardEntryModesFromCardReader;
    @JsonProperty("bypassDuplicationTransactionCheckOnCardReader")
    private boolean bypassDuplicationTransactionCheckOnCardReader;
    /**
     * Defaults to IN_PERSON. requiresSpecifyingShopperInteractionType treats that value as not yet
     * chosen when the card is not present.
     */
    @JsonProperty("shopperInteractionType")
    private ECLShopperInteractionType shopperInteractionType = ECLShopperInteractionType.IN_PERSON;
    @JsonProperty("credentialOnFileType")
    private ECLCredentialOnFileType credentialOnFileType = null;
    @JsonProperty("panToken")
    private ECLPanToken panToken = null;

    /**
     * Jackson uses this constructor to build the object before it fills the annotated fields. The
     * 0x0 minimum means validate never flags a bitmap for being too small.
     */
    @JsonCreator
    public CardTender() {
        this(new ECLDimension(0, 0));
    }

    /**
     * Sets every requirement to its not-required state and creates empty, mutable sets. The
     * setters clear and refill those sets, so they must not be null. By default, credit and debit
     * cards are allowed, along with swipe, contactless mag stripe, EMV contact, EMV contactless
     * and mobile entry.
     */
    public CardTender(ECLDimension minSize) {
        minimumDigitalSignatureSize = minSize;
        accountConfigurationRequiresVoiceReferral = ECLVoiceReferralRequirement.NOT_REQUIRED;
        accountConfigurationRequiresSignatureVerification = ECLSignatureVerificationRequirement.NOT_REQUIRED;
        signatureVerification = SignatureVerification.NotPerformed;
        emvApplications = new ArrayList<>();
        requiredSessionKeyTypes = null; // by default no session key types required
        allowedCardTypes = EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
        allowedCardEntryTypes = EnumSet.of(ECLCardEntryType.SWIPE,
                ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.EMV_CONTACT,
                ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MOBILE);
        transactionPaymentTypesAllowed = EnumSet.noneOf(ECLPaymentType.class);
        transactionAccountTypesAllowed = EnumSet.noneOf(ECLAccountType.class);
        signatureOption = ECLSignatureOption.DISABLED;
        supportedCardEntryModesFromCardReader = EnumSet.noneOf(ECLCardEntryType.class);
    }

    @Override
    public void requiresVoiceReferral() {
        setAccountConfigurationRequiresVoiceReferral(ECLVoiceReferralRequirement.REQUIRED);
    }

    /**
     * True only while all three conditions hold: configuration asks for a signature, none has been
     * captured, and the signature option allows one for this entry mode. A cancelled placeholder
     * from cancelSignature counts as captured, so the result becomes false.
     */
    @Override
    public boolean isDigitalSignatureRequired() {
        return accountConfigurationRequiresDigitalSignature && digitalSignature == null && this.isSignatureOptionEnabled();
    }

    /**
     * Once a verified or unverified answer is recorded, this reports NOT_REQUIRED no matter what
     * is configured. setLastSignatureError is the only method shown that moves the state back to
     * NotPerformed.
     */
    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        if (signatureVerification != SignatureVerification.NotPerformed) {
            return ECLSignatureVerificationRequirement.NOT_REQUIRED;
        }
        return accountConfigurationRequiresSignatureVerification;
    }

    /**
     * Answering a referral switches this to NOT_REQUIRED. A later setLastVoiceReferralError brings
     * the configured requirement back.
     */
    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        if (voiceReferralAnswerProvided) {
            return ECLVoiceReferralRequirement.NOT_REQUIRED;
        }
        return accountConfigurationRequiresVoiceReferral;
    }

    @Override
    public ECLSignatureData getDigitalSignature() {
        return digitalSignature;
    }

    /**
     * Storing a signature also clears any earlier signature error, so the error and the signature
     * are not both set at once.
     */
    @Override
    public void setDigitalSignature(ECLSignatureData signatureParam) {
        digitalSignature = signatureParam;
        lastSignatureError = null;
    }

    @Override
    public void setSignatureVerificationHandledAndVerified() {
        signatureVerification = SignatureVerification.Verified;
    }

    @Override
    public void setSignatureVerificationHandledAndUnverified() {
        signatureVerification = SignatureVerification.NotVerified;
    }

    /**
     * Records the approval and its code whatever the configuration. The answered flag is set only
     * when a referral was configured as needed; when the configuration is NOT_REQUIRED, the flag
     * stays false.
     */
    @Override
    public void setVoiceReferralHandledAndApproved(String authorizationCode) {
        if (accountConfigurationRequiresVoiceReferral != ECLVoiceReferralRequirement.NOT_REQUIRED) {
            voiceReferralAnswerProvided = true;
        }
        voiceReferralApproval = true;
        lastVoiceReferralError = null;
        voiceReferralAuthorizationCode = authorizationCode;
    }

    /**
     * Mirror of the approval handler. It drops any authorization code from an earlier approval, so
     * a denial never carries a stale code.
     */
    @Override
    public void setVoiceReferralHandledAndDenied() {
        if (accountConfigurationRequiresVoiceReferral != ECLVoiceReferralRequirement.NOT_REQUIRED) {
            voiceReferralAnswerProvided = true;
        }
        lastVoiceReferralError = null;
        voiceReferralApproval = false;
        voiceReferralAuthorizationCode = null;
    }

    /**
     * Adds one check to the base validation: a captured signature bitmap must meet the minimum in
     * both dimensions. For example, with a minimum of 300x100, a 400x80 bitmap fails because 80 is
     * less than 100. If there is no signature or no bitmap, nothing is added.
     */
    @Override
    public ECLValidationErrors validate(ECLTransactionType transactionType) {
        ECLValidationErrors problems = super.validate(transactionType);

        if (this.digitalSignature != null) {
            Bitmap image = this.digitalSignature.getBitmap();
            if (image != null) {
                if (image.getWidth() < this.minimumDigitalSignatureSize.getWidth() || image.getHeight() < this.minimumDigitalSignatureSize.getHeight()) {
                    problems.addCommerceErrorCode(ECLCommerceError.Codes.ECLTransactionValidationSignatureSmall);
                }
            }
        }

        return problems;
    }

    public boolean doesAccountConfigurationRequiresDigitalSignature() {
        return accountConfigurationRequiresDigitalSignature;
    }

    public void setAccountConfigurationRequiresDigitalSignature(boolean value) {
        accountConfigurationRequiresDigitalSignature = value;
    }

    public ECLSignatureVerificationRequirement doesAccountConfigurationRequiresSignatureVerification() {
        return accountConfigurationRequiresSignatureVerification;
    }

    public void setAccountConfigurationRequiresSignatureVerification(ECLSignatureVerificationRequirement value) {
        accountConfigurationRequiresSignatureVerification = value;
    }

    public String getVoiceReferralAuthorizationCode() {
        return voiceReferralAuthorizationCode;
    }

    @Override
    public String getVoiceReferralPhoneNumber() {
        return voiceReferralPhoneNumber;
    }

    public void setVoiceReferralPhoneNumber(String value) {
        voiceReferralPhoneNumber = value;
    }

    public ECLVoiceReferralRequirement getAccountConfigurationRequiresVoiceReferral() {
        return accountConfigurationRequiresVoiceReferral;
    }

    public void setAccountConfigurationRequiresVoiceReferral(ECLVoiceReferralRequirement value) {
        accountConfigurationRequiresVoiceReferral = value;
    }

    public boolean isVoiceReferralApproval() {
        return voiceReferralApproval;
    }

    public boolean isSignatureVerified() {
        return signatureVerification == SignatureVerification.Verified;
    }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        return minimumDigitalSignatureSize;
    }

    @Override
    public ECCError getLastSignatureError() {
        return lastSignatureError;
    }

    /**
     * A non-null error throws away the captured signature and resets verification to NotPerformed.
     * That makes isDigitalSignatureRequired and the verification requirement active again, so a
     * new signature can be requested. Passing null only clears the error.
     */
    public void setLastSignatureError(ECCError error) {
        lastSignatureError = error;
        if (error != null) {
            digitalSignature = null;
            signatureVerification = SignatureVerification.NotPerformed;
        }
    }

    public boolean isSignatureVerificationAnswerProvided() {
        return signatureVerification != SignatureVerification.NotPerformed;
    }

    public boolean isVoiceReferralAnswerProvided() {
        return voiceReferralAnswerProvided;
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return lastVoiceReferralError;
    }

    /**
     * Any call, even with null, marks the referral as unanswered, so getRequiresVoiceReferral
     * again returns the configured requirement.
     */
    public void setLastVoiceReferralError(ECCError error) {
        lastVoiceReferralError = error;
        voiceReferralAnswerProvided = false;
    }

    /**
     * Based on what the reader reports it supports, not on how this card was actually read.
     */
    public boolean isEmvCardReader() {
        return supportedCardEntryModesFromCardReader.contains(ECLCardEntryType.EMV_CONTACT)
                || supportedCardEntryModesFromCardReader.contains(ECLCardEntryType.EMV_PROXIMITY);
    }

    /**
     * Replaces the contents of the existing set instead of keeping the argument, so later changes
     * to the caller's set do not leak in. A null argument leaves the set empty.
     */
    public void setSupportedCardEntryModesFromCardReader(EnumSet<ECLCardEntryType> supportedCardEntryModesFromCardReader) {
        this.supportedCardEntryModesFromCardReader.clear();
        if (supportedCardEntryModesFromCardReader != null) {
            this.supportedCardEntryModesFromCardReader.addAll(supportedCardEntryModesFromCardReader);
        }
    }

    /**
     * Tokenized tenders never ask for a new token, whatever the flag holds. isAddToken applies the
     * same rule.
     */
    @Override
    public boolean isGenerateToken() {
        if (this.isTokenizedCard()) { return false; }

        return generateToken;
    }

    @Override
    public void setGenerateToken(boolean generateToken) {
        this.generateToken = generateToken;
    }

    @Override
    public boolean isAddToken() {
        if (this.isTokenizedCard()) { return false; }

        return addToken;
    }

    @Override
    public void setAddToken(boolean addToken) {
        this.addToken = addToken;
    }

    /**
     * Tokenization depends only on TOKEN being among the configured entry types, not on whether a
     * token number has been set.
     */
    @Override
    public boolean isTokenizedCard() {
        return allowedCardEntryTypes.contains(ECLCardEntryType.TOKEN);
    }

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CARD;
    }

    @Override
    public ECLCredentialOnFileType getCredentialOnFileType() {
        return credentialOnFileType;
    }

    @Override
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public void setPanToken(ECLPanToken panToken) { this.panToken = panToken; }

    @Override
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLPanToken getPanToken() { return panToken; }

    /**
     * A tokenized tender needs a non-empty token number, and card data is ignored. Otherwise,
     * either mag stripe or EMV data is enough. For example, with TOKEN configured and an empty
     * string as the number, card data is still required.
     */
    @Override
    public boolean isCardDataRequired() {
        if (this.isTokenizedCard()) {
            return tokenizedCardNumber == null || tokenizedCardNumber.length() == 0;
        } else {
            return magStripeCardData == null && emvCardData == null;
        }
    }

    public ECLMagStripeCardData getMagStripeCardData() {
        return magStripeCardData;
    }

    public void setMagStripeCardData(ECLMagStripeCardData value) {
        magStripeCardData = value;
    }

    public ECLEmvCardData getEmvCardData() {
        return emvCardData;
    }

    public void setEmvCardData(ECLEmvCardData emvCardData) {
        this.emvCardData = emvCardData;
    }

    @Override
    public List<ECLEmvApplication> getEmvApplications() {
        return emvApplications;
    }

    /**
     * A new candidate list invalidates any earlier choice or cancellation, so selection starts
     * over. The list is held by reference.
     */
    public void setEmvApplications(List<ECLEmvApplication> emvApplications) {
        this.emvApplications = emvApplications;
        emvApplicationSelected = null;
        canceledEmvApplicationSelection = false;
    }

    @Override
    public ECLEmvApplication getSelectedEmvApplication() {
        return emvApplicationSelected;
    }

    @Override
    public void setSelectedEmvApplication(ECLEmvApplication emvApplication) {
        emvApplicationSelected = emvApplication;
    }

    /**
     * Needed only while candidates exist, none is chosen, and the choice was not cancelled.
     * Tokenized tenders skip this step.
     */
    @Override
    public boolean isEmvApplicationSelectionRequired() {
        if (this.isTokenizedCard()) { return false; }

        return emvApplications.size() > 0 && emvApplicationSelected == null && !canceledEmvApplicationSelection;
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        return new ECLEmvApplicationSelectionRequirement(emvApplications);
    }

    /**
     * Counterpart of the requirement check. After a choice or a cancellation with candidates
     * present this is true, and with an empty list it is always false.
     */
    public boolean didSelectApplication() {
        return emvApplications.size() > 0 && (emvApplicationSelected != null || canceledEmvApplicationSelection);
    }

    /**
     * Cancelling clears any choice as well, so the selection is finished without an application.
     */
    @Override
    public void cancelEmvApplicationSelection() {
        canceledEmvApplicationSelection = true;
        emvApplicationSelected = null;
    }

    /**
     * Clears the held list in place. Because setEmvApplications keeps the list by reference, the
     * list the caller passed in is emptied too.
     */
    public void resetEmvApplicationSelectionState() {
        emvApplications.clear();
        canceledEmvApplicationSelection = false;
        emvApplicationSelected = null;
    }

    @Override
    public EnumSet<ECLPaymentType> getTransactionPaymentTypesAllowed() {
        return transactionPaymentTypesAllowed;
    }

    /**
     * Copies the allowed types into the owned set and resets the choice and cancellation, so a new
     * set always asks for a fresh selection. A null argument leaves no types, and then no
     * selection is required.
     */
    public void setTransactionPaymentTypesAllowed(EnumSet<ECLPaymentType> paymentTypes) {
        transactionPaymentTypesAllowed.clear();
        if (paymentTypes != null) {
            transactionPaymentTypesAllowed.addAll(paymentTypes);
        }
        transactionPaymentTypeSelected = null;
        transactionPaymentTypeSelectionCancelled = false;
    }

    @Override
    public ECLPaymentType getTransactionPaymentTypeSelected() {
        return transactionPaymentTypeSelected;
    }

    @Override
    public void setTransactionPaymentTypeSelected(ECLPaymentType paymentType) {
        transactionPaymentTypeSelected = paymentType;
    }

    /**
     * Required only while types are offered, none is chosen, and the step was not cancelled. An
     * empty allowed set skips the step.
     */
    @Override
    public boolean isTransactionPaymentTypeSelectionRequired() {
        return !transactionPaymentTypesAllowed.isEmpty() && transactionPaymentTypeSelected == null && !transactionPaymentTypeSelectionCancelled;
    }

    @Override
    public ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement() {
        return new ECLPaymentTypeSelectionRequirement(transactionPaymentTypesAllowed);
    }

    /**
     * True once types are offered and either a choice or a cancellation is recorded.
     */
    public boolean didTransactionPaymentTypeSelection() {
        return !transactionPaymentTypesAllowed.isEmpty() && (transactionPaymentTypeSelected != null || transactionPaymentTypeSelectionCancelled);
    }

    @Override
    public void cancelTransactionPaymentTypeSelection() {
        transactionPaymentTypeSelectionCancelled = true;
        transactionPaymentTypeSelected = null;
    }

    /**
     * Empties the owned allowed set, which also makes both the requirement query and the
     * completion query return false.
     */
    public void resetTransactionPaymentTypeSelectionState() {
        transactionPaymentTypesAllowed.clear();
        transactionPaymentTypeSelectionCancelled = false;
        transactionPaymentTypeSelected = null;
    }

    @Override
    public EnumSet<ECLAccountType> getTransactionAccountTypesAllowed() {
        return transactionAccountTypesAllowed;
    }

    /**
     * Same copy-and-reset behaviour as the payment-type setter, applied to account types.
     */
    public void setTransactionAccountTypesAllowed(EnumSet<ECLAccountType> accountTypes) {
        transactionAccountTypesAllowed.clear();
        if (accountTypes != null) {
            transactionAccountTypesAllowed.addAll(accountTypes);
        }
        transactionAccountTypeSelected = null;
        transactionAccountTypeSelectionCancelled = false;
    }

    @Override
    public ECLAccountType getTransactionAccountTypeSelected() {
        return transactionAccountTypeSelected;
    }

    @Override
    public void setTransactionAccountTypeSelected(ECLAccountType accountType) {
        transactionAccountTypeSelected = accountType;
    }

    /**
     * Required only while types are offered, none is chosen, and the step was not cancelled.
     */
    @Override
    public boolean isTransactionAccountTypeSelectionRequired() {
        return !transactionAccountTypesAllowed.isEmpty() && transactionAccountTypeSelected == null && !transactionAccountTypeSelectionCancelled;
    }

    @Override
    public ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement() {
        return new ECLAccountTypeSelectionRequirement(transactionAccountTypesAllowed);
    }

    /**
     * True once types are offered and either a choice or a cancellation is recorded.
     */
    public boolean didTransactionAccountTypeSelection() {
        return !transactionAccountTypesAllowed.isEmpty() && (transactionAccountTypeSelected != null || transactionAccountTypeSelectionCancelled);
    }

    @Override
    public void cancelTransactionAccountTypeSelection() {
        transactionAccountTypeSelectionCancelled = true;
        transactionAccountTypeSelected = null;
    }

    /**
     * Empties the owned allowed set and drops any choice or cancellation.
     */
    public void resetTransactionAccountTypeSelectionState() {
        transactionAccountTypesAllowed.clear();
        transactionAccountTypeSelectionCancelled = false;
        transactionAccountTypeSelected = null;
    }

    public ECLCardReaderTransactionInterface getCardReaderTransaction() {
        return cardReaderTransaction;
    }

    public void setCardReaderTransaction(ECLCardReaderTransactionInterface transaction) {
        cardReaderTransaction = transaction;
    }

    @Override
    public boolean hasMagStripeData() {
        return magStripeCardData != null;
    }

    @Override
    public boolean hasEmvData() {
        return emvCardData != null;
    }

    public boolean hasManualKeyedCardData() {
        return false;
    }

    /**
     * Works on a clone and loops over the original, so allowedCardTypes is never changed and the
     * set being looped over is never modified. For example, allowed {CREDIT, DEBIT} and supported
     * {CREDIT, DEBIT} give {CREDIT, DEBIT}. If manual entry applies, DEBIT is then dropped,
     * leaving {CREDIT}.
     */
    public EnumSet<ECLCardType> getFinalCardTypes(EnumSet<ECLCardType> supportedCardTypesForTransaction) {
        EnumSet<ECLCardType> finalList = allowedCardTypes.clone();

        for (ECLCardType cardType : allowedCardTypes) {
            if (!supportedCardTypesForTransaction.contains(cardType)) {
                finalList.remove(cardType);
            }
        }

        if (isManualCardEntry() && finalList.contains(ECLCardType.DEBIT)) {
            finalList.remove(ECLCardType.DEBIT);
        }

        return finalList;
    }

    /**
     * With no configured entry types, every mode the transaction supports is allowed. Otherwise
     * the result is the intersection of the two sets. TOKEN in that intersection wins on its own,
     * and EBT tenders are then limited to swipe and manual entry.
     */
    public EnumSet<ECLCardEntryType> getFinalCardEntryTypes(EnumSet<ECLCardEntryType> supportedCardEntryTypesForTransaction) {
        if ((this.allowedCardEntryTypes == null) || (this.allowedCardEntryTypes.isEmpty())) {
            return EnumSet.copyOf(supportedCardEntryTypesForTransaction);
        }

        EnumSet<ECLCardEntryType> finalList = this.allowedCardEntryTypes.clone();

        for (ECLCardEntryType cardEntryType : this.allowedCardEntryTypes) {
            if (!supportedCardEntryTypesForTransaction.contains(cardEntryType)) {
                finalList.remove(cardEntryType);
            }
        }

        if (finalList.contains(ECLCardEntryType.TOKEN)) {
            return EnumSet.of(ECLCardEntryType.TOKEN);
        }

        // For example, the default allowed set intersected with supported {SWIPE, EMV_CONTACT}
        // gives {SWIPE, EMV_CONTACT}. For an EBT tender this is then cut to {SWIPE}.
        if (this.isEbtCashBenefit() || this.isEbtFoodStamp()) {
            finalList.retainAll(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MANUALLY_ENTERED));
        }

        return finalList;
    }

    /**
     * Before a card is read, the answer comes from whether manual entry is configured. After mag
     * stripe data arrives, it comes from that data's recorded source. EMV data does not affect the
     * result.
     */
    @Override
    public boolean isManualCardEntry() {
        if (magStripeCardData == null) {
            return allowedCardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED);
        }

        return magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED;
    }

    /**
     * Tokenized tenders always count as credit. Before card data is read, only an exact {CREDIT}
     * configuration counts, so the default {CREDIT, DEBIT} answers false both here and in
     * isDebitCard.
     */
    @Override
    public boolean isCreditCard() {
        if (this.isTokenizedCard()) { return true; }

        if (magStripeCardData == null) {
            return allowedCardTypes.equals(EnumSet.of(ECLCardType.CREDIT));
        }

        return magStripeCardData.getCardType() == ECLCardType.CREDIT;
    }

    /**
     * Tokenized tenders are never debit. Otherwise the card data's type decides, or an exact
     * {DEBIT} configuration when no card has been read.
     */
    @Override
    public boolean isDebitCard() {
        if (this.isTokenizedCard()) { return false; }

        if (magStripeCardData == null) {
            return allowedCardTypes.equals(EnumSet.of(ECLCardType.DEBIT));
        }

        return magStripeCardData.getCardType() == ECLCardType.DEBIT;
    }

    /**
     * Based only on the configuration being exactly {EBT_FOOD_STAMP}, whatever card data has been
     * read. isEbtCashBenefit follows the same rule.
     */
    @Override
    public boolean isEbtFoodStamp() {
        if (this.isTokenizedCard()) { return false; }

        return allowedCardTypes.equals(EnumSet.of(ECLCardType.EBT_FOOD_STAMP));
    }

    @Override
    public boolean isEbtCashBenefit() {
        if (this.isTokenizedCard()) { return false; }

        return allowedCardTypes.equals(EnumSet.of(ECLCardType.EBT_CASH_BENEFIT));
    }

    /**
     * Stores the caller's set directly. Tokenization and the manual-entry queries read it, and
     * adding TOKEN switches those queries to their tokenized answers.
     */
    @Override
    public void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryTypes) {
        this.allowedCardEntryTypes = cardEntryTypes;
    }

    @Override
    public void setAllowedCardTypes(EnumSet<ECLCardType> cardTypes) {
        this.allowedCardTypes = cardTypes;
    }

    public String getTokenizedCardNumber() {
        return this.tokenizedCardNumber;
    }

    @Override
    public void setTokenizedCardNumber(String tokenizedCardNumber) {
        this.tokenizedCardNumber = tokenizedCardNumber;
    }

    public String getTokenExpirationDate() {
        return this.tokenExpirationDate;
    }

    /**
     * Each check throws the same invalid-expiry error, and the field is assigned only after every
     * check passes, so a rejected value leaves the previous date in place. For example, 0526
     * parses to 526, giving month 5, and is accepted. 1326 gives month 13 and 0026 gives month 0,
     * and both are rejected. The year digits are not range-checked.
     */
    @Override
    public void setTokenExpirationDate(String tokenExpirationDate) throws ECLCommerceException {
        // A blank string is rejected here, before the length check, so whitespace-only input never
        // reaches parsing.
        if (tokenExpirationDate == null || tokenExpirationDate.trim().isEmpty()) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry,
                    INVALID_TOKEN_EXPIRATION_DATE_MESSAGE);
        }

        if (tokenExpirationDate.length() != TOKEN_EXPIRATION_DATE_LENGTH) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry,
                    INVALID_TOKEN_EXPIRATION_DATE_MESSAGE);
        }

        int tokenExpirationDateDigital;
        // Any parse failure, such as letters in the string, is turned into the same invalid-expiry
        // error.
        try {
            tokenExpirationDateDigital = Integer.parseInt(tokenExpirationDate);
        } catch (Exception e) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry,
                    INVALID_TOKEN_EXPIRATION_DATE_MESSAGE);
        }

        // The first two digits of MMYY represent Month in Date
        int monthOfTokenExpirationDate = tokenExpirationDateDigital / 100;
        if (monthOfTokenExpirationDate < 1 || monthOfTokenExpirationDate > 12) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry,
                    INVALID_TOKEN_EXPIRATION_DATE_MESSAGE);
        }
        this.tokenExpirationDate = tokenExpirationDate;
    }

    @Override
    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    @Override
    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = cardPresent;
    }

    @Override
    public ECLShopperInteractionType getShopperInteractionType() {
        return shopperInteractionType;
    }

    @Override
    public void setShopperInteractionType(ECLShopperInteractionType shopperInteractionType) {
        this.shopperInteractionType = shopperInteractionType;
    }

    @Override
    public void setRequireAvsForManualKeyTransaction(boolean requireAvs) {
        this.requireAvsForManualKeyTransaction = requireAvs;
    }

    @Override
    public boolean getRequireAvsForManualKeyTransaction() {
        return requireAvsForManualKeyTransaction;
    }

    @Override
    public void setCredentialOnFileType(ECLCredentialOnFileType credentialOnFileType) {
        this.credentialOnFileType = credentialOnFileType;
    }

    /**
     * Only manually entered cards have to state whether the card was present. A null value and
     * UNKNOWN both leave this returning true until YES or NO is set.
     */
    @Override
    public boolean requiresSpecifyingCardPresence() {
        boolean cardNotPresentRequired = false;
        if (this.isManualCardEntry() && (cardPresent == null || cardPresent == ECLTriState.UNKNOWN)) {
            cardNotPresentRequired = true;
        }
        return cardNotPresentRequired;
    }

    /**
     * Applies only to manual entry with the card stated as absent. The IN_PERSON default, or null,
     * still counts as unchosen, so a remote interaction type must be set before this returns
     * false.
     */
    @Override
    public boolean requiresSpecifyingShopperInteractionType() {
       boolean requiresSpecifyingShopperInteractionType = false;
        if (this.isManualCardEntry()
                && cardPresent==ECLTriState.NO
                && (shopperInteractionType==ECLShopperInteractionType.IN_PERSON || shopperInteractionType==null)) {
            requiresSpecifyingShopperInteractionType=true;
        }
        return requiresSpecifyingShopperInteractionType;
    }

    /**
     * A null or empty set means no session keys need to be loaded into the reader configuration.
     */
    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        boolean requiresLoadingSessionKeys = false;
        if (requiredSessionKeyTypes != null && !requiredSessionKeyTypes.isEmpty()) {
            requiresLoadingSessionKeys = true;
        }
        return requiresLoadingSessionKeys;
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return new ECLCardReaderConfigurationSessionKeysRequirement(requiredSessionKeyTypes);
    }

    public void setRequiredSessionKeys (EnumSet<ECLSessionKeyType> sessionKeyTypes) {
        requiredSessionKeyTypes = sessionKeyTypes;
    }

    public EnumSet<ECLSessionKeyType> getRequiredSessionKeys() {
        return requiredSessionKeyTypes;
    }

    /**
     * True after an explicit cancelSignature, or when the stored signature data itself reports
     * cancellation.
     */
    public boolean isCanceledSignature() {
        if (isCanceledSignature) {
            return true;
        }

        return digitalSignature != null && digitalSignature.isCancelled();
    }

    /**
     * Three-state result of signature verification. NotPerformed is the only state in which the
     * configured verification requirement is still reported.
     */
    enum SignatureVerification {
        NotPerformed,
        Verified,
        NotVerified
    }

    public void setCanCancelSignature(boolean can) {
        canCancelSignature = can;
    }

    @Override
    public boolean canCancelSignature() {
        return canCancelSignature;
    }

    /**
     * Does nothing unless cancelling was allowed. When it is allowed, the cancelled placeholder
     * fills the signature slot, which makes isDigitalSignatureRequired return false.
     */
    @Override
    public void cancelSignature() {
        if(canCancelSignature) {
            digitalSignature = ECLSignatureData.createCancelledSignature();
            isCanceledSignature = true;
        }
    }

    public ECLDccEligibilityInfo getDccEligibilityInfo() {
        return dccEligibilityInfo;
    }

    public void setDccEligibilityInfo(ECLDccEligibilityInfo dccEligibilityInfo) {
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

    @Override
    public ECLDccDecision getDccDecision() {
        return dccDecision;
    }

    public void setDccDecision(ECLDccDecision dccDecision) {
        this.dccDecision = dccDecision;
    }

    public boolean isBypassDcc() {
        return bypassDcc;
    }

    public void setBypassDcc(boolean bypassDcc) {
        this.bypassDcc = bypassDcc;
    }

    /**
     * True only for mag stripe data read contactlessly. EMV contactless reads do not count.
     */
    public boolean isContactlessMagStripe() {
        return this.hasMagStripeData()
                && this.magStripeCardData.getSource() == ECLCardEntryType.MSD_PROXIMITY;
    }

    public boolean hasCardData() {
        return (this.hasMagStripeData() || this.hasEmvData());
    }

    /**
     * Never asks for AVS before card data exists or when no fields are listed. For example, with
     * required fields {ZIP, STREET} and only ZIP present, the missing STREET makes this return
     * true.
     */
    @Override
    public boolean requiresAvs() {
        if (!this.hasCardData()) {
            return false;
        }

        if (this.requiredAvsFields == null || this.requiredAvsFields.isEmpty()) {
            // If we don't care about any AVS fields, then AVS is not required.
            return false;
        }

        for (ECLAVSField field : this.requiredAvsFields) {
            if (!this.hasAvsData(field)) {
                // If any AVS field we care about is missing, then we need AVS info.
                return true;
            }
        }

        return false;
    }

    /**
     * True from the time a required update is flagged until updateCardReaderKeystoreInfo is
     * called.
     */
    @Override
    public boolean requiresCardReaderKeystoreInfoUpdate() {
        return requiresCardReaderKeystoreInfoUpdate && !didUpdateCardReaderKeystoreInfo;
    }

    /**
     * Marks the update as done and keeps the parameters for getConnectionParameters. It does not
     * check that an update was requested.
     */
    @Override
    public void updateCardReaderKeystoreInfo(Map<ECLConnectionParameter, String> connectionParameters) {
        this.didUpdateCardReaderKeystoreInfo = true;
        this.connectionParameters = connectionParameters;
    }

    public void setRequiresCardReaderKeystoreInfoUpdate() {
        this.requiresCardReaderKeystoreInfoUpdate = true;
    }

    /**
     * Counts an update only if one was also required, so an update made without a request returns
     * false here.
     */
    public boolean didUpdateCardReaderKeystoreInfo() {
        return requiresCardReaderKeystoreInfoUpdate && didUpdateCardReaderKeystoreInfo;
    }

    public Map<ECLConnectionParameter, String> getConnectionParameters() {
        return connectionParameters;
    }

    /**
     * Returns the keystore step to its initial state, so it can be required again later.
     */
    public void resetCardReaderKeystoreInfoUpdateState() {
        requiresCardReaderKeystoreInfoUpdate = false;
        didUpdateCardReaderKeystoreInfo = false;
        connectionParameters = null;
    }

    @Override
    public void setRequiredAvsFields(EnumSet<ECLAVSField> requiredAvsFields) {
        this.requiredAvsFields = requiredAvsFields;
    }

    /**
     * Falls back to DISABLED when the stored option is null, so isSignatureOptionEnabled always
     * receives a non-null value to switch on.
     */
    public ECLSignatureOption getSignatureOption() {
        if (signatureOption != null) {
            return signatureOption;
        }

        return ECLSignatureOption.DISABLED;
    }

    @Override
    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }

    /**
     * OPTIONAL and ENABLED_ALL allow a signature for any entry mode. ENABLED_MSR_ONLY allows one
     * only for a swipe, or for a manually entered mag stripe card that is marked as present.
     * DISABLED and any other value allow none.
     */
    public boolean isSignatureOptionEnabled() {
        switch (this.getSignatureOption()) {
            case OPTIONAL:
            case ENABLED_ALL:
                return true;

            case ENABLED_MSR_ONLY:
                return (this.isMagStripeSwiped() || this.isManuallyEnteredMagStripeCardPresent());

            default:
                return false;
        }
    }

    private boolean isMagStripeSwiped() {
        return this.hasMagStripeData() && this.magStripeCardData.getSource() == ECLCardEntryType.SWIPE;
    }

    /**
     * Needs card presence to be YES. Null or UNKNOWN presence excludes manual entries from the
     * mag-stripe-only signature option.
     */
    private boolean isManuallyEnteredMagStripeCardPresent() {
        return this.hasMagStripeData()
                && this.magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED
                && this.cardPresent == ECLTriState.YES;
    }

    public String getOriginalAuthorizationResponseData() {
        return originalAuthorizationResponseData;
    }

    @Override
    public void setOriginalAuthorizationResponseData(String originalAuthorizationResponseData) {
        this.originalAuthorizationResponseData = originalAuthorizationResponseData;
    }

    public String getPs2000Data() {
        return ps2000Data;
    }

    @Override
    public void setPs2000Data(String ps2000Data) {
        this.ps2000Data = ps2000Data;
    }

    public ECLBinLookupResult getBinLookupResult() {
        return binLookupResult;
    }

    public void setBinLookupResult(ECLBinLookupResult binLookupResult) {
        this.binLookupResult = binLookupResult;
    }

    public boolean didHandleBinLookupResult() {
        return didHandleBinLookupResult;
    }

    public void setDidHandleBinLookupResult(boolean didHandleBinLookupResult) {
        this.didHandleBinLookupResult = didHandleBinLookupResult;
    }

    @Override
    public boolean isBypassDuplicationTransactionCheckOnCardReader() {
        return bypassDuplicationTransactionCheckOnCardReader;
    }

    @Override
    public void setBypassDuplicationTransactionCheckOnCardReader(boolean bypassDuplicationTransactionCheckOnCardReader) {
        this.bypassDuplicationTransactionCheckOnCardReader = bypassDuplicationTransactionCheckOnCardReader;
    }
}
