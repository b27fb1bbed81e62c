package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/***
 * Enum of values representing the form factor of the Terminal/Device used with the purchase transaction; the default is UNSET.
 */
public enum ECLTerminalDeviceType implements Serializable
{
    /**
     * Terminal Device type has not been set
     */
    UNSET(null),
    /**
     * Unmatched terminal device type
     */
    NO_MATCH("NOMATCH"),

    /**
     * An Unknown Terminal Device type, which is unsupported.
     */
    UNKNOWN(""),

    /**
     * Attended Terminal used when merchant attendant is present
     */
    ATTENDED_TERMINAL("00"),

    /**
     * Restricted
     */
    LIMITED_AMOUNT_TERMINAL("01"),

    /**
     * Unattended Terminal (AFD)
     */
    UNATTENDED_TERMINAL_ATM("02"),

    /**
     * Unattended Terminal (CAT)
     */
    UNATTENDED_TERMINAL_CAT("03"),

    /**
     * No Terminal used ( for non-EMV Token Based)
     */
    NO_TERMINAL("04"),

    /**
     * Mobile POS
     */
    MPOS("05"),

    /**
     * Unrecognized Terminal device category code
     */
    UNRECOGNIZED("09");


    /**
     * Keyed by constant name for lookupByName. fromCode instead matches the code strings, such as
     * "03".
     */
    private static final Map<String, ECLTerminalDeviceType> byName;

    static {
        byName = new HashMap<String, ECLTerminalDeviceType>();
        for (ECLTerminalDeviceType deviceType : values()) {
            byName.put(deviceType.name().toUpperCase(), deviceType);
        }
    }

    private String codeValue = null;

    /**
     * UNSET's null code is never matched by fromCode. UNKNOWN's empty code means fromCode("")
     * returns UNKNOWN. "nomatch" returns NO_MATCH through its code.
     */
    ECLTerminalDeviceType(String code) {
        this.codeValue = code;
    }

    /**
     * Scans in declaration order, ignoring case. A null or unmatched code gives NO_MATCH, never
     * null.
     */
    public static ECLTerminalDeviceType fromCode(String code) {
        if (code != null) {
            for (ECLTerminalDeviceType deviceType: values())
                if (code.equalsIgnoreCase(deviceType.codeValue))
                    return deviceType;
        }
        return NO_MATCH;
    }

    public String getCode() {
        return codeValue;
    }

    public boolean isKnownValue() {
        return isKnownValue(this);
    }

    public static boolean isKnownValue(ECLTerminalDeviceType deviceType) {
        // Only the placeholders UNSET, NO_MATCH and UNKNOWN, and null, are excluded; UNRECOGNIZED
        // ("09") counts as known.
        return deviceType != null && deviceType != UNSET && deviceType != NO_MATCH &&
               deviceType != UNKNOWN;
    }

    /**
     * Accepts null (returns false); only the ATM and CAT types count as unattended.
     */
    public static boolean isUnattended(ECLTerminalDeviceType deviceType) {
        return deviceType == UNATTENDED_TERMINAL_ATM || deviceType == UNATTENDED_TERMINAL_CAT;
    }

    /**
     * Lookup a {@link ECLTerminalDeviceType} by name.
     *
     * @param name
     *            name to lookup in a case-insensitive manner
     * @return {@link ECLTerminalDeviceType} or {@link ECLTerminalDeviceType#NO_MATCH}
     */
    public static ECLTerminalDeviceType lookupByName(String name) {
        // Null or an unmatched name gives NO_MATCH, never null.
        ECLTerminalDeviceType deviceType = NO_MATCH;
        if (name != null && byName.containsKey(name.toUpperCase()))
            deviceType = byName.get(name.toUpperCase());
        return deviceType;
    }
}
