package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A void never needs tax, gratuity, discount or a partial-approval flag; these overrides all
 * return false.
 */
public class VoidTransaction extends Transaction implements ECLVoidTransactionInterface {
	
	private ECLMoney amount;
	private String transactionIdentifier;
	/**
	 * False unless setReversal is called.
	 */
	private boolean reversal = false;

	/**
	 * Creates a void transaction for the given amount.
	 */
	@JsonCreator
	public VoidTransaction(@JsonProperty("amount") ECLMoney amount) {
		super(ECLTransactionType.VOID);
		this.amount = amount;
	}
	
	@Override
	public boolean isTaxRequired() {
		return false;
	}

	@Override
	public boolean isGratuityRequired() {
		return false;
	}

	@Override
	public boolean isDiscountRequired() {
		return false;
	}

	@Override
	public boolean requiresSpecifyingIsPartialApprovalAllowed() {
		return false;
	}
	
	public String getTransactionIdentifier() {
		return this.transactionIdentifier;
	}
	
	public void setTransactionIdentifier(String value) {
		transactionIdentifier = value;
	}
	
	/**
     *  Set the reversal flag.
     */
    public void setReversal(boolean reversal) {
    	this.reversal = reversal;
    }
    
    /**
     *  Query the reversal flag.
     */
    public boolean isReversal() {
    	return this.reversal;
    }
    
    /**
     *  Retrieves the amount of money involved in this transaction.
     */
    public ECLMoney getAmount() {
    	return this.amount;
    }
    
    /**
     * Amount for this transaction.
     */
    public void setAmount(ECLMoney amount) {
    	this.amount = amount;
    }
    
    /**
     *  The currency code for this transaction
     */
    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // Returns null when no amount is set, rather than throwing.
        return (amount != null) ? amount.getCurrencyCode() : null;
    }

}
