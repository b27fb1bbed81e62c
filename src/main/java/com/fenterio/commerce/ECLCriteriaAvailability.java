package com.fenterio.commerce;

/**
 * Whether a transaction search criterion can be used with the current gateway. The values come from the gateway; the SDK names none of them.
 */
public enum ECLCriteriaAvailability {
}
