/*
 * Enum of language codes, each carrying a string value, with case-insensitive parsing from text. A
 * static map built once from every constant's value backs the lookup. Null or unmatched input maps
 * to UNKNOWN rather than null. The list variant splits its input on a delimiter and parses each
 * piece the same way.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ECLLanguageCode implements Serializable {

    UNSET("UNSET"),
    UNKNOWN("UNKNOWN"),
    /**
     * EN   = English
     */
    ENGLISH("EN"),

    /**
     * FR   = French
     */
    FRENCH("FR");

    /**
     * A mapping between the string code and its corresponding
     * ECLLanguageCode to facilitate lookup by code.
     */
    private static final Map<String, ECLLanguageCode> codesByValue = new HashMap<>();

    static {
        // This block runs after all constants exist. Keys are the values, for example "EN" maps to
        // ENGLISH and "UNSET" maps to UNSET. A later constant with the same value would replace an
        // earlier one.
        for (ECLLanguageCode language : EnumSet.allOf(ECLLanguageCode.class)) {
            codesByValue.put(language.getValue(), language);
        }
    }

    private final String value;

    ECLLanguageCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ECLLanguageCode getLanguageCodeFromString(String languageCodeAsString) {
        if (languageCodeAsString != null) {
            // Uppercasing lets "fr" match FRENCH, and "unset" resolves to UNSET rather than
            // UNKNOWN.
            ECLLanguageCode ret = codesByValue.get(languageCodeAsString.toUpperCase());
            return ret != null ? ret : UNKNOWN;
        }
        return UNKNOWN;
    }

    public static List<ECLLanguageCode> getLanguageCodesFromString(String languageCodesAsString, String delimiter) {
        if (languageCodesAsString != null && delimiter != null) {
            //do not remove white spaces if the delimiter includes them
            if (!delimiter.contains(" ")) {
                // For example, "en, fr" with delimiter "," becomes "en,fr" and then [ENGLISH,
                // FRENCH].
                languageCodesAsString = languageCodesAsString.replace(" ", "");
            }

            List<ECLLanguageCode> ret = new ArrayList<>();
            // split treats the delimiter as a regular expression, so "." or "|" must be escaped.
            // An empty input yields one empty item, which becomes [UNKNOWN].
            String[] items = languageCodesAsString.split(delimiter);
            for (String item : items) {
                ret.add(ECLLanguageCode.getLanguageCodeFromString(item));
            }

            return ret;
        }
        // This empty list is returned when either argument is null.
        return Collections.emptyList();
    }

    public static boolean isKnownLanguageCode(ECLLanguageCode code) {
        return code != null && code != ECLLanguageCode.UNSET && code != ECLLanguageCode.UNKNOWN;
    }
}
