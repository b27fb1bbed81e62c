package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

import java.util.Collections;
import java.util.List;

/**
 * Superclass of handlers that look up cardholder eligibility and create additional prompts.
 */
public abstract class ExtraChargePromptHandler implements AdditionalPromptHandler
{
    /**
     * Hold the specified flow properties.
     */
    protected final IngenicoTransactionFlowProperties flowProperties;

    /**
     * Hold the resulting ECLExtraChargeInfo for inclusion in the authorization request.
     */
    protected ECLExtraChargeInfo extraChargeInfo;


    /**
     * The AVS zip is read from these properties only when an allowed extra charge is applied.
     */
    protected ExtraChargePromptHandler(final IngenicoTransactionFlowProperties transactionFlowProperties)
    {
        flowProperties = transactionFlowProperties;
    }


    /**
     * A lookup is requested for every card, whatever its data. Subclasses may override this.
     */
    @Override
    public boolean shouldLookup(final CardDataWrapper cardDataWrapper)
    {
        return true;
    }

    /**
     * Create prompts to determine the customer's choice
     * provided by the eligibility lookup outcome.
     */
    @Override
    public List<AdditionalPrompt> provideLookupOutcomeAndCreatePrompts(final IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome)
    {
        // The eligibility outcome must be non-null. Its extra-charge part may be null, and then no
        // prompts are created.
        final IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome = cardEligibilityLookupOutcome.getExtraChargeLookupOutcome();

        // determine if inputs allow extra charge to be collected
        if((extraChargeLookupOutcome != null) && extraChargeLookupOutcome.allowExtraCharge &&
           (extraChargeLookupOutcome.extraChargeAmount.getAmount() > 0))
        {
            // Reached only when the charge is allowed and its amount is above zero. An amount of 0
            // yields no prompts and leaves extraChargeInfo as it was.
            final ECLExtraChargeLookupOutcome lookupOutcome = new ECLExtraChargeLookupOutcome.Builder()
                    .extraChargeType(extraChargeLookupOutcome.extraChargeLookupType)
                    .customAttributes(extraChargeLookupOutcome.customAttributes)
                    .allowExtraCharge(extraChargeLookupOutcome.allowExtraCharge)
                    .extraChargeAmount(extraChargeLookupOutcome.extraChargeAmount)
                    .extraChargePercent(extraChargeLookupOutcome.extraChargePercent)
                    .totalAmount(extraChargeLookupOutcome.totalAmount)
                    .build();

            extraChargeInfo = new ECLExtraChargeInfo(lookupOutcome, flowProperties.getAvsZip());

            // extraChargeInfo is set before the prompts are built, so it is present even if the
            // customer's choice is never collected.
            return createPrompts(cardEligibilityLookupOutcome);
        }

        // extraChargeInfo keeps any value from an earlier call, and that value is still added to
        // the authorization request.
        return Collections.emptyList();
    }


    /**
     * Create prompts when the inputs indicate a customer choice should be collected.
     */
    protected abstract List<AdditionalPrompt> createPrompts(final IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome);


    @Override
    public void updateAuthorizationRequest(final IngenicoTransactionFlowAuthorizationRequestBase authorizationRequest)
    {
        // The request is left unchanged when no allowed extra charge has been applied.
        if(extraChargeInfo != null)
        {
            authorizationRequest.setExtraChargeInfo(extraChargeInfo);
        }
    }
}
