/*
 * Service-fee variant of the extra-charge prompt handler: it names SERVICE_FEE as its eligibility
 * lookup type and builds the prompts to show from a lookup outcome.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

import java.util.ArrayList;
import java.util.List;

public class ServiceFeeAdditionalPromptHandler extends ExtraChargePromptHandler implements AdditionalPromptHandler {
    ServiceFeeAdditionalPromptHandler(IngenicoTransactionFlowProperties transactionFlowProperties) {
        super(transactionFlowProperties);
    }

    @Override
    public ECLCardEligibilityLookupType getLookupType() {
        return ECLCardEligibilityLookupType.SERVICE_FEE;
    }

    @Override
    protected List<AdditionalPrompt> createPrompts(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
        // The fee confirmation always comes first. A ZIP prompt follows only when the flow
        // properties hold no AVS zip yet, and its result is written back into those properties.
        List<AdditionalPrompt> prompts = new ArrayList<>();
        prompts.add(new ServiceFeePrompt(cardEligibilityLookupOutcome));

        if (ECLStringUtil.isNullOrEmpty(flowProperties.getAvsZip(), true)) {
            prompts.add(new ZipCodePrompt(zipCode -> flowProperties.setAvsZip(zipCode)));
        }

        return prompts;
    }
}
