/*
 * Customer decision on an extra charge; isUnset treats null the same as UNSET.
 */
package com.fenterio.commerce;

public enum ECLExtraChargeDecision {
    UNSET,
    ACCEPT,
    CHANGE_CARD,
    DECLINE;

    public static boolean isUnset(ECLExtraChargeDecision decision) {
        return (decision == null) || (decision == UNSET);
    }
}
