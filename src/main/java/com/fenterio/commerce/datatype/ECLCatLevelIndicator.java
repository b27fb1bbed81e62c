package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <h1>ECLCatLevelIndicator</h1>
 * Possible values for CAT (Cardholder Activated Terminal)
 * level indicator
 */
public enum ECLCatLevelIndicator implements Serializable {

    /** Unset Value */
    UNSET(null),

    /** The CAT level indicator given didn't match any known values */
    NO_MATCH("NOMATCH"),

    /** unknown category level value */
    UNKNOWN(""),

    /** Transaction not applicable */
    TRANSACTION_NOT_APPLICABLE("00"),

    /** Automated dispensing equipment */
    AUTOMATED_DISPENSING_MACHINE("01"),

    /** Self-service terminal */
    SELF_SERVICE_TERMINAL("02"),

    /** Limited amount terminal */
    LIMITED_AMOUNT_TERMINAL("03"),

    /** In-flight terminal */
    IN_FLIGHT_TERMINAL("04"),

    /** Transponder */
    TRANSPONDER("07"),

    /** Mobile point of sale (e.g. cellular phone, credit card, other mobile device) */
    MPOS("09");

    /** CAT (Cardholder Activated Terminal) indicator name to value mappings. */
    private static final Map<String, ECLCatLevelIndicator> catLevelIndicatorsByName =
            new HashMap<String, ECLCatLevelIndicator>();

    /** Enum code */
    private String code = null;

    /**
     * @param code
     *           the code for the enum
     */
    private ECLCatLevelIndicator(String code) {
        this.code = code;
    }

    @SuppressWarnings("JavaDoc")
    public static ECLCatLevelIndicator fromCode(String code) {

        if (code != null) {
            for (ECLCatLevelIndicator catLevelIndicator : ECLCatLevelIndicator.values()) {
                // The whole code is compared without regard to case. UNSET never matches because
                // equalsIgnoreCase(null) is false. "" matches UNKNOWN, "nomatch" matches NO_MATCH,
                // and "9" does not match "09".
                if (code.equalsIgnoreCase(catLevelIndicator.code)) {
                    return catLevelIndicator;
                }
            }
        }

        // A null or unmatched code gives NO_MATCH, never null.
        return ECLCatLevelIndicator.NO_MATCH;
    }

    @SuppressWarnings("JavaDoc")
    public String getCode() {
        // Returns null for UNSET.
        return this.code;
    }

    /**
     * Convenience method to determine if this {@link ECLCatLevelIndicator} has
     * a known value.
     *
     * @return <code>true</code> if this {@link ECLCatLevelIndicator} has a known
     * value and <code>false</code> otherwise.
     */
    public boolean isKnownValue() {
        return ECLCatLevelIndicator.isKnownValue(this);
    }

    /**
     * Convenience method to determine if the specified {@link ECLCatLevelIndicator}
     * has a known value.
     *
     * @param catLevelIndicator
     *           the {@link ECLCatLevelIndicator} to be tested for a known value.
     * @return <code>true</code> if this {@link ECLCatLevelIndicator} has a known
     * value and <code>false</code> otherwise.
     */
    public static boolean isKnownValue(ECLCatLevelIndicator catLevelIndicator) {
        // Only the real indicator levels count as known. Null and the three placeholder values do
        // not.
        return catLevelIndicator != null &&
                catLevelIndicator != ECLCatLevelIndicator.UNSET &&
                catLevelIndicator != ECLCatLevelIndicator.NO_MATCH &&
                catLevelIndicator != ECLCatLevelIndicator.UNKNOWN;
    }

    @SuppressWarnings("JavaDoc")
    public static ECLCatLevelIndicator lookupByName(String name) {
        // This matches the constant name, not the code: "mpos" gives MPOS, while "09" gives
        // NO_MATCH.
        ECLCatLevelIndicator catLevelIndicator = ECLCatLevelIndicator.NO_MATCH;

        if (name != null &&
                catLevelIndicatorsByName.containsKey(name.toUpperCase())) {
            catLevelIndicator = catLevelIndicatorsByName.get(name.toUpperCase());
        }

        return catLevelIndicator;
    }

    static {
        // This runs after all constants exist and keys each one by its upper-cased name.
        for (ECLCatLevelIndicator catLevelIndicator : ECLCatLevelIndicator.values()) {
            catLevelIndicatorsByName.put(catLevelIndicator.name().toUpperCase(), catLevelIndicator);
        }
    }
}
