/*
 * Holds the languages a language change may use and answers whether a given language is among
 * them.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;

import java.util.List;

public class IngenicoChangeLanguageRequest {
    private final List<ECLLanguageCode> supportedLanguages;

    public IngenicoChangeLanguageRequest(List<ECLLanguageCode> supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    /**
     * Returns false for a null or empty list instead of throwing. Otherwise it is a plain contains
     * check.
     */
    public boolean isLanguageSupported(ECLLanguageCode language) {
        return supportedLanguages != null && !supportedLanguages.isEmpty() && supportedLanguages.contains(language);
    }
}
