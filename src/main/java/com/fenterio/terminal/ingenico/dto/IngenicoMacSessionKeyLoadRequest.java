/*
 * Immutable holder for one session key string, fixed by the constructor and read through its
 * getter.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacSessionKeyLoadRequest {

    private final String sessionKey;

    public IngenicoMacSessionKeyLoadRequest(final String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

}
