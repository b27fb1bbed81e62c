/*
 * Holds a language count and language data as strings, defaulting to a count of "1" and the
 * English language code value, so an untouched instance already carries a one-language default.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLLanguageCode;

public class IngenicoSupportedLanguages {

    //FIELDS

    private String count = "1";
    private String data = ECLLanguageCode.ENGLISH.getValue();

    //GETTERS/SETTERS

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
