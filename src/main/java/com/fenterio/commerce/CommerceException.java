/*
 * Checked exception that carries only a detail message, passed on to Exception.
 */
package com.fenterio.commerce;

public class CommerceException extends Exception {
    public CommerceException(String aDetailMessage) {
        super(aDetailMessage);
    }
}
