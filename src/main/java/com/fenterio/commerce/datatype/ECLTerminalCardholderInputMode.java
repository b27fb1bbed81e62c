package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum of values used to specify the method of entry to use for processing a transaction. The
 * values represented by this enum setting are not comprehensive in nature; they represent the most
 * common modes of entry supported by terminals and POS systems.
 */
public enum ECLTerminalCardholderInputMode {

    /** Input mode has not been set. */
    UNSET,

    /** Input mode not known. */
    UNKNOWN,

    /** Input mode unmatched. */
    NO_MATCH,

    /**
     * Card information will be entered manually via a POS device connected to the terminal. This is
     * also known as 'card not present' input mode.
     */
    IN_POS,

    /**
     * Card information will be obtained from an integrated card reader connected physically to the
     * POS device.
     */
    CARD_READER;

    /**
     * Keys are constant names, already upper case; lookupByName upper-cases its input to match
     * them ignoring case.
     */
    private static final Map<String, ECLTerminalCardholderInputMode> byName;

    static {
        byName = new HashMap<String, ECLTerminalCardholderInputMode>();
        for (ECLTerminalCardholderInputMode terminalCardholderInputMode : values())
            byName.put(terminalCardholderInputMode.name().toUpperCase(),
                    terminalCardholderInputMode);
    }

    /** Return whether the input mode is a known value (i.e., not UNSET, NO_MATCH, UNKNOWN) */
    public boolean isKnownValue() {
        return isKnownValue(this);
    }

    /**
     * static method for validating a ECLTerminalCardholderInputMode value to see whether it is
     * valid.
     *
     * @param terminalCardholderInputMode
     *            a reference to the value being validated
     * @return true if the value is valid, else false
     */
    public static boolean isKnownValue(
            ECLTerminalCardholderInputMode terminalCardholderInputMode) {
        // Null and the placeholders UNSET, NO_MATCH and UNKNOWN are not known; only IN_POS and
        // CARD_READER are.
        return terminalCardholderInputMode != null && terminalCardholderInputMode != UNSET
                && terminalCardholderInputMode != NO_MATCH && terminalCardholderInputMode != UNKNOWN;
    }

    /**
     * Lookup a {@link ECLTerminalCardholderInputMode} by name.
     *
     * @param name
     *            name to lookup in a case-insensitive manner
     * @return {@link ECLTerminalCardholderInputMode} or {@link ECLTerminalCardholderInputMode#NO_MATCH}
     */
    public static ECLTerminalCardholderInputMode lookupByName(String name) {
        // Never returns null: null or unmatched names give NO_MATCH.
        ECLTerminalCardholderInputMode terminalCardholderInputMode = NO_MATCH;
        if (name != null && byName.containsKey(name.toUpperCase()))
            terminalCardholderInputMode = byName.get(name.toUpperCase());
        return terminalCardholderInputMode;
    }

}
