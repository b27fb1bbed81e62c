/*
 * Immutable result of a MAC verification: a single flag set by the constructor and reported by
 * matches().
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationResponse {

    private final boolean matchResult;

    public IngenicoMacValueVerificationResponse(final boolean matches) {
        this.matchResult = matches;
    }
 
    public boolean matches() {
        return matchResult;
    }

}
