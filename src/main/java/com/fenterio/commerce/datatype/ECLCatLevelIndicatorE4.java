package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * In this version of the E4 request, only a subset of the CAT level indicator options are valid, and a few have new,
 * different values.
 * <p>
 * Compared to {@link ECLCatLevelIndicator}:
 * <ul>
 *    <li>UNKNOWN, NO_MATCH and UNSET, mean that the original value is not compatible with E4, use an unknown value</li>
 *    <li>TRANSACTION_NOT_APPLICABLE is the same</li>
 *    <li>MPOS is not present</li>
 *    <li>new types:
 *       <ul>
 *          <li>INTERNET</li>
 *          <li>REMOTE</li>
 *       </ul>
 *    </li>
 *    <li>the remaining types are present, some with a different assigned level</li>
 * </ul>
 */
public enum ECLCatLevelIndicatorE4 implements Serializable {

    /** Unset Value */
    UNSET(null),

    /** The CAT level indicator given didn't match any known values */
    NO_MATCH("NOMATCH"),

    /** unknown category level value */
    UNKNOWN(""),

    /** Transaction not applicable */
    TRANSACTION_NOT_APPLICABLE("00"),

    /** Limited amount terminal */
    LIMITED_AMOUNT_TERMINAL("01"),

    /** Automated dispensing equipment */
    AUTOMATED_DISPENSING_MACHINE("02"),

    /** Self-service terminal */
    SELF_SERVICE_TERMINAL("03"),

    /** In-flight terminal */
    IN_FLIGHT_TERMINAL("04"),

    /** Internet */
    INTERNET("05"),

    /** Transponder */
    TRANSPONDER("06"),

    /** Remote */
    REMOTE("07");

    /** CAT (Cardholder Activated Terminal) indicator name to value mappings. */
    private static final Map<String, ECLCatLevelIndicatorE4> catLevelIndicatorE4sByName =
            new HashMap<String, ECLCatLevelIndicatorE4>();

    /** Enum code */
    private String code = null;

    /**
     * @param code
     *           the code for the enum
     */
    private ECLCatLevelIndicatorE4(String code) {
        this.code = code;
    }

    @SuppressWarnings("JavaDoc")
    public static ECLCatLevelIndicatorE4 fromCode(String code) {

        if (code != null) {
            for (ECLCatLevelIndicatorE4 catLevelIndicatorE4 : ECLCatLevelIndicatorE4.values()) {
                // Codes differ from ECLCatLevelIndicator for the same names.
                // LIMITED_AMOUNT_TERMINAL is "03" there but "01" here, and "07" is TRANSPONDER
                // there but REMOTE here. Codes must not be passed between the two enums; convert
                // by constant instead. UNSET never matches, and "" gives UNKNOWN.
                if (code.equalsIgnoreCase(catLevelIndicatorE4.code)) {
                    return catLevelIndicatorE4;
                }
            }
        }

        // A null or unmatched code gives NO_MATCH, never null.
        return ECLCatLevelIndicatorE4.NO_MATCH;
    }

    @SuppressWarnings("JavaDoc")
    public String getCode() {
        // Returns null for UNSET.
        return this.code;
    }

    /**
     * Convenience method to determine if this {@link ECLCatLevelIndicatorE4} has
     * a known value.
     *
     * @return <code>true</code> if this {@link ECLCatLevelIndicatorE4} has a known
     * value and <code>false</code> otherwise.
     */
    public boolean isKnownValue() {
        return ECLCatLevelIndicatorE4.isKnownValue(this);
    }

    /**
     * Convenience method to determine if the specified {@link ECLCatLevelIndicatorE4}
     * has a known value.
     *
     * @param catLevelIndicator
     *           the {@link ECLCatLevelIndicatorE4} to be tested for a known value.
     * @return <code>true</code> if this {@link ECLCatLevelIndicatorE4} has a known
     * value and <code>false</code> otherwise.
     */
    public static boolean isKnownValue(ECLCatLevelIndicatorE4 catLevelIndicator) {
        // Only the real indicator levels count as known. Null and the three placeholder values do
        // not.
        return catLevelIndicator != null &&
                catLevelIndicator != ECLCatLevelIndicatorE4.UNSET &&
                catLevelIndicator != ECLCatLevelIndicatorE4.NO_MATCH &&
                catLevelIndicator != ECLCatLevelIndicatorE4.UNKNOWN;
    }

    @SuppressWarnings("JavaDoc")
    public static ECLCatLevelIndicatorE4 lookupByName(String name) {
        // This matches the constant name, not the code: "remote" gives REMOTE, while "07" gives
        // NO_MATCH.
        ECLCatLevelIndicatorE4 deviceType = ECLCatLevelIndicatorE4.NO_MATCH;

        if (name != null &&
                catLevelIndicatorE4sByName.containsKey(name.toUpperCase())) {
            deviceType = catLevelIndicatorE4sByName.get(name.toUpperCase());
        }

        return deviceType;
    }

    static {
        // This runs after all constants exist and keys each one by its upper-cased name.
        for (ECLCatLevelIndicatorE4 catLevelIndicator : ECLCatLevelIndicatorE4.values()) {
            catLevelIndicatorE4sByName.put(catLevelIndicator.name().toUpperCase(), catLevelIndicator);
        }
    }
}
