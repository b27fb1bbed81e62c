/*
 * Decides when a credit surcharge eligibility lookup should run and turns its outcome into a
 * single surcharge prompt that is handed a restart-card-read listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

import java.util.Collections;
import java.util.List;

public class CreditSurchargeLookupStrategy extends ExtraChargePromptHandler {

    private final SurchargePrompt.RestartCardReadListener restartListener;

    protected CreditSurchargeLookupStrategy(IngenicoTransactionFlowProperties transactionFlowProperties, SurchargePrompt.RestartCardReadListener restartCardReadListener) {
        super(transactionFlowProperties);
        this.restartListener = restartCardReadListener;
    }

    @Override
    public boolean shouldLookup(CardDataWrapper cardDataWrapper) {
        // Only a known DEBIT payment type skips the lookup; a null wrapper, or a null payment type
        // (the CardDataWrapper default), leads to a lookup.
        return (cardDataWrapper == null || (cardDataWrapper.getPaymentType() != IngenicoPaymentType.DEBIT));
    }

    @Override
    public ECLCardEligibilityLookupType getLookupType() {
        return ECLCardEligibilityLookupType.CREDIT_SURCHARGE;
    }

    @Override
    protected List<AdditionalPrompt> createPrompts(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
        // Exactly one prompt per outcome, given the restart listener kept from construction.
        return Collections.<AdditionalPrompt>singletonList(new SurchargePrompt(cardEligibilityLookupOutcome, restartListener));
    }
}
