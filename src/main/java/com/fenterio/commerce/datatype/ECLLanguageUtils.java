/*
 * Decides which language/country pairs are supported: English with CA or US, and French with CA.
 * Other requests are mapped to a supported fallback. The overloads that take
 * ECLLanguageInformation unwrap it and delegate to the overloads that take a code pair. A fallback
 * keeps English or French and switches to that language's default country. Any other language
 * becomes English, with CA kept and every other country replaced by US, and a null input becomes
 * English US.
 */
package com.fenterio.commerce.datatype;

public class ECLLanguageUtils {

    public static boolean isLanguageSupported(ECLLanguageInformation language) {
        if (language == null) {
            return false;
        }

        return isLanguageSupported(language.getLanguageCode(), language.getCountryCode());
    }

    public static boolean isLanguageSupported(ECLLanguageCode languageCode, ECLCountryCode countryCode) {
        if (languageCode == null || countryCode == null) {
            return false;
        }

        // Each supported pair is listed here. Adding a new language means adding a case here and a
        // default country in getFallbackLanguage.
        switch (languageCode) {
            case ENGLISH:
                switch (countryCode) {
                    case CA:
                    case US:
                        return true;
                    default:
                        return false;
                }
            case FRENCH:
                switch (countryCode) {
                    case CA:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * A supported input is returned as the same instance. Otherwise the result is a new object,
     * and raw codes are not carried over.
     */
    public static ECLLanguageInformation getFallbackLanguage(ECLLanguageInformation language) {
        if (language == null) {
            // fall back to default language
            return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
        }

        if (isLanguageSupported(language)) {
            return language;
        } else {
            return getFallbackLanguage(language.getLanguageCode(), language.getCountryCode());
        }
    }

    public static ECLLanguageInformation getFallbackLanguage(ECLLanguageCode languageCode, ECLCountryCode countryCode) {
        ECLLanguageInformation ret;

        if (languageCode == null) {
            // fall back to default language
            return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
        }

        // A supported pair still produces a new object built from the two codes.
        if (isLanguageSupported(languageCode, countryCode)) {
            return new ECLLanguageInformation(languageCode, countryCode);
        }

        // Examples: FRENCH with US gives FRENCH CA, ENGLISH with UNSET gives ENGLISH US, UNKNOWN
        // with CA gives ENGLISH CA, and UNSET with US gives ENGLISH US.
        switch (languageCode) {
            case ENGLISH:
                ret = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
                break;
            case FRENCH:
                ret = new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.CA);
                break;
            default:
                switch (countryCode) {
                    case CA:
                        ret = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.CA);
                        break;
                    default:
                        ret = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
                        break;
                }
        }

        return ret;
    }

    /**
     * @param languageInfo the language information, may be null
     * @return true if the language code is set and known, otherwise false
     *
     * Checks if the languageCode is set. If it is null, unset or unknown the method will return false
     */
    public static boolean hasLanguageValue(ECLLanguageInformation languageInfo) {
        // Only the language code is examined, and the country code has no effect on the result.
        if (languageInfo == null || languageInfo.getLanguageCode() == ECLLanguageCode.UNSET ||
                languageInfo.getLanguageCode() == ECLLanguageCode.UNKNOWN) {
            return false;
        }

        return true;
    }
}
