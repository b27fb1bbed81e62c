/*
 * Pairs an extra-charge lookup outcome with a Dcc lookup outcome so that both travel as one value.
 * Both are fixed at construction, and either may be null because the constructor does not check
 * them.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoCardEligibilityLookupOutcome {
    private final IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome;
    private final IngenicoDccLookupOutcome dccLookupOutcome;

    public IngenicoCardEligibilityLookupOutcome(IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome,
                                                IngenicoDccLookupOutcome dccLookupOutcome) {
        this.extraChargeLookupOutcome = extraChargeLookupOutcome;
        this.dccLookupOutcome = dccLookupOutcome;
    }

    public IngenicoExtraChargeLookupOutcome getExtraChargeLookupOutcome() {
        return extraChargeLookupOutcome;
    }

    public IngenicoDccLookupOutcome getDccLookupOutcome() {
        return dccLookupOutcome;
    }
}
