/*
 * Turns an error into the localized text returned by ECCError.getLocalizedDescription.
 */
package com.fenterio.commerce;

public interface ECCErrorTranslator {
    String translateError(final ECCError error);
}
