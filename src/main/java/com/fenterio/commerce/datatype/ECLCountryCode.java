package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Each constant carries its ISO 3166 codes and default currency; UNSET and UNKNOWN have no
 * currency.
 */
public enum ECLCountryCode implements Serializable {
    UNSET("UNSET", "", "Unset Country Code", "UNSET", null),
    UNKNOWN("UNKNOWN", "---", "Unknown Country Code", "UNKNOWN", null),
    US("USA", "0840", "United States of America", "US", ECLCurrencyCode.USD),
    CA("CAN", "0124", "Canada", "CA", ECLCurrencyCode.CAD);

    private final String isoAlpha3Code;
    private final String isoNumericCode;
    private final String isoEnglishShortName;
    private final String isoAlpha2Code;
    private final ECLCurrencyCode currencyCode;

    ECLCountryCode(String isoAlpha3Code, String isoNumericCode, String isoEnglishShortName, String isoAlpha2Code,
                   ECLCurrencyCode currencyCode) {
        this.isoAlpha3Code = isoAlpha3Code;
        this.isoNumericCode = isoNumericCode;
        this.isoEnglishShortName = isoEnglishShortName;
        this.isoAlpha2Code = isoAlpha2Code;
        this.currencyCode = currencyCode;
    }

    public String getIsoAlpha2Code() {
        return isoAlpha2Code;
    }

    public String getIsoAlpha3Code() {
        return isoAlpha3Code;
    }

    /**
     * The ISO numeric code as stored for this country, e.g. "0840" for the United States.
     *
     * @return the ISO numeric country code
     */
    public String getIsoNumericCode() {
        return isoNumericCode;
    }

    public String getIsoEnglishShortName() {
        return isoEnglishShortName;
    }

    public ECLCurrencyCode getCurrencyCode() {
        // Null for UNSET and UNKNOWN.
        return currencyCode;
    }

    /**
     * Matches the constant name, not the alpha-3 code: "us" gives US, but "USA" gives UNKNOWN.
     * Null also gives UNKNOWN, through the caught NullPointerException.
     */
    public static ECLCountryCode getCountryCodeFromString(final String countryCodeAsString) {
        try {
            return ECLCountryCode.valueOf(countryCodeAsString.toUpperCase());
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    /**
     * Get an enum using the provided ISO Alpha3 country code.
     *
     * @param isoAlpha3CountryCode the ISO Alpha3 country code, compared case-insensitively
     * @return the matching country code, or UNKNOWN if none matches
     */
    public static ECLCountryCode getCountryCodeFromIsoAlpha3(final String isoAlpha3CountryCode) {
        if (null == isoAlpha3CountryCode) {
            return UNKNOWN;
        }

        ECLCountryCode countryCode = UNKNOWN;

        // Scans in declaration order and the first match wins; "usa" gives US.
        for (ECLCountryCode country : EnumSet.allOf(ECLCountryCode.class)) {
            if (0 == country.isoAlpha3Code.compareToIgnoreCase(isoAlpha3CountryCode)) {
                countryCode = country;
                break;
            }
        }

        return countryCode;
    }

    /**
     * Get an enum using the provided ISO numeric country code.
     *
     * @param isoNumericCode the ISO numeric country code
     * @return the matching country code, or UNKNOWN if none matches
     */
    public static ECLCountryCode getCountryCodeFromIsoNumericCode(final String isoNumericCode) {
        if (null == isoNumericCode) {
            return UNKNOWN;
        }

        ECLCountryCode countryCode = UNKNOWN;

        for (ECLCountryCode country : EnumSet.allOf(ECLCountryCode.class)) {
            // Exact digits apart from case, so the leading zero matters: "0840" gives US, "840"
            // gives UNKNOWN.
            if (0 == country.isoNumericCode.compareToIgnoreCase(isoNumericCode)) {
                countryCode = country;
                break;
            }
        }

        return countryCode;
    }

    public static boolean isValidCountryCode(ECLCountryCode countryCode) {
        // Null, UNKNOWN and UNSET are invalid; every real country is valid.
        return (null != countryCode && countryCode != UNKNOWN && countryCode != UNSET);
    }
}
