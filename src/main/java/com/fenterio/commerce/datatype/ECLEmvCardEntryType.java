/*
 * Card entry types, each paired with a code string. fromCode matches on the code
 * case-insensitively and falls back to UNKNOWN, and isKnownValue treats null, UNSET and UNKNOWN as
 * unknown.
 */
package com.fenterio.commerce.datatype;

public enum ECLEmvCardEntryType {

    UNSET("UNSET"),
    UNKNOWN("00"),
    QUICKCHIP("QUICKCHIP");

    private final String code;

    ECLEmvCardEntryType(final String code) {
        this.code = code;
    }

    // Lookup method using code
    public static ECLEmvCardEntryType fromCode(final String code) {
        if (null != code) {
            for (final ECLEmvCardEntryType mode : ECLEmvCardEntryType.values()) {
                // Matches on the code, not the constant name, so "00" yields UNKNOWN and
                // "quickchip" yields QUICKCHIP.
                if (code.equalsIgnoreCase(mode.code)) {
                    return mode;
                }
            }
        }

        // Reached for a null code or one matching no constant.
        return UNKNOWN;
    }

    public String getCode() {
        return code;
    }

    public boolean isKnownValue() {
        return isKnownValue(this);
    }

    public static boolean isKnownValue(ECLEmvCardEntryType emvEntryMode) {
        return null != emvEntryMode && emvEntryMode != UNSET && emvEntryMode != UNKNOWN;
    }
}
