/*
 * Holds the result of a card transaction: authorization details, card and cardholder data,
 * amounts, language, DCC figures and token fields. A self-typed GenericBuilder gathers values
 * through chained setters, and validateParameters checks that amounts and currencies agree when
 * the result is approved. Builder.build and buildBasedOn return a new outcome, or null when that
 * check fails. Three constructors fill the fields from a builder, from another outcome, or from a
 * parent outcome merged with builder values. After construction, successful maps approval and
 * state to an error or null, updateResult and voidOutcome set state to UNCOMMITTED when an
 * approval is withdrawn, and getCurrencyCode falls back to the currencies of the amounts held
 * here.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;

/**
 * ECLCardTransactionOutcome
 *
 * Represents the outcome of a card transaction.
 */
@SupportedSince(Version = "2.4.0")
@CsdkApiChange (version = "6.8.0", type = ECLApiChangeType.Update)
public class ECLCardTransactionOutcome extends ECLTransactionOutcome
{

    // The type parameter T is the concrete builder, so each chained setter returns self() typed as
    // the subclass and calls on a subclass builder can be chained without casts. Each setter only
    // stores its argument; nothing is checked until validateParameters runs.
    public abstract static class GenericBuilder<T extends GenericBuilder<T>> extends ECLTransactionOutcome.GenericBuilder<T>
    {

        /**
         * These fields mirror the outcome's own fields and stay null or false until set; the
         * constructors copy them across.
         */
        protected String authCode;
        protected ECLTransactionState state;
        protected String maskPan;
        protected ECLCardTenderScheme cardScheme;
        protected String cardHoldersFirstName;
        protected String cardHoldersLastName;
        protected String cardExpirationDate;
        protected ECLResponseCode responseCode;
        protected boolean isFallback;
        protected String token;
        protected ECLCardEntryType cardEntryType;
        protected ECLCardType cardType;
        protected ECLAccountType debitAccountType;
        protected String avsResponse;
        protected String issuerResponse;
        protected boolean keyUpdateNeeded;
        protected ECLMoney balanceDue;
        protected ECLMoney amountRequested;
        protected ECLLanguageInformation transactionLanguage;
        protected ECLSignatureOption signatureOption;
        protected String tokenExpirationDate;
        protected String octRefNumber;
        protected String transactionLaneNumber;
        protected String originalAuthorizationResponseData;
        protected String ps2000Data;
        protected ECLMoney accountBalance;
        protected String referenceNumber;

        protected ECLDccAmount dccAmount;
        protected BigDecimal dccConversionRate;
        protected BigDecimal dccMarkupPercent;
        protected String dccRateProvider;
        protected ECLCredentialOnFileType credentialOnFileType;
        protected ECLPanToken panToken;
        protected ECLAvsResponseCode avsResponseCode;

        /**
         * Concrete builders decide whether build validates first; Builder returns null when
         * validation fails.
         */
        @Override
        public abstract ECLCardTransactionOutcome build();

        public T authCode(String authCode)
        {
            this.authCode = authCode;
            return self();
        }

        public T state(ECLTransactionState state)
        {
            this.state = state;
            return self();
        }

        public T maskPan(String maskPan)
        {
            this.maskPan = maskPan;
            return self();
        }

        public T cardScheme(ECLCardTenderScheme cardScheme)
        {
            this.cardScheme = cardScheme;
            return self();
        }

        public T cardHoldersFirstName(String cardHoldersFirstName)
        {
            this.cardHoldersFirstName = cardHoldersFirstName;
            return self();
        }

        public T cardHoldersLastName(String cardHoldersLastName)
        {
            this.cardHoldersLastName = cardHoldersLastName;
            return self();
        }

        public T cardExpirationDate(String cardExpirationDate)
        {
            this.cardExpirationDate = cardExpirationDate;
            return self();
        }

        public T responseCode(ECLResponseCode responseCode)
        {
            this.responseCode = responseCode;
            return self();
        }

        public T isFallback(boolean isFallback)
        {
            this.isFallback = isFallback;
            return self();
        }

        public T token(String token)
        {
            this.token = token;
            return self();
        }

        public T cardEntryType(ECLCardEntryType cardEntryType)
        {
            this.cardEntryType = cardEntryType;
            return self();
        }

        public T cardType(ECLCardType cardType)
        {
            this.cardType = cardType;
            return self();
        }

        public T debitAccountType(ECLAccountType debitAccountType)
        {
            this.debitAccountType = debitAccountType;
            return self();
        }

        public T avsResponse(String avsResponse)
        {
            this.avsResponse = avsResponse;
            return self();
        }

        public T avsResponseCode(ECLAvsResponseCode avsResponseCode)
        {
            this.avsResponseCode = avsResponseCode;
            return self();
        }

        public T issuerResponse(String issuerResponse)
        {
            this.issuerResponse = issuerResponse;
            return self();
        }

        public T keyUpdateNeeded(boolean keyUpdateNeeded)
        {
            this.keyUpdateNeeded = keyUpdateNeeded;
            return self();
        }

        public T balanceDue(ECLMoney balanceDue)
        {
            this.balanceDue = balanceDue;
            return self();
        }

        public T amountRequested(ECLMoney amountRequested)
        {
            this.amountRequested = amountRequested;
            return self();
        }

        /**
         * JsonSetter binds the JSON property transactionLanguage to this object-taking overload,
         * so deserialization does not go through the String overload below.
         */
        @JsonSetter("transactionLanguage")
        public T transactionLanguage(ECLLanguageInformation language)
        {
            transactionLanguage = language;
            return self();
        }

        public T panToken(ECLPanToken panToken){
            this.panToken = panToken;
            return self();
        }

        public T credentialOnFileType(ECLCredentialOnFileType credentialOnFileType){
            this.credentialOnFileType = credentialOnFileType;
            return self();
        }

        /**
         * Turns a language string into an ECLLanguageInformation whose country is always UNSET. A
         * null string keeps code UNSET and indicator null. A code of FRENCH gets indicator "3",
         * ENGLISH gets "1", and any other code keeps a null indicator. Example: a string that
         * getLanguageCodeFromString maps to ENGLISH gives (ENGLISH, UNSET, "1", null). This
         * replaces a language set earlier through either overload.
         */
        public T transactionLanguage(String language)
        {
            ECLLanguageCode newLanguageCode = ECLLanguageCode.UNSET;
            String languageIndicatorString = null;

            if (null != language)
            {
                newLanguageCode = ECLLanguageCode.getLanguageCodeFromString(language);
                switch (newLanguageCode)
                {
                    case FRENCH:
                        languageIndicatorString = "3";
                        break;

                    case ENGLISH:
                        languageIndicatorString = "1";
                        break;

                    default:
                        // do nothing
                        break;
                }
            }

            transactionLanguage = new ECLLanguageInformation(newLanguageCode, ECLCountryCode.UNSET, languageIndicatorString, null);
            return self();
        }

        public T signatureOption(ECLSignatureOption option)
        {
            signatureOption = option;
            return self();
        }

        public T tokenExpirationDate(String tokenExpirationDate)
        {
            this.tokenExpirationDate = tokenExpirationDate;
            return self();
        }

        public T octRefNumber(String octRefNumber)
        {
            this.octRefNumber = octRefNumber;
            return self();
        }

        public T transactionLaneNumber(String transactionLaneNumber)
        {
            this.transactionLaneNumber = transactionLaneNumber;
            return self();
        }

        public T originalAuthorizationResponseData(String originalAuthorizationResponseData)
        {
            this.originalAuthorizationResponseData = originalAuthorizationResponseData;
            return self();
        }

        public T ps2000Data(String ps2000Data)
        {
            this.ps2000Data = ps2000Data;
            return self();
        }

        public T accountBalance(ECLMoney accountBalance)
        {
            this.accountBalance = accountBalance;
            return self();
        }

        public T referenceNumber(String referenceNumber)
        {
            this.referenceNumber = referenceNumber;
            return self();
        }

        public T dccAmount(ECLDccAmount amount)
        {
            this.dccAmount = amount;
            return self();
        }

        public T dccConversionRate(BigDecimal conversionRate)
        {
            this.dccConversionRate = conversionRate;
            return self();
        }

        public T dccMarkupPercent(BigDecimal markupPercent)
        {
            this.dccMarkupPercent = markupPercent;
            return self();
        }

        public T dccRateProvider(String rateProvider)
        {
            this.dccRateProvider = rateProvider;
            return self();
        }

        /**
         * Runs the base checks first; the amount checks below apply only to an approved
         * authorizationResult, so declined or other results pass whenever the base passes. Worked
         * example for an approval in one currency: requested 100, authorized 60, balance due 40
         * passes. Authorized 120 fails because it exceeds the request. Balance due 150 fails
         * because it exceeds the request.
         */
        @Override
        public boolean validateParameters()
        {
            if (!super.validateParameters())
            {
                return false;
            }

            if (ECLTransactionAuthorizationResult.isApproved(authorizationResult))
            {
                // The currency match is skipped when either amount is missing or the authorized
                // amount has no currency.
                if ((amountRequested != null) && (amountAuthorized != null) && (amountAuthorized.getCurrencyCode() != null)
                        && (amountRequested.getCurrencyCode() != amountAuthorized.getCurrencyCode()))
                {
                    return false;
                }

                // A balance due is rejected if there is no authorized amount to compare it with,
                // or if its currency differs from the authorized one.
                if ((balanceDue != null) && ((amountAuthorized == null) || (balanceDue.getCurrencyCode() != amountAuthorized.getCurrencyCode())))
                {
                    return false;
                }

                if (amountRequested != null)
                {
                    if (amountAuthorized == null)
                    {
                        return false;
                    }

                    // The authorized amount may be lower than the requested amount, as in a
                    // partial approval, but never higher.
                    if (amountRequested.getAmount() < amountAuthorized.getAmount())
                    {
                        return false;
                    }

                    if ((balanceDue != null) && (balanceDue.getAmount() > amountRequested.getAmount()))
                    {
                        return false;
                    }
                }
            }

            return true;
        }

    }

    // The concrete builder that callers instantiate; self() returns this builder so the generic
    // setters chain.
    public static final class Builder extends GenericBuilder<Builder>
    {

        @Override
        public Builder self()
        {
            return this;
        }

        @Override
        public ECLCardTransactionOutcome build()
        {
            // Invalid parameters give null rather than an exception, so every caller must check
            // the result for null.
            return validateParameters() ? new ECLCardTransactionOutcome(this) : null;
        }

        /**
         * Copies the parent's authorization result and authorized amount into the builder before
         * validating. This way validateParameters compares this builder's requested amount and
         * balance due against the parent's values. parentOutcome must not be null, because its
         * getters are called straight away.
         */
        public ECLCardTransactionOutcome buildBasedOn(ECLTransactionOutcome parentOutcome)
        {
            authorizationResult = parentOutcome.getAuthorizationResult();
            amountAuthorized = parentOutcome.getAmountAuthorized();
            return validateParameters() ? new ECLCardTransactionOutcome(parentOutcome, this) : null;
        }

    }

    // These fields are set once by a constructor. Afterwards, only updateResult and voidOutcome
    // (state, authCode, balanceDue), setAvsResponse, setTokenExpirationDate and setCardEntryType
    // change them in this class.
    protected String authCode;
    protected ECLTransactionState state;
    protected String maskPan;
    protected ECLCardTenderScheme cardScheme;
    protected String cardHoldersFirstName;
    protected String cardHoldersLastName;
    protected String cardExpirationDate;
    protected ECLResponseCode responseCode;
    protected boolean isFallback;   // true if this is a Fall back to Swipe
    protected String token;
    protected ECLCardEntryType cardEntryType;
    protected ECLCardType cardType;
    protected ECLAccountType debitAccountType;
    protected String avsResponse;
    protected ECLAvsResponseCode avsResponseCode;
    protected String issuerResponse;
    protected boolean keyUpdateNeeded;
    protected ECLMoney balanceDue;
    protected ECLMoney amountRequested;
    protected ECLLanguageInformation transactionLanguage;
    protected ECLSignatureOption signatureOption;
    // Unlike the other fields this one is private, so subclasses reach it only through
    // getTokenExpirationDate and setTokenExpirationDate.
    private String tokenExpirationDate;
    protected String octRefNumber;
    protected String transactionLaneNumber;
    protected String originalAuthorizationResponseData;
    protected String ps2000Data;
    protected ECLMoney accountBalance;
    protected String referenceNumber;

    protected ECLDccAmount dccAmount;
    protected BigDecimal dccConversionRate;
    protected BigDecimal dccMarkupPercent;
    protected String dccRateProvider;
    protected ECLCredentialOnFileType credentialOnFileType;
    protected ECLPanToken panToken;

    // super(parentOutcome) supplies the base state, and the builder then supplies the card fields
    // and merchantReference. The transactionId, terminalReference and originalTransactionId from
    // the parent survive unless the builder provides a replacement. For transactionId that happens
    // only when the parent's value is null or empty; for the other two, only when the builder's
    // value is non-null.
    protected ECLCardTransactionOutcome(ECLTransactionOutcome parentOutcome, GenericBuilder<?> builder)
    {
        super(parentOutcome);
        // Ensure that outcome.getTransactionId has a non null value
        if(ECLStringUtil.isNullOrEmpty(transactionId, true)){
            this.transactionId = builder.transactionId;
        }

        this.authCode = builder.authCode;
        this.state = builder.state;
        this.maskPan = builder.maskPan;
        this.cardScheme = builder.cardScheme;
        this.cardHoldersFirstName = builder.cardHoldersFirstName;
        this.cardHoldersLastName = builder.cardHoldersLastName;
        this.cardExpirationDate = builder.cardExpirationDate;
        this.responseCode = builder.responseCode;
        this.isFallback = builder.isFallback;
        this.token = builder.token;
        this.cardEntryType = builder.cardEntryType;
        this.cardType = builder.cardType;
        this.debitAccountType = builder.debitAccountType;
        this.avsResponse = builder.avsResponse;
        this.avsResponseCode = builder.avsResponseCode;
        this.issuerResponse = builder.issuerResponse;
        this.keyUpdateNeeded = builder.keyUpdateNeeded;
        this.balanceDue = builder.balanceDue;
        this.amountRequested = builder.amountRequested;
        this.transactionLanguage = builder.transactionLanguage;
        this.signatureOption = builder.signatureOption;
        this.tokenExpirationDate = builder.tokenExpirationDate;
        this.octRefNumber = builder.octRefNumber;
        this.transactionLaneNumber = builder.transactionLaneNumber;
        this.originalAuthorizationResponseData = builder.originalAuthorizationResponseData;
        this.ps2000Data = builder.ps2000Data;
        this.accountBalance = builder.accountBalance;
        this.referenceNumber = builder.referenceNumber;
        this.merchantReference = builder.merchantReference;

        this.dccAmount = builder.dccAmount;
        this.dccConversionRate = builder.dccConversionRate;
        this.dccMarkupPercent = builder.dccMarkupPercent;
        this.dccRateProvider = builder.dccRateProvider;
        this.panToken = builder.panToken;
        this.credentialOnFileType = builder.credentialOnFileType;

        // des übertragung der Terminal Referenz und Transaction Id auf das neue Objekt
        if (builder.terminalReference != null){
            this.terminalReference = builder.terminalReference;
        }
        if (builder.originalTransactionId != null){
            this.originalTransactionId = builder.originalTransactionId;
        }
    }

    // Copies field references one by one, so money, language, DCC and token objects end up shared
    // with the source outcome and are not duplicated.
    protected ECLCardTransactionOutcome(ECLCardTransactionOutcome copy)
    {
        super(copy);

        this.authCode = copy.authCode;
        this.state = copy.state;
        this.maskPan = copy.maskPan;
        this.cardScheme = copy.cardScheme;
        this.cardHoldersFirstName = copy.cardHoldersFirstName;
        this.cardHoldersLastName = copy.cardHoldersLastName;
        this.cardExpirationDate = copy.cardExpirationDate;
        this.responseCode = copy.responseCode;
        this.isFallback = copy.isFallback;
        this.token = copy.token;
        this.cardEntryType = copy.cardEntryType;
        this.cardType = copy.cardType;
        this.debitAccountType = copy.debitAccountType;
        this.avsResponse = copy.avsResponse;
        this.avsResponseCode = copy.avsResponseCode;
        this.issuerResponse = copy.issuerResponse;
        this.keyUpdateNeeded = copy.keyUpdateNeeded;
        this.balanceDue = copy.balanceDue;
        this.amountRequested = copy.amountRequested;
        this.transactionLanguage = copy.transactionLanguage;
        this.signatureOption = copy.signatureOption;
        this.tokenExpirationDate = copy.tokenExpirationDate;
        this.octRefNumber = copy.octRefNumber;
        this.transactionLaneNumber = copy.transactionLaneNumber;
        this.originalAuthorizationResponseData = copy.originalAuthorizationResponseData;
        this.ps2000Data = copy.ps2000Data;
        this.accountBalance = copy.accountBalance;
        this.referenceNumber = copy.referenceNumber;

        this.dccAmount = copy.dccAmount;
        this.dccConversionRate = copy.dccConversionRate;
        this.dccMarkupPercent = copy.dccMarkupPercent;
        this.dccRateProvider = copy.dccRateProvider;

        this.panToken = copy.panToken;
        this.credentialOnFileType = copy.credentialOnFileType;
    }

    // super(builder) fills the base fields. Here terminalReference is assigned even when the
    // builder holds null, unlike the parent-merging constructor, which keeps the parent's value in
    // that case.
    protected ECLCardTransactionOutcome(GenericBuilder<?> builder)
    {
        super(builder);
        this.authCode = builder.authCode;
        this.state = builder.state;
        this.maskPan = builder.maskPan;
        this.cardScheme = builder.cardScheme;
        this.cardHoldersFirstName = builder.cardHoldersFirstName;
        this.cardHoldersLastName = builder.cardHoldersLastName;
        this.cardExpirationDate = builder.cardExpirationDate;
        this.responseCode = builder.responseCode;
        this.isFallback = builder.isFallback;
        this.token = builder.token;
        this.cardEntryType = builder.cardEntryType;
        this.cardType = builder.cardType;
        this.debitAccountType = builder.debitAccountType;
        this.avsResponse = builder.avsResponse;
        this.avsResponseCode = builder.avsResponseCode;
        this.issuerResponse = builder.issuerResponse;
        this.keyUpdateNeeded = builder.keyUpdateNeeded;
        this.balanceDue = builder.balanceDue;
        this.amountRequested = builder.amountRequested;
        this.transactionLanguage = builder.transactionLanguage;
        this.signatureOption = builder.signatureOption;
        this.tokenExpirationDate = builder.tokenExpirationDate;
        this.octRefNumber = builder.octRefNumber;
        this.transactionLaneNumber = builder.transactionLaneNumber;
        this.originalAuthorizationResponseData = builder.originalAuthorizationResponseData;
        this.ps2000Data = builder.ps2000Data;
        this.terminalReference = builder.terminalReference;
        this.accountBalance = builder.accountBalance;
        this.referenceNumber = builder.referenceNumber;

        this.dccAmount = builder.dccAmount;
        this.dccConversionRate = builder.dccConversionRate;
        this.dccMarkupPercent = builder.dccMarkupPercent;
        this.dccRateProvider = builder.dccRateProvider;

        this.panToken = builder.panToken;
        this.credentialOnFileType = builder.credentialOnFileType;
    }

    // Returns null for success and an error otherwise. For an approved outcome, state chooses the
    // result: UNCOMMITTED or UNDER_REVIEW is not committed, any fraud or rule failure is failed
    // due to rule, VOID or HOLD is void, and COMMITTED, PARTIALLY_COMMITTED or UNKNOWN is success.
    // An approved outcome needs a non-null state, since a switch on a null enum throws
    // NullPointerException.
    @Override
    public ECCError successful()
    {
        if (isApproved())
        {
            switch (state)
            {
                case UNCOMMITTED:
                case UNDER_REVIEW:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotCommitted);

                case FAILED_DUE_TO_FRAUD_PREVENTION:
                case FAILED_DUE_TO_PRE_AUTH_RULE:
                case FAILED_DUE_TO_POST_AUTH_RULE:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailedDueToRule);

                case COMMITTED:
                case PARTIALLY_COMMITTED:
                case UNKNOWN:
                    return null;

                case VOID:
                case HOLD:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionVoid);

                default:
                    break;
            }
        }

        // Reached for outcomes that are not approved and for approved states the switch does not
        // list. For example, a declined outcome whose state is HOLD reports ECLTransactionVoid
        // rather than ECLTransactionDeclined.
        if ( (state == ECLTransactionState.VOID) || (state == ECLTransactionState.HOLD) )
        {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionVoid);
        }

        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined);
    }

    // Completion counts as reached once a signature has been sent or the inherited completed flag
    // is set.
    @Override
    public boolean isCompleteDuringCheckOfTransactionCompletion()
    {
        return (isSignatureSent() || completed);
    }

    // Hands this outcome to the card reader's magnetic-stripe callback together with the
    // transaction.
    @Override
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface transactionInterface, ECLCardReaderInterface cardReader)
    {
        cardReader.receivedMagStripeOutcomeForTransaction(transactionInterface, this);
    }

    public ECLResponseCode getResponseCode()
    {
        return responseCode;
    }

    public String getIssuerResponse()
    {
        return issuerResponse;
    }

    public String getAuthCode()
    {
        return authCode;
    }

    public ECLTransactionState getState()
    {
        return state;
    }

    public String getMaskPan()
    {
        return this.maskPan;
    }

    public ECLCardTenderScheme getCardScheme()
    {
        return cardScheme;
    }

    public String getCardHoldersFirstName()
    {
        return this.cardHoldersFirstName;
    }

    public String getCardHoldersLastName()
    {
        return this.cardHoldersLastName;
    }

    @SupportedSince(Version = "6.3.0")
    public String getCardExpirationDate()
    {
        return cardExpirationDate;
    }

    public boolean getIsFallback()
    {
        return this.isFallback;
    }

    public String getToken()
    {
        return token;
    }

    public ECLMoney getBalanceDue()
    {
        return balanceDue;
    }

    public ECLMoney getAmountRequested()
    {
        return amountRequested;
    }

    // The old authorization result must be read before super.updateResult stores the new one.
    // Example: going from approved to DECLINED sets state to UNCOMMITTED, while going from
    // declined to approved leaves state unchanged.
    @Override
    public void updateResult(ECLTransactionAuthorizationResult result)
    {
        if ((!ECLTransactionAuthorizationResult.isApproved(result)) && (ECLTransactionAuthorizationResult.isApproved(getAuthorizationResult())))
        {
            this.state = ECLTransactionState.UNCOMMITTED;
        }

        super.updateResult(result);
    }

    // Returns a mode only for fallback-to-swipe outcomes; every other outcome gets null.
    public ECLTransactionMode getIccMode()
    {
        if (isFallback)
        {
            return ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE;
        }

        return null;
    }

    // Voids with DECLINED as the new authorization result.
    public void voidOutcome()
    {
        voidOutcome(ECLTransactionAuthorizationResult.DECLINED);
    }

    // Records the new result first, which moves a previously approved outcome to UNCOMMITTED when
    // the new result is not approved. It then clears the auth code, status message and balance
    // due. The amounts, card data and tokens stay as they were.
    public void voidOutcome(ECLTransactionAuthorizationResult newAuthorizationResult)
    {
        updateResult(newAuthorizationResult);
        authCode = null;
        statusMessage = null;
        balanceDue = null;
    }

    public ECLCardEntryType getCardEntryType()
    {
        return cardEntryType;
    }

    public ECLAccountType getDebitAccountType()
    {
        return debitAccountType;
    }

    public ECLCardType getCardType()
    {
        return cardType;
    }

    public boolean isKeyUpdateNeeded()
    {
        return keyUpdateNeeded;
    }

    // JsonProperty keeps the JSON keys avsResponse and avsResponseCode instead of the names
    // Jackson would derive from the upper-case AVS getter names.
    @JsonProperty("avsResponse")
    public String getAVSResponse()
    {
        return this.avsResponse;
    }

    @SupportedSince(Version = "6.1.0")
    @JsonProperty("avsResponseCode")
    public ECLAvsResponseCode getAVSResponseCode() { return this.avsResponseCode; }

    // Only null or a single letter is accepted
    void setAvsResponse(String response)
    {
        // A rejected value is dropped silently and the previous value stays. Example: "Y" is
        // stored, while "YZ", "5" or "" leave the field unchanged. The builder's avsResponse
        // setter applies no such check.
        if ( (null != response) && ((1 != response.length()) || (!Character.isLetter(response.charAt(0)))) )
        {
            return;
        }

        this.avsResponse = response;
    }

    public ECLLanguageInformation getTransactionLanguage()
    {
        return transactionLanguage;
    }

    public ECLSignatureOption getSignatureOption()
    {
        return signatureOption;
    }

    public String getTokenExpirationDate()
    {
        return tokenExpirationDate;
    }

    // Package-private and unchecked; any string, null included, replaces the current value.
    void setTokenExpirationDate(String tokenExpirationDate)
    {
        this.tokenExpirationDate = tokenExpirationDate;
    }

    public String getOctRefNumber()
    {
        return octRefNumber;
    }

    public String getTransactionLaneNumber()
    {
        return transactionLaneNumber;
    }

    public String getOriginalAuthorizationResponseData()
    {
        return originalAuthorizationResponseData;
    }

    public String getPs2000Data()
    {
        return ps2000Data;
    }

    public ECLMoney getAccountBalance()
    {
        return accountBalance;
    }

    public String getReferenceNumber()
    {
        return referenceNumber;
    }

    @SupportedSince(Version = "6.5.0")
    public ECLDccAmount getDccAmount() {
        return dccAmount;
    }

    @SupportedSince(Version = "6.5.0")
    public BigDecimal getDccConversionRate() {
        return dccConversionRate;
    }

    @SupportedSince(Version = "6.5.0")
    public BigDecimal getDccMarkupPercent() {
        return dccMarkupPercent;
    }

    @SupportedSince(Version = "6.5.0")
    public String getDccRateProvider() {
        return dccRateProvider;
    }

    // Falls back only when the base currency is UNSET or UNKNOWN, trying amountRequested, then
    // balanceDue, then accountBalance. The first non-null amount wins even if its own currency is
    // unset. Example: base UNSET, no requested amount, balance due in some currency X gives X.
    @Override
    public ECLCurrencyCode getCurrencyCode()
    {
        ECLCurrencyCode currencyCode = super.getCurrencyCode();

        if((currencyCode == ECLCurrencyCode.UNSET) || (currencyCode == ECLCurrencyCode.UNKNOWN))
        {
            if (amountRequested != null)
            {
                currencyCode = amountRequested.getCurrencyCode();
            }
            else if (balanceDue != null)
            {
                currencyCode = balanceDue.getCurrencyCode();
            }
            else if (accountBalance != null)
            {
                currencyCode = accountBalance.getCurrencyCode();
            }
        }

        return currencyCode;
    }

    // A public mutator, so the entry type can change after construction, unlike most fields here.
    public void setCardEntryType(ECLCardEntryType cardEntryType)
    {
        this.cardEntryType = cardEntryType;
    }

    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLPanToken getPanToken() {
        return panToken;
    }

    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLCredentialOnFileType getCredentialOnFileType() {
        return credentialOnFileType;
    }

}
