/*
 * Pairs a language code with a country code, plus optional raw strings, for Java serialization and
 * for Jackson JSON mapping through field annotations. The public constructors and setters replace
 * a null enum with UNSET, so they never store a null code. equals and hashCode cover all four
 * fields. getLanguageFromString parses text of the form LANGUAGE_COUNTRY, and valueAsString
 * produces a similar form.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class ECLLanguageInformation implements Serializable {

    @JsonProperty("languageCode")
    private ECLLanguageCode languageCode = ECLLanguageCode.UNSET;
    @JsonProperty("rawLanguageCode")
    private String rawLanguageCode = null;
    @JsonProperty("countryCode")
    private ECLCountryCode countryCode = ECLCountryCode.UNSET;
    @JsonProperty("rawCountryCode")
    private String rawCountryCode = null;

    /**
     * Leaves both codes UNSET and both raw strings null. getLanguageFromString returns this for
     * null or empty input, and Jackson can use a private no-argument constructor.
     */
    private ECLLanguageInformation() {
    }

    /**
     * Both raw strings stay null with this constructor.
     */
    public ECLLanguageInformation(ECLLanguageCode languageCode, ECLCountryCode countryCode) {
        if (languageCode != null) {
            this.languageCode = languageCode;
        }

        if (countryCode != null) {
            this.countryCode = countryCode;
        }
    }

    public ECLLanguageInformation(ECLLanguageCode languageCode, ECLCountryCode countryCode,
                                  String rawLanguageCode, String rawCountryCode) {
        if (languageCode != null) {
            this.languageCode = languageCode;
        }

        // The raw strings are stored exactly as given, null included, whether or not the matching
        // enum argument was null.
        this.rawLanguageCode = rawLanguageCode;

        if (countryCode != null) {
            this.countryCode = countryCode;
        }

        this.rawCountryCode = rawCountryCode;
    }

    public ECLLanguageCode getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(ECLLanguageCode languageCode) {
        this.languageCode = languageCode != null ? languageCode : ECLLanguageCode.UNSET;
    }

    public void setCountryCode(ECLCountryCode countryCode) {
        this.countryCode = countryCode != null ? countryCode : ECLCountryCode.UNSET;
    }

    public String getRawLanguageCode() {
        return rawLanguageCode;
    }

    public ECLCountryCode getCountryCode() {
        return countryCode;
    }

    public String getRawCountryCode() {
        return rawCountryCode;
    }

    public String valueAsString() {
        // Combines the language value with the country enum name. For example, ENGLISH with US
        // gives "EN_US", and the defaults give "UNSET_UNSET".
        return this.languageCode.getValue() + '_' + this.countryCode.name();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof accepts subclasses, unlike the getClass checks in the network classes.
        if (!(obj instanceof ECLLanguageInformation)) return false;
        ECLLanguageInformation that = (ECLLanguageInformation) obj;
        return this.languageCode == that.getLanguageCode() &&
                this.countryCode == that.getCountryCode() &&
                Objects.equals(this.rawLanguageCode, that.getRawLanguageCode()) &&
                Objects.equals(this.rawCountryCode, that.getRawCountryCode());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.languageCode, this.countryCode, this.rawLanguageCode, this.rawCountryCode);
    }

    static public ECLLanguageInformation getLanguageFromString(String language) {
        if (language == null || language.isEmpty()) {
            return new ECLLanguageInformation();
        }

        // For example, "fr_CA" splits into ["fr", "CA"]. Anything after a second underscore is
        // ignored, and no raw strings are kept.
        String[] parts = language.split("_");

        // "fr" resolves to FRENCH through uppercasing, and an unmatched or empty first part gives
        // UNKNOWN.
        ECLLanguageCode languageCode = ECLLanguageCode.getLanguageCodeFromString(parts[0]);
        ECLCountryCode countryCode;

        if (parts.length > 1) {
            countryCode = ECLCountryCode.getCountryCodeFromString(parts[1]);
        } else {
            countryCode = ECLCountryCode.UNSET;
        }

        return new ECLLanguageInformation(languageCode, countryCode);
    }
}
