/*
 * Immutable result of a language change, holding the chosen language, which is null if the
 * constructor was given null.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;

public class IngenicoChangeLanguageResponse {
    private final ECLLanguageCode selectedLanguage;

    public IngenicoChangeLanguageResponse(ECLLanguageCode language) {
        this.selectedLanguage = language;
    }

    public ECLLanguageCode getSelectedLanguage() {
        return selectedLanguage;
    }
}
