package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;

import java.util.EnumSet;

/**
 * This state represents a listener that will acknowledge the data available for a card eligibility check.
 */
public interface TransactionFlowCheckingCardEligibilityListener extends TransactionFlowListener {

	/**
	 * Invoked when a request for checking card eligibility is available.
	 *
	 * @param cardEligibilityLookupData - the card data for running an eligibility check with.
	 * @param opTypes - the checked operation types.
	 */
	public void onCardEligibilityLookupRequestNeeded(final ECLCardEligibilityLookupData cardEligibilityLookupData, final EnumSet<ECLCardEligibilityLookupType> opTypes);
}
