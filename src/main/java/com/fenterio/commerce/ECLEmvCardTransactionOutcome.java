/*
 * Holds the result of an EMV chip card transaction on top of the generic card outcome it extends:
 * ICC data read from the card, host reference numbers, MAC data, and the reversal and completion
 * state. Instances come from the self-typed GenericBuilder through Builder.build, from
 * Builder.buildBasedOn, which takes the base fields from an existing card outcome, or from the
 * copy constructor. Both builder paths copy the EMV fields through applyBuilder. After creation
 * the outcome is changed by reverse, updateFinished, reverseFinished or markFinished. isFinished
 * then answers the inherited completion check, and cardTypeFrom turns the ICC card type string
 * into the card type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Represents the outcome of an EMV card transaction.
 *
 */
@SupportedSince(Version = "3.0.0")
public class ECLEmvCardTransactionOutcome extends ECLCardTransactionOutcome {

	private String iccCardType;				// EMV ICC Card Type (i.e. Credit or Debit) from the ICC
	private String iccAid;					// EMV ICC AID
	private String iccTvr;					// EMV ICC TVR
	private String iccTsi;					// EMV ICC TSI
    /**
     * Final TSI from the update step; updateFinished copies it over iccTsi when it is non-null and
     * non-empty.
     */
    private String iccFinalTsi;
	private String iccAc;					// EMV ICC AC
	private String iccAtc;                  // EMV ICC ATC
	private String iccCsn;					// EMV ICC CSN
	/**
	 * reverse resets this to ECLCardholderVerificationMethod.UNKNOWN.
	 */
	private ECLCardholderVerificationMethod iccCvmr;
	private ECLIssuerScript iccIssuerScript;
	private String iccIssuerScriptResults;
	private String iccIssuerAuthorization;
	private String iccAppName;
	private ECCSensitiveDataInterface macValue;
	private String macAmount;
	private String systemTraceAuditNumber;
	private String retrievalReferenceNumber;
	private String debitProcessingCode;
	private String debitResponseCode;
	private ECCError reversalError;
	private ECCError updateTransactionError;
	/**
	 * Set by reverse or by the builder's isReversed; serialized to JSON as isReversed.
	 */
	private boolean reversed;
	/**
	 * Local completion flag set by reverseFinished, updateFinished and markFinished, never by a
	 * builder; isFinished ORs it with the inherited completed flag.
	 */
	private boolean finished;
    private String issuerApplicationData;
    /**
     * When true, getIccMode reports ICC_FALLBACK_TO_EMV_CONTACT instead of ICC_MODE.
     */
    private boolean emvContactFallback;
    private String iccArc;
    /**
     * These three are protected rather than private, so subclasses can read them directly.
     */
    protected String issuerScriptTemplateOne;
    protected String issuerScriptTemplateTwo;
    protected String emvKeyHostLastUpdatedTime;

    /**
     * Self-typed builder: T is the concrete subclass, so every setter, inherited ones included,
     * returns self() and chains without casts. Its fields mirror the outcome's EMV fields and are
     * read directly by applyBuilder.
     */
    public abstract static class GenericBuilder<T extends GenericBuilder<T>> extends ECLCardTransactionOutcome.GenericBuilder<T> {
	    protected String iccCardType;				// EMV ICC Card Type (i.e. Credit or Debit) from the ICC
	    protected String iccAid;					// EMV ICC AID
	    protected String iccTvr;					// EMV ICC TVR
	    protected String iccTsi;					// EMV ICC TSI
        protected String iccFinalTsi;
	    protected String iccAc;					// EMV ICC AC
        protected String iccArc;
	    protected String iccAtc;                  // EMV ICC ATC
	    protected String iccCsn;					// EMV ICC CSN
	    protected ECLCardholderVerificationMethod iccCvmr;
	    protected ECLIssuerScript iccIssuerScript;
	    protected String iccIssuerScriptResults;
	    protected String iccIssuerAuthorization;
	    protected String iccAppName;
	    protected ECCSensitiveDataInterface macValue;
	    protected String macAmount;
	    protected String systemTraceAuditNumber;
	    protected String retrievalReferenceNumber;
	    protected String debitProcessingCode;
	    protected String debitResponseCode;
	    protected ECCError reversalError;
	    protected ECCError updateTransactionError;
	    protected boolean reversed;
        protected String issuerApplicationData;
        protected String issuerScriptTemplateOne;
        protected String issuerScriptTemplateTwo;
        protected String emvKeyHostLastUpdatedTime;
        protected boolean emvContactFallback;

	    @Override
	    public abstract ECLEmvCardTransactionOutcome build();

	    public T iccCardType(String arg) {
	        this.iccCardType = arg;
            return self();
        }

	    public T iccAid(String arg) {
	        this.iccAid = arg;
            return self();
        }

	    public T iccTvr(String arg) {
	        this.iccTvr = arg;
            return self();
        }

	    public T iccTsi(String arg) {
	        this.iccTsi = arg;
            return self();
        }

	    public T iccFinalTsi(String arg) {
	        this.iccFinalTsi = arg;
            return self();
        }

	    public T iccAc(String arg) {
	        this.iccAc = arg;
            return self();
        }

	    public T iccArc(String arg) {
	        this.iccArc = arg;
            return self();
        }

	    public T iccAtc(String arg) {
	        this.iccAtc = arg;
            return self();
        }

	    public T iccCsn(String arg) {
	        this.iccCsn = arg;
            return self();
        }

	    public T iccCvmr(ECLCardholderVerificationMethod arg) {
	        this.iccCvmr = arg;
            return self();
        }

	    public T iccIssuerScript(ECLIssuerScript arg) {
	        this.iccIssuerScript = arg;
            return self();
        }

	    public T iccIssuerScriptResults(String arg) {
	        this.iccIssuerScriptResults = arg;
            return self();
        }

	    public T iccIssuerAuthorization(String arg) {
	        this.iccIssuerAuthorization = arg;
            return self();
        }

	    public T iccAppName(String arg) {
	        this.iccAppName = arg;
            return self();
        }

	    public T macValue(ECCSensitiveDataInterface arg) {
	        this.macValue = arg;
            return self();
        }

	    public T macAmount(String arg) {
	        this.macAmount = arg;
            return self();
        }

	    public T systemTraceAuditNumber(String arg) {
	        this.systemTraceAuditNumber = arg;
            return self();
        }

	    public T retrievalReferenceNumber(String arg) {
	        this.retrievalReferenceNumber = arg;
            return self();
        }

	    public T debitProcessingCode(String arg) {
	        this.debitProcessingCode = arg;
            return self();
        }

	    public T debitResponseCode(String arg) {
	        this.debitResponseCode = arg;
            return self();
        }

	    public T reversalError(ECCError arg) {
	        this.reversalError = arg;
            return self();
        }

	    public T updateTransactionError(ECCError arg) {
	        this.updateTransactionError = arg;
            return self();
        }

	    /**
	     * Sets reversed, which applyBuilder copies unchanged; there is no builder setter for
	     * finished.
	     */
	    public T isReversed(boolean arg) {
	        this.reversed = arg;
            return self();
        }

        public T issuerApplicationData(String arg) {
            this.issuerApplicationData = arg;
            return self();
        }

        public T issuerScriptTemplateOne(String arg) {
            this.issuerScriptTemplateOne = arg;
            return self();
        }

        public T issuerScriptTemplateTwo(String arg) {
            this.issuerScriptTemplateTwo = arg;
            return self();
        }

        public T emvKeyHostLastUpdatedTime(String arg) {
            this.emvKeyHostLastUpdatedTime = arg;
            return self();
        }

        /**
         * Sets the flag that getIccMode uses to choose the fallback mode.
         */
        public T isEmvContactFallback(boolean arg) {
            this.emvContactFallback = arg;
            return self();
        }
    }

    public static final class Builder extends GenericBuilder<Builder> {

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ECLEmvCardTransactionOutcome build() {
            return new ECLEmvCardTransactionOutcome(this);
        }

        /**
         * The base-class fields come from the given outcome, not from this builder, so base
         * setters called on the builder only reach the result through the cardType-if-null and
         * keyUpdateNeeded rules in applyBuilder.
         */
        public ECLEmvCardTransactionOutcome buildBasedOn(ECLCardTransactionOutcome outcome) {
            return new ECLEmvCardTransactionOutcome(outcome, this);
        }

    }

    /**
     * cardType and keyUpdateNeeded taken from outcome survive where set, because applyBuilder only
     * fills cardType when it is null and only ever raises keyUpdateNeeded.
     */
    protected ECLEmvCardTransactionOutcome(ECLCardTransactionOutcome outcome, Builder builder) {
        super(outcome);
        applyBuilder(builder);
    }

    protected ECLEmvCardTransactionOutcome(Builder builder) {
        super(builder);
        applyBuilder(builder);
    }

    /**
     * Recomputes cardType from the other outcome's ICC card type, overwriting whatever
     * super(other) set. For example, an iccCardType of "Debit" gives DEBIT and null gives UNKNOWN.
     */
    protected ECLEmvCardTransactionOutcome(ECLEmvCardTransactionOutcome other) {
        super(other);

        cardType = cardTypeFrom(other.iccCardType);
        iccCardType = other.iccCardType;
        iccAid = other.iccAid;
        iccTvr = other.iccTvr;
        iccTsi = other.iccTsi;
        iccFinalTsi = other.iccFinalTsi;
        iccAc = other.iccAc;
        iccAtc = other.iccAtc;
        iccCsn = other.iccCsn;
        iccCvmr = other.iccCvmr;
        iccIssuerScript = other.iccIssuerScript;
        iccIssuerScriptResults = other.iccIssuerScriptResults;
        iccIssuerAuthorization = other.iccIssuerAuthorization;
        iccAppName = other.iccAppName;
        macValue = other.macValue;
        macAmount = other.macAmount;
        systemTraceAuditNumber = other.systemTraceAuditNumber;
        retrievalReferenceNumber = other.retrievalReferenceNumber;
        debitProcessingCode = other.debitProcessingCode;
        debitResponseCode = other.debitResponseCode;
        reversalError = other.reversalError;
        updateTransactionError = other.updateTransactionError;
        reversed = other.reversed;
        issuerApplicationData = other.issuerApplicationData;
        iccArc = other.iccArc;
        issuerScriptTemplateOne = other.issuerScriptTemplateOne;
        issuerScriptTemplateTwo = other.issuerScriptTemplateTwo;
        emvKeyHostLastUpdatedTime = other.emvKeyHostLastUpdatedTime;
        emvContactFallback = other.emvContactFallback;
    }

    /**
     * Copies every EMV field from the builder, replacing the current value even when the builder's
     * value is null.
     */
    private void applyBuilder(Builder builder) {
        // cardType is derived from iccCardType only when the superclass constructor left it null;
        // an existing value, UNKNOWN included, is kept.
        if (cardType == null) {
            cardType = cardTypeFrom(builder.iccCardType);
        }
        iccCardType = builder.iccCardType;
        iccAid = builder.iccAid;
        iccTvr = builder.iccTvr;
        iccTsi = builder.iccTsi;
        iccFinalTsi = builder.iccFinalTsi;
        iccAc = builder.iccAc;
        iccAtc = builder.iccAtc;
        iccCsn = builder.iccCsn;
        iccCvmr = builder.iccCvmr;
        iccIssuerScript = builder.iccIssuerScript;
        iccIssuerScriptResults = builder.iccIssuerScriptResults;
        iccIssuerAuthorization = builder.iccIssuerAuthorization;
        iccAppName = builder.iccAppName;
        macValue = builder.macValue;
        macAmount = builder.macAmount;
        systemTraceAuditNumber = builder.systemTraceAuditNumber;
        retrievalReferenceNumber = builder.retrievalReferenceNumber;
        debitProcessingCode = builder.debitProcessingCode;
        debitResponseCode = builder.debitResponseCode;
        reversalError = builder.reversalError;
        updateTransactionError = builder.updateTransactionError;
        reversed = builder.reversed;
        issuerApplicationData = builder.issuerApplicationData;
        iccArc = builder.iccArc;
        // Works as an OR: a true value already present stays true, otherwise the builder's value
        // is taken. For example, outcome true and builder false gives true.
        if (!keyUpdateNeeded) {
            keyUpdateNeeded = builder.keyUpdateNeeded;
        }
        issuerScriptTemplateOne = builder.issuerScriptTemplateOne;
        issuerScriptTemplateTwo = builder.issuerScriptTemplateTwo;
        emvKeyHostLastUpdatedTime = builder.emvKeyHostLastUpdatedTime;
        emvContactFallback = builder.emvContactFallback;
    }

	/**
	 * Creates an uncommitted outcome where only the authorization result, date and TSI are known.
	 * Response code, entry type, card type and debit account type start as UNKNOWN, and the key
	 * update and fallback flags start as false.
	 */
	public ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult authorizationResult, Date date, String iccTsi) {

	    this(new Builder()
                .authorizationResult(authorizationResult)
                .state(ECLTransactionState.UNCOMMITTED)
                .iccTsi(iccTsi)
                .responseCode(ECLResponseCode.UNKNOWN)
                .date(date)
                .keyUpdateNeeded(false)
                .isFallback(false)
                .cardEntryType(ECLCardEntryType.UNKNOWN)
                .cardType(ECLCardType.UNKNOWN)
                .debitAccountType(ECLAccountType.UNKNOWN));
	}

    /**
     * Matches case-insensitively: "CREDIT" or "CREDITCARD" give CREDIT, and "DEBIT" or "DEBITCARD"
     * give DEBIT. Anything else, including null, gives UNKNOWN. For example, "debitCard" yields
     * DEBIT and "Visa Credit" yields UNKNOWN.
     */
    private static ECLCardType cardTypeFrom(final String emvCardType) {
        ECLCardType result = ECLCardType.UNKNOWN;

        if (emvCardType != null) {
            if (emvCardType.equalsIgnoreCase("CREDITCARD") || emvCardType.equalsIgnoreCase("CREDIT")) {
                result = ECLCardType.CREDIT;
            } else if (emvCardType.equalsIgnoreCase("DEBITCARD") || emvCardType.equalsIgnoreCase("DEBIT")) {
                result = ECLCardType.DEBIT;
            }
        }

        return result;
    }

    @Override
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return isFinished();
    }

    @Override
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLCardReaderInterface reader) {
        reader.receivedEmvOutcomeForTransaction(transaction, this);
    }

    /**
     * Reverses with DECLINED as the authorization result.
     */
    public void reverse() {
        reverse(ECLTransactionAuthorizationResult.DECLINED);
    }

    /**
     * voidOutcome runs first, then the cardholder verification result is reset to UNKNOWN and
     * reversed is set. Setting finished is left to reverseFinished.
     */
    public void reverse(ECLTransactionAuthorizationResult authorizationResult) {
        voidOutcome(authorizationResult);

        iccCvmr = ECLCardholderVerificationMethod.UNKNOWN;
        reversed = true;
    }

    /**
     * Renames the JSON property to isReversed instead of the name reversed that a Jackson boolean
     * getter would otherwise produce.
     */
    @JsonProperty("isReversed")
    public boolean isReversed() {
        return reversed;
    }

	public String getIccIssuerScriptResults() {
		return iccIssuerScriptResults;
	}
	
	public void setIccIssuerScriptResults(String iccIssuerScriptResults) {
		this.iccIssuerScriptResults = iccIssuerScriptResults;
	}


    public String getIccFinalTsi() {
        return iccFinalTsi;
    }

    public void setIccFinalTsi(String iccFinalTsi) {
        this.iccFinalTsi = iccFinalTsi;
    }

    public String getIccCardType() {
		return iccCardType;
	}

	public String getIccAid() {
		return iccAid;
	}

	public String getIccTvr() {
		return iccTvr;
	}

	public String getIccTsi() {
		return iccTsi;
	}

	public String getIccIssuerAuthorization() {
		return iccIssuerAuthorization;
	}
	
	public String getIccAc() {
		return iccAc;
	}

    public String getIccArc() {
        return iccArc;
    }

	public String getIccAtc() {
		return iccAtc;
	}

	public String getIccCsn() {
		return iccCsn;
	}

	public ECLIssuerScript getIccIssuerScript() {
		return iccIssuerScript;
	}

	public ECCSensitiveDataInterface getMacValue() {
		return macValue;
	}

	public String getMacAmount() {
		return macAmount;
	}

	public String getSystemTraceAuditNumber() {
		return systemTraceAuditNumber;
	}

	public String getRetrievalReferenceNumber() {
		return retrievalReferenceNumber;
	}

	public String getDebitProcessingCode() {
		return debitProcessingCode;
	}

	public String getDebitResponseCode() {
		return debitResponseCode;
	}

    public ECCError getReversalError() {
        return reversalError;
    }

    public void setReversalError(ECCError reversalError) {
        this.reversalError = reversalError;
    }

    public String getIccAppName() {
        return iccAppName;
    }

	public ECCError getUpdateTransactionError() {
		return updateTransactionError;
	}
	
	public void setUpdateTransactionError(ECCError updateTransactionError) {
		this.updateTransactionError = updateTransactionError;
	}

    /**
     * Whether an update has to be sent for this outcome; this is the case when the transaction was approved.
     */
	@Override
	public boolean isUpdateRequired() {
		return isApproved();
	}

	/**
	 * Sets finished for the reversal flow and, unlike updateFinished, leaves the TSI and the
	 * issuer script results untouched.
	 */
	public void reverseFinished() {
		finished = true;		
	}
	
	/**
	 * Marks the update as finished. Replaces the TSI with the final TSI when that is present and not empty,
	 * and clears the issuer script results.
	 */
	public void updateFinished() {
		// An empty final TSI counts as absent: with iccFinalTsi set to "" the earlier iccTsi is
		// kept.
		if ((iccFinalTsi!=null) && (!iccFinalTsi.isEmpty())) {
            iccTsi = iccFinalTsi;
        }

        iccIssuerScriptResults = null;
		finished = true;
	}

	/**
	 * The local finished flag is not the only source; the inherited completed flag also counts.
	 */
	public boolean isFinished() {
		return finished || completed;
	}

    /**
     * Package-private way to set finished without touching the TSI or the issuer script results.
     */
    void markFinished() {
        finished = true;
    }

    /**
     * getAuthorizationResult must be non-null because name() is called on it. Null strings print
     * as "null", for example "result: DECLINED, issuer response: null, tsi: null".
     */
    public String simpleDescription() {
        return String.format("result: %s, issuer response: %s, tsi: %s", getAuthorizationResult().name(), getIssuerResponse(), iccTsi);
    }

    @Override
    public ECLTransactionMode getIccMode() {

        // The fallback flag comes only from the builder or the copy constructor; no setter here
        // changes it later.
        if (emvContactFallback) {
            return ECLTransactionMode.ICC_FALLBACK_TO_EMV_CONTACT;
        }

        return ECLTransactionMode.ICC_MODE;
    }

    public ECLCardholderVerificationMethod getIccCvmr() {
        return iccCvmr;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    /**
     * Sets the debit account type on the instance, overriding the value passed to the parent
     * when initializing the card transaction outcome.
     */
    public ECLEmvCardTransactionOutcome setDebitAccountType(ECLAccountType debitAccountType){
        this.debitAccountType = debitAccountType;
        return this;
    }

    /**
     * This and setApplicationAid overwrite the value the builder set and return this for chaining.
     */
    public ECLEmvCardTransactionOutcome setApplicationName(String applicationName){
        this.iccAppName = applicationName;
        return this;
    }

    public ECLEmvCardTransactionOutcome setApplicationAid(String applicationAid) {
        this.iccAid = applicationAid;
        return this;
    }

    /**
     * Writes the inherited field maskPan directly and returns this for chaining.
     */
    public ECLEmvCardTransactionOutcome setApplicationPan(String pan){
        this.maskPan = pan;
        return this;
    }

    public String getIssuerScriptTemplateOne() {
        return issuerScriptTemplateOne;
    }

    public String getIssuerScriptTemplateTwo() {
        return issuerScriptTemplateTwo;
    }

    public String getEmvKeyHostLastUpdatedTime() {
        return emvKeyHostLastUpdatedTime;
    }

}
