package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.EnumSet;

/**
 * ECLTransactionOutcome
 *
 * Represents the outcome of a transaction: the authorization result, the amount authorized, the
 * identifiers the gateway gave it and any error. The card, EMV, settlement, OCT funding and
 * manual settlement outcomes extend it.
 *
 * Outcomes are created through a Builder. When read from JSON, each builder method takes the JSON
 * property of the same name (see DeserializerForECLTransactionOutcome), so the getters below and
 * the builder methods use the same property names.
 */
@SupportedSince(Version = "2.4.0")
public class ECLTransactionOutcome
{

    // Self-typed builder: each setter returns self(), so chained calls keep the concrete subclass
    // type. Unset objects stay null and unset flags stay false.
    public abstract static class GenericBuilder<T extends GenericBuilder<T>>
    {

        protected String transactionId;
        protected String merchantReference;
        protected String terminalReference;
        protected String originalTransactionId;
        protected ECLTransactionAuthorizationResult authorizationResult;
        protected ECLMoney amountAuthorized;
        protected ECCError error;
        protected Date date;
        protected String statusMessage;
        protected boolean completed;
        protected boolean signatureNeeded;
        protected boolean signatureSent;
        protected ECCError signatureError;
        protected ECLSignatureRequestReason signatureActionOnCardReader;
        protected ECLSurchargeStatus surchargeStatus;
        protected EnumSet<ECLTransactionProcessingResponseFlag> processingResponseFlags;

        public abstract T self();

        public abstract ECLTransactionOutcome build();

        public T transactionId(String transactionId)
        {
            this.transactionId = transactionId;
            return self();
        }

        public T merchantReference(String merchantReference)
        {
            this.merchantReference = merchantReference;
            return self();
        }

        public T terminalReference(String terminalReference)
        {
            this.terminalReference = terminalReference;
            return self();
        }

        public T originalTransactionId(String originalTransactionId)
        {
            this.originalTransactionId = originalTransactionId;
            return self();
        }

        public T authorizationResult(ECLTransactionAuthorizationResult authorizationResult)
        {
            this.authorizationResult = authorizationResult;
            return self();
        }

        public T amountAuthorized(ECLMoney amountAuthorized)
        {
            this.amountAuthorized = amountAuthorized;
            return self();
        }

        public T error(ECCError error)
        {
            this.error = error;
            return self();
        }

        public T date(Date date)
        {
            this.date = date;
            return self();
        }

        public T statusMessage(String statusMessage)
        {
            this.statusMessage = statusMessage;
            return self();
        }

        public T completed(boolean completed)
        {
            this.completed = completed;
            return self();
        }

        public T signatureNeeded(boolean signatureNeeded)
        {
            this.signatureNeeded = signatureNeeded;
            return self();
        }

        public T signatureSent(boolean signatureSent)
        {
            this.signatureSent = signatureSent;
            return self();
        }

        public T signatureError(ECCError signatureError)
        {
            this.signatureError = signatureError;
            return self();
        }

        public T signatureActionOnCardReader(ECLSignatureRequestReason signatureActionOnCardReader)
        {
            this.signatureActionOnCardReader = signatureActionOnCardReader;
            return self();
        }

        public T surchargeStatus(ECLSurchargeStatus surchargeStatus)
        {
            this.surchargeStatus = surchargeStatus;
            return self();
        }

        public T processingResponseFlags(EnumSet<ECLTransactionProcessingResponseFlag> processingResponseFlags)
        {
            this.processingResponseFlags = processingResponseFlags;
            return self();
        }

        /**
         * An outcome must report something: a result, an error, or both. An outcome that only
         * carries an error (for example a request that could not be built) is valid.
         */
        public boolean validateParameters()
        {
            return (authorizationResult != null) || (error != null);
        }
    }

    // Concrete builder; self() returns this, which closes the generic chain.
    public static final class Builder extends GenericBuilder<Builder>
    {

        @Override
        public Builder self()
        {
            return this;
        }

        /**
         * Returns null instead of throwing when validation fails, so callers must check the
         * result.
         */
        @Override
        public ECLTransactionOutcome build()
        {
            return validateParameters() ? new ECLTransactionOutcome(this) : null;
        }
    }

    protected String transactionId;
    protected String merchantReference;
    protected String terminalReference;
    protected String originalTransactionId;
    protected String statusMessage;
    // Set when no further step (card reader confirmation, update) is needed for this outcome.
    @JsonProperty("completed")
    protected boolean completed;

    private ECLTransactionAuthorizationResult authorizationResult;
    private ECLMoney amountAuthorized;
    private ECCError error;
    private Date date;
    private boolean signatureNeeded;
    private boolean signatureSent;
    private ECCError signatureError;
    private ECLSignatureRequestReason signatureActionOnCardReader;
    private ECLSurchargeStatus surchargeStatus;
    private EnumSet<ECLTransactionProcessingResponseFlag> processingResponseFlags;

    // Assigns each field from another outcome. Mutable objects such as ECLMoney are shared with
    // the source; the response flags are copied, since callers add to them.
    protected ECLTransactionOutcome(ECLTransactionOutcome copy)
    {
        this.transactionId = copy.transactionId;
        this.merchantReference = copy.merchantReference;
        this.terminalReference = copy.terminalReference;
        this.originalTransactionId = copy.originalTransactionId;
        this.statusMessage = copy.statusMessage;
        this.completed = copy.completed;
        this.authorizationResult = copy.authorizationResult;
        this.amountAuthorized = copy.amountAuthorized;
        this.error = copy.error;
        this.date = copy.date;
        this.signatureNeeded = copy.signatureNeeded;
        this.signatureSent = copy.signatureSent;
        this.signatureError = copy.signatureError;
        this.signatureActionOnCardReader = copy.signatureActionOnCardReader;
        this.surchargeStatus = copy.surchargeStatus;
        this.processingResponseFlags = EnumSet.copyOf(copy.processingResponseFlags);
    }

    // An unset result becomes UNSET and an unset surcharge status UNSET, so getters that callers
    // dereference never return null for them.
    protected ECLTransactionOutcome(GenericBuilder<?> builder)
    {
        this.transactionId = builder.transactionId;
        this.merchantReference = builder.merchantReference;
        this.terminalReference = builder.terminalReference;
        this.originalTransactionId = builder.originalTransactionId;
        this.statusMessage = builder.statusMessage;
        this.completed = builder.completed;
        this.authorizationResult = (builder.authorizationResult != null) ? builder.authorizationResult : ECLTransactionAuthorizationResult.UNSET;
        this.amountAuthorized = builder.amountAuthorized;
        this.error = builder.error;
        this.date = builder.date;
        this.signatureNeeded = builder.signatureNeeded;
        this.signatureSent = builder.signatureSent;
        this.signatureError = builder.signatureError;
        this.signatureActionOnCardReader = builder.signatureActionOnCardReader;
        this.surchargeStatus = (builder.surchargeStatus != null) ? builder.surchargeStatus : ECLSurchargeStatus.UNSET;
        this.processingResponseFlags = (builder.processingResponseFlags != null)
                ? EnumSet.copyOf(builder.processingResponseFlags)
                : EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult()
    {
        return authorizationResult;
    }

    // Replaces the result, e.g. when the card declines what the host approved.
    public void updateResult(ECLTransactionAuthorizationResult result)
    {
        this.authorizationResult = result;
    }

    @JsonIgnore
    public boolean isApproved()
    {
        return ECLTransactionAuthorizationResult.isApproved(authorizationResult);
    }

    // True only for the approvals that are not a plain APPROVED.
    @JsonIgnore
    public boolean isPartialOrOfflineApproval()
    {
        return (authorizationResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED)
                || (authorizationResult == ECLTransactionAuthorizationResult.APPROVED_OFFLINE);
    }

    // Returns null for success and an error otherwise. A result that is not approved reports the
    // outcome's own error when it has one.
    public ECCError successful()
    {
        if (isApproved())
        {
            return null;
        }

        if (error != null)
        {
            return error;
        }

        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotApproved);
    }

    // Whether an update has to be sent to the gateway for this outcome. Only EMV outcomes need one.
    @JsonIgnore
    public boolean isUpdateRequired()
    {
        return false;
    }

    // A plain outcome has no card reader step left, so it is complete as soon as it arrives.
    @JsonIgnore
    public boolean isCompleteDuringCheckOfTransactionCompletion()
    {
        return true;
    }

    // Double dispatch to the reader callback that fits the outcome. A plain outcome has no card
    // data for the reader, so nothing is handed on.
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface transactionInterface, ECLCardReaderInterface cardReader)
    {
    }

    // The currency of the authorized amount; UNSET when no amount was authorized.
    @JsonIgnore
    public ECLCurrencyCode getCurrencyCode()
    {
        if ((amountAuthorized != null) && (amountAuthorized.getCurrencyCode() != null))
        {
            return amountAuthorized.getCurrencyCode();
        }

        return ECLCurrencyCode.UNSET;
    }

    public ECCError getError()
    {
        return error;
    }

    public void setError(ECCError error)
    {
        this.error = error;
    }

    public ECLMoney getAmountAuthorized()
    {
        return amountAuthorized;
    }

    @JsonProperty("date")
    public Date getDateTime()
    {
        return date;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getMerchantReference()
    {
        return merchantReference;
    }

    public String getTerminalReference()
    {
        return terminalReference;
    }

    public String getOriginalTransactionId()
    {
        return originalTransactionId;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public boolean isSignatureNeeded()
    {
        return signatureNeeded;
    }

    public void setSignatureNeeded(boolean signatureNeeded)
    {
        this.signatureNeeded = signatureNeeded;
    }

    public boolean isSignatureSent()
    {
        return signatureSent;
    }

    public ECCError getSignatureError()
    {
        return signatureError;
    }

    public ECLSignatureRequestReason getSignatureActionOnCardReader()
    {
        return signatureActionOnCardReader;
    }

    public void setSignatureActionOnCardReader(ECLSignatureRequestReason signatureActionOnCardReader)
    {
        this.signatureActionOnCardReader = signatureActionOnCardReader;
    }

    public ECLSurchargeStatus getSurchargeStatus()
    {
        return surchargeStatus;
    }

    // The live set, so flags added to it stay on this outcome.
    public EnumSet<ECLTransactionProcessingResponseFlag> getProcessingResponseFlags()
    {
        return processingResponseFlags;
    }
}
