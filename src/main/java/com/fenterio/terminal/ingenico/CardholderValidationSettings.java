/*
 * Holds one cardholder validation method, rule and failure action, fixed at construction;
 * CardholderValidationList groups these entries into a list.
 */
package com.fenterio.terminal.ingenico;

public class CardholderValidationSettings {
    private final CardholderValidationMethod method;
    private final CardholderValidationRule rule;
    private final CardholderValidationFailureAction failureAction;

    public CardholderValidationSettings(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
    }
}
