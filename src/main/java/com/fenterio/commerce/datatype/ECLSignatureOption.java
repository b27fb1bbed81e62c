package com.fenterio.commerce.datatype;

/**
 * Signature Option - this specifies whether signature is required and what types are allowed
 */
public enum ECLSignatureOption {
    /**
     * No preference has been set
     */
    UNSET,
    /**
     * signature is disabled
     */
    DISABLED,
    /**
     * signature only for transactions that are not approved
     */
    OPTIONAL,
    /**
     * signature only for non fallback msr transactions
     */
    ENABLED_MSR_ONLY,
    /**
     * signature for all transactions which triggers signature callback
     */
    ENABLED_ALL;


    /**
     * Converts a String value representing a Signature Option to its corresponding ECLSignatureOption value.
     *
     * @param signatureOptionAsString the String value to be converted
     * @return the corresponding ECLSignatureOption value for the passed String if it is a valid value,
     * and null otherwise.
     */
    public static ECLSignatureOption getSignatureOptionFromString(String signatureOptionAsString) {
        ECLSignatureOption signatureType = null;

        try {
            // Matches constant names ignoring case. Null or unmatched text returns null, while
            // "unset" returns UNSET.
            signatureType = ECLSignatureOption.valueOf(signatureOptionAsString.toUpperCase());
        } catch (Exception ex) {
            // not a valid value
            signatureType = null;
        }

        return signatureType;
    }


    /**
     * Return true if the value is either UNSET or NULL
     *
     * @param value ECLSignatureOption value to check
     * @return true if the signature option is unset, otherwise false
     */
    public static boolean isUnset(ECLSignatureOption value) {
        // Null and UNSET both count as unset, so callers need no separate null check; DISABLED
        // counts as a set choice.
        return ((value == null) ||
                (value == ECLSignatureOption.UNSET));
    }
}
