package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

/**
 *  The outcome of processing a settlement request.
 */
public class ECLSettleTransactionOutcome extends ECLTransactionOutcome {
	/**
     * The number of transactions reported from the back-end processor for this settlement.
     * <p>
     * This value is considered informational only, and may or may not be present.
     */
	protected String settleTransactionCount;
	/**
     * The dollar amount of the settled transactions, excluding stand-alone gift card
     * transactions (gift card transactions that occur independently from a standard credit
     * card transaction).  This value is considered informational only, and may or may not
     * be present.
     */
	protected ECLMoneySupportingNegativeMoney settleTransactionAmount;
	/**
     * The number of stand-alone gift card transactions reported from the back-end processor for
     * this settlement.  This value is considered informational only, and may or may not
     * be present.
     */
	protected String settleGiftCardCount;
	/**
     * The dollar amount of the stand-alone gift card transactions included in this settlement.
     * This value is considered informational only, and may or may not be present.
     */
	protected ECLMoneySupportingNegativeMoney settleGiftCardAmount;

    /**
     * The abstract generic builder class for {@link ECLSettleTransactionOutcome}.
     * @param <T>  the type of builder
     */
	public static abstract class GenericBuilder<T extends GenericBuilder<T>> extends ECLTransactionOutcome.GenericBuilder<T> {
		/* fields */
		protected String settleTransactionCount;
		/**
		 * These builder fields mirror the outcome's settlement fields one for one. Any left unset
		 * stay null and are copied into the outcome as null, so every settlement getter may return
		 * null.
		 */
		protected ECLMoneySupportingNegativeMoney settleTransactionAmount;
		protected String settleGiftCardCount;
		protected ECLMoneySupportingNegativeMoney settleGiftCardAmount;

        /** 
         * Returns the concrete instance of {@link ECLSettleTransactionOutcome}.
         * @return  the concrete instance of {@link ECLSettleTransactionOutcome}
         */
		@Override
		public abstract ECLSettleTransactionOutcome build();

        /** 
         * Receives the number of transactions reported from the back-end processor for this
         * settlement.  This value is considered informational only, and may or may not be present.
         * @param transactionCount  the number of transactions reported from the back-end processor
         *                          for this settlement
         * @return                  the generic builder for {@link ECLSettleTransactionOutcome}
         */
		public T settleTransactionCount(String transactionCount) {
	    	// Counts are kept as the text the processor sent and are never parsed, so an empty or
	    	// non-numeric value passes through unchanged.
	    	this.settleTransactionCount = transactionCount;
	    	// Returning self() rather than this keeps the concrete builder type, so chained calls
	    	// on a subclass builder still reach the subclass setters.
	    	return self();
	    }

        /** 
         * Receives the dollar amount of the settled transactions, excluding stand-alone gift card
         * transactions (gift card transactions that occur independently 
         * from a standard credit card transaction).  This value is considered informational only,
         * and may or may not be present.
         * @param transactionAmount  the dollar amount of the settled transactions excluding
         *                           stand-alone gift card transactions
         * @return                   the generic builder for {@link ECLSettleTransactionOutcome}
         */
		public T settleTransactionAmount(ECLMoneySupportingNegativeMoney transactionAmount) {
	    	// The amount object is stored by reference, not copied, and the outcome ends up
	    	// sharing it.
	    	this.settleTransactionAmount = transactionAmount;
	    	return self();
	    }

        /** 
         * Receives the number of stand-alone gift card transactions reported from the back-end
         * processor for this settlement.  This value is considered informational only,
         * and may or may not be present.
         * @param giftCardCount  the number of stand-alone gift card transactions reported from the
         *                       back-end processor for this settlement
         * @return               the generic builder for {@link ECLSettleTransactionOutcome}
         */
		public T settleGiftCardCount(String giftCardCount) {
	    	this.settleGiftCardCount = giftCardCount;
	    	return self();
	    }

        /** 
         * Receives the dollar amount of the stand-alone gift card transactions included in this
         * settlement. This value is considered informational only, and may or may not be present.
         * @param giftCardAmount  the dollar amount of the stand-alone gift card transactions
         *                        included in this settlement
         * @return                the generic builder for {@link ECLSettleTransactionOutcome}
         */
		public T settleGiftCardAmount(ECLMoneySupportingNegativeMoney giftCardAmount) {
	    	this.settleGiftCardAmount = giftCardAmount;
	    	return self();
	    }
	}

    /**
     * The builder class for {@link ECLSettleTransactionOutcome}.
     */
	public static final class Builder extends GenericBuilder<Builder> {
        /**
         * Returns the concrete instance of this builder.
         * @return  the concrete instance of this builder
         */
		@Override
		public Builder self() {
			// Each concrete builder must return itself here, because every generic setter returns
			// the result of self().
			return this;
		}

        /**
         * Returns the concrete instance of {@link ECLSettleTransactionOutcome}
         * @return  the concrete instance of {@link ECLSettleTransactionOutcome}, or null if
         *          the parameters are not valid
         */
		@Override
		public ECLSettleTransactionOutcome build() {
            // validate parameters
            if (validateParameters()) {
            	return new ECLSettleTransactionOutcome(this);
            } else {
            	// Invalid parameters give null rather than an exception, so callers must check the
            	// result before using it.
            	return null;
            }
		}

        /**
         * Returns the concrete instance of {@link ECLSettleTransactionOutcome}
         * based on the parent {@link ECLTransactionOutcome}.
         * @param parentOutcome  the parent {@link ECLTransactionOutcome}
         * @return               the concrete instance of {@link ECLSettleTransactionOutcome}
         *                       based on the parent {@link ECLTransactionOutcome}
         */
		public ECLSettleTransactionOutcome buildBasedOn(ECLTransactionOutcome parentOutcome) {
			// Unlike build(), this path does not call validateParameters(), so it never returns
			// null. It passes parentOutcome, not this builder, to the base constructor, but the
			// settlement fields still come from this builder.
			return new ECLSettleTransactionOutcome(parentOutcome, this);
		}
	}
	
	/**
     * The constructor of {@link ECLSettleTransactionOutcome} based on the input
     * {@link ECLTransactionOutcome} and {@link Builder}
     * @param parentOutcome  the input instance of {@link ECLTransactionOutcome}
     * @param builder        the input instance of {@link Builder}
	 */
	protected ECLSettleTransactionOutcome(ECLTransactionOutcome parentOutcome, GenericBuilder builder) {
		// The base constructor must run first. The settlement fields are then copied out of the
		// builder, so later setter calls on the builder do not change this outcome.
		super(parentOutcome);
		this.settleTransactionCount = builder.settleTransactionCount;
		this.settleTransactionAmount = builder.settleTransactionAmount;
		this.settleGiftCardCount = builder.settleGiftCardCount;
		this.settleGiftCardAmount = builder.settleGiftCardAmount;
		this.terminalReference = builder.terminalReference;
	}
	
	/**
     * The copy constructor.
     * @param other  the input instance of {@link ECLSettleTransactionOutcome}
     */
	protected ECLSettleTransactionOutcome(ECLSettleTransactionOutcome other) {
		// Amount objects are shared with other, not duplicated, so both outcomes refer to the same
		// instances.
		super(other);
		this.settleTransactionCount = other.settleTransactionCount;
		this.settleTransactionAmount = other.settleTransactionAmount;
		this.settleGiftCardCount = other.settleGiftCardCount;
		this.settleGiftCardAmount = other.settleGiftCardAmount;
		this.terminalReference = other.terminalReference;
	}
	
	/**
     * The constructor of {@link ECLSettleTransactionOutcome} based on the input
     * {@link Builder}.
     * @param builder  the input instance of {@link Builder}
     */
	protected ECLSettleTransactionOutcome(GenericBuilder builder) {
		// Reached from build() only after validateParameters() has returned true.
		super(builder);
		this.settleTransactionCount = builder.settleTransactionCount;
		this.settleTransactionAmount = builder.settleTransactionAmount;
		this.settleGiftCardCount = builder.settleGiftCardCount;
		this.settleGiftCardAmount = builder.settleGiftCardAmount;
		this.terminalReference = builder.terminalReference;
	}

    /** 
     * Determines whether the settlement completed with a scheduled for settlement indication.
     * <p>
     * This is different from the state of the transactions contained in the
     * settlement.  If this is successful, it does not mean a captured transaction was
     * accepted for payment by the back-end processor, it simply means the
     * {@link ECLTransactionInterface} captured for settlement was processed.
     *
     * @return null if scheduled for settlement, otherwise an {@link ECCError}
     *         indicating the settlement was not approved
     */
    @Override
    public ECCError successful() {
		// Only SCHEDULED_FOR_SETTLEMENT counts as success here. An EMPTY_BATCH result also yields
		// the not-approved error, even though isEmptyBatch() reports it separately.
		if (isScheduledForSettlement()) {
			// Null means success in this method's contract. Callers test for null, not for an
			// error code.
			return null;
        } else {
            return (new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotApproved));
        }
    }

    /** 
     * Determines whether the settlement was scheduled for settlement.
     * <p>
     * This is different from the state of the transactions contained in the
     * settlement.  If this is successful, it does not mean a captured transaction was
     * accepted for payment by the back-end processor, it simply means the
     * {@link ECLTransactionInterface} captured for settlement was processed.
     * @return true if this is a scheduled for settlement indication
     */
	public boolean isScheduledForSettlement() {
		// Comparing with == is enough because enum constants are singletons. A null authorization
		// result simply gives false.
		if (getAuthorizationResult() == ECLTransactionAuthorizationResult.SCHEDULED_FOR_SETTLEMENT) {
        	return true;
        }
		return false;
	}
	
	/**
	 * Determines whether the settlement was closed due to an empty batch.
	 * <p>
	 * This is different from the state of the transactions contained in the
	 * settlement.  If this is successful, it does not mean a captured transaction was
	 * accepted for payment by the back-end processor, it simply means the
	 * {@link ECLTransactionInterface} captured for settlement was processed.
	 * 
	 * @return  true if this is an empty batch indication
	 */
	public boolean isEmptyBatch() {
		// An empty batch makes isScheduledForSettlement() return false, so the two checks never
		// both return true.
		if (getAuthorizationResult() == ECLTransactionAuthorizationResult.EMPTY_BATCH) {
        	return true;
        }
		return false;
	}

    /**
     * Gets the number of transactions reported from the back-end processor for this settlement.
     * @return  the number of transactions reported from the back-end processor for this settlement
     */
    public String getSettleTransactionCount() {
        return this.settleTransactionCount;
    }
    
    /**
     * Gets the dollar amount of the settled transactions, excluding stand-alone gift card
     * transactions (gift card transactions that occur independently 
     * from a standard credit card transaction).
     * @return  the dollar amount of the settled transactions, excluding stand-alone gift card
     * transactions
     */
    public ECLMoney getSettleTransactionAmount() {
        // The stored amount is returned through its ECLMoney supertype, and callers see only that
        // type unless they cast.
        return this.settleTransactionAmount;
    }
    
    /**
     * Gets the number of stand-alone gift card transactions reported from the back-end processor
     * for this settlement.
     * @return  the number of stand-alone gift card transactions reported from the back-end
     * processor for this settlement
     */
    public String getSettleGiftCardCount() {
        return this.settleGiftCardCount;
    }
    
    /**
     * Gets the dollar amount of the stand-alone gift card transactions included in this settlement.
     * @return  the dollar amount of the stand-alone gift card transactions included in this
     * settlement
     */
    public ECLMoney getSettleGiftCardAmount() {
        return this.settleGiftCardAmount;
    }

    /**
     * Gets currency code of this settlement, taken from the transaction amount or,
     * if absent, from the gift card amount.
     * @return  currency code of this settlement
     */
    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // UNSET is returned when neither amount was reported.
        ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;
        // The transaction amount wins when both are present. For example, with only a gift card
        // amount set, the gift card amount's currency is returned.
        if (settleTransactionAmount != null) {
            currencyCode = this.settleTransactionAmount.getCurrencyCode();
        } else if (settleGiftCardAmount != null) {
            currencyCode = this.settleGiftCardAmount.getCurrencyCode();
        }
        return currencyCode;
    }
}
