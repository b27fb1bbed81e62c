package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

public enum ECLExtraChargeConfirmationOption
{
    UNSET,
    UNKNOWN,
    /**
     * Returned by {@link #lookupByName(String)} when the name matches no value.
     */
    NO_MATCH,
    CARD_READER,
    IN_POS;

    private static final Map<String, ECLExtraChargeConfirmationOption> BY_NAME = new HashMap<String, ECLExtraChargeConfirmationOption>();

    static
    {
        for (ECLExtraChargeConfirmationOption extraChargeConfirmationOption : values())
        {
            // The names are already upper-case, so each constant is keyed by its exact name.
            BY_NAME.put(extraChargeConfirmationOption.name().toUpperCase(), extraChargeConfirmationOption);
        }
    }

    public boolean isKnownValue()
    {
        return isKnownValue(this);
    }

    public static boolean isKnownValue(ECLExtraChargeConfirmationOption extraChargeConfirmationOption)
    {
        // NO_MATCH counts as unknown, alongside UNSET and UNKNOWN.
        return extraChargeConfirmationOption != null
                && extraChargeConfirmationOption != UNSET
                && extraChargeConfirmationOption != NO_MATCH
                && extraChargeConfirmationOption != UNKNOWN;
    }

    /**
     * Translate a name to the enum value, ignoring case.
     * Returns NO_MATCH when the name is null or matches no value.
     *
     * @param name name of the ECLExtraChargeConfirmationOption value
     * @return enum value for the provided name
     */
    public static ECLExtraChargeConfirmationOption lookupByName(final String name)
    {
        ECLExtraChargeConfirmationOption extraChargeConfirmationOption = NO_MATCH;

        // Case-insensitive: "in_pos" gives IN_POS, and "unset" gives UNSET, not NO_MATCH.
        if (name != null && BY_NAME.containsKey(name.toUpperCase()))
        {
            extraChargeConfirmationOption = BY_NAME.get(name.toUpperCase());
        }

        return extraChargeConfirmationOption;
    }
}
