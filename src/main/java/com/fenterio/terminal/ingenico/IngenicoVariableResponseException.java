/*
 * Checked exception that carries an IngenicoVariableResponseStatus. It sets no message or cause,
 * so handlers read the status through getResponseStatus.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoVariableResponseException extends Exception {
    private static final long serialVersionUID = 3507266837988493639L;

    private final IngenicoVariableResponseStatus responseStatus;

    public IngenicoVariableResponseException(IngenicoVariableResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public IngenicoVariableResponseStatus getResponseStatus() {
        return responseStatus;
    }

}
