/*
 * Immutable result of an amount check, holding only whether the amount was accepted, fixed at
 * construction.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoAmountVerificationResponse {
    private final boolean acceptedAmount;

    public IngenicoAmountVerificationResponse(boolean didAcceptAmount) {
        this.acceptedAmount = didAcceptAmount;
    }

    public boolean didAcceptAmount() {
        return acceptedAmount;
    }
}
