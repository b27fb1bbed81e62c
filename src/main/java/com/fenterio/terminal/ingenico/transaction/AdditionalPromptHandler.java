package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;

import java.util.List;

/**
 * Classes implementing this interface provide the functionality of translating
 * the card eligibility lookup information into individual layers of prompts
 * that either accept or reject a condition of that type.
 */
public interface AdditionalPromptHandler {
    /**
     * Gets the ECLCardEligibilityLookupType that this instance acts as a
     * handler on.
     */
    ECLCardEligibilityLookupType getLookupType();

    /**
     * Whether or not the eligibility lookup of this type needs to be run based
     * on the card data.
     */
    boolean shouldLookup(final CardDataWrapper cardDataWrapper);

    /**
     * Given the lookup outcome, returns any prompts that should be displayed
     * to give the cardholder a chance to respond.
     */
    List<AdditionalPrompt> provideLookupOutcomeAndCreatePrompts(final IngenicoCardEligibilityLookupOutcome lookupOutcome);

    /**
     * Updates the authorization request to provide information about how the
     * response to this eligibility lookup was resolved.
     */
    void updateAuthorizationRequest(final IngenicoTransactionFlowAuthorizationRequestBase sale);
}
