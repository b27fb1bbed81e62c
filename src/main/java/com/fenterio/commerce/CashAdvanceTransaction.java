/*
 * Represents a cash advance as a CurrencyTransaction of type CASH_ADVANCE that carries only its
 * amount. Every required flag for tax, gratuity and discount reports false, and the other boolean
 * queries also return false. Every setter discards its argument. Getters return null for money and
 * healthcare values, and empty lists for collections, so nothing set on this object is ever read
 * back.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Cash advance transaction; tax, gratuity, discount and healthcare amounts do not apply to it.
 */
public class CashAdvanceTransaction extends CurrencyTransaction implements ECLCurrencyTransactionInterface {
	/**
	 * Creates a <code>CashAdvanceTransaction</code> of the specified amount
	 * 
	 * @param amount
	 *            the amount of the cash advance
	 */
	public CashAdvanceTransaction(ECLMoney amount) {
		// The superclass stores the amount; the fixed CASH_ADVANCE type is what distinguishes this
		// class.
		super(amount, ECLTransactionType.CASH_ADVANCE);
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

	/**
	 * The discount is dropped; no field holds it.
	 */
	@Override
    public void setDiscount(ECLMoney value) { }

	@Override
	public Collection<ECLTax> getTaxes() {
		// Returns an immutable empty list rather than null, so adding to it throws
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

    @Override
    public ECLMoney getTax() {
        // Single-value tax, like the gratuity getters below, is null rather than zero, so callers
        // must check for null before arithmetic.
        return null;
    }

    @Override
    @Deprecated
    public void setTax(ECLMoney taxAmount) { }

	@Override
	public void setTax(ECLMoney taxAmount, ECLTaxType taxType) { }

	@Override
	public boolean getIsTaxInclusive() {
		return false;
	}

	@Override
	public void setIsTaxInclusive(boolean isTaxIncluded) { }

	@Override
    public ECLMoney getTotalGratuity() {
        return null;
    }

    @Override
    public void setAppGratuity(ECLMoney gratuityAmount) { }

    @Override
    public ECLMoney getAppGratuity() {
        return null;
    }

    @Override
    public ECLMoney getCardReaderGratuity() {
		return null;
    }

	/**
	 * This package-private setter is also a no-op, so a gratuity entered on the card reader is
	 * discarded as well.
	 */
	@Override
	void setCardReaderGratuity(ECLMoney gratuityAmount) { }

	@Override
    public boolean isGratuityRequested() {
        return false;
    }

    @Override
    public void setGratuityRequested(boolean isGratuityRequested) { }

	@Override
	public boolean isGratuityAmountSpecified() {
		return false;
	}


	@Override
    public void setGratuityCustomAmountEntryAllowed(boolean isCustomAmountEntryAllowed) { }

    @Override
    public boolean isGratuityCustomAmountEntryAllowed() {
        return false;
    }

    @Override
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues) { }

    @Override
    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        // The list is immutable and empty even after setGratuityQuickValues.
        return Collections.emptyList();
    }

	@Override
	public ECLHealthcareAmount getHealthcareAmount() {
		// Null means no healthcare amount; setHealthcareAmount never changes this.
		return null;
	}

	@Override
	public void setHealthcareAmount(ECLHealthcareAmount healthcareAmount) { }
}
