/*
 * Describes a tip adjustment to an earlier transaction, named by its identifier, with a tip amount
 * and an issuer-verify flag; all three fields are final. Tax, gratuity, discount and
 * partial-approval requirements are switched off, and the currency is taken from the tip amount.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TipAdjustTransaction extends Transaction implements ECLTipAdjustTransactionInterface {

	private final String originalTransactionIdentifier;
	private final ECLMoney tipAmount;
	private final boolean issuerVerify;

	/**
	 * Jackson uses this constructor and reads the flag from the JSON key verify; the superclass
	 * constructor runs first and assigns the type and the client identifier.
	 */
	@JsonCreator
	public TipAdjustTransaction(@JsonProperty("originalTransactionIdentifier") String originalTransactionIdentifier,
								@JsonProperty("tipAmount") ECLMoney tipAmount,
								@JsonProperty("verify") boolean issuerVerify) throws ECLCommerceException {
		super(ECLTransactionType.TIP_ADJUST);

		// A null or empty identifier or a null tip throws ECLCommerceException, so a built
		// instance always holds both.
		if (originalTransactionIdentifier == null || originalTransactionIdentifier.isEmpty()) {
			throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidTransactionId);
		}
		this.originalTransactionIdentifier = originalTransactionIdentifier;

		if (tipAmount == null) {
			throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionTipAmountNotSet);
		}
		this.tipAmount = tipAmount;

		this.issuerVerify = issuerVerify;
	}

	public String getOriginalTransactionIdentifier () { return this.originalTransactionIdentifier; }
	public ECLMoney getTipAmount() { return this.tipAmount; }

	@Override
	public boolean isTaxRequired() {
		return false;
	}

	@Override
	public boolean isGratuityRequired() { return false; }

	@Override
	public boolean isDiscountRequired() {
		return false;
	}

	@Override
	public boolean requiresSpecifyingIsPartialApprovalAllowed () { return false; }

	public boolean isIssuerVerify() {
		return issuerVerify;
	}

	@Override
	public ECLCurrencyCode getCurrencyCode() {
		return tipAmount != null ? tipAmount.getCurrencyCode() : null;
	}
}
