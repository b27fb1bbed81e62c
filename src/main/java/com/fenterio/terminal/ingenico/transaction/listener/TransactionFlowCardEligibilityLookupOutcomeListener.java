package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.transaction.AdditionalPrompt;

import java.util.List;

/**
 * Listener for the card eligibility lookup outcome state of the transaction flow.
 */
public interface TransactionFlowCardEligibilityLookupOutcomeListener extends TransactionFlowListener {

	/**
	 * This will be invoked when additional prompts are needed for the card eligibility lookup outcome.
	 *
	 * @param additionalPromptsToShow - the additional prompts to show.
	 */
	public void onAdditionalPromptsNeeded(final List<AdditionalPrompt> additionalPromptsToShow);
}
