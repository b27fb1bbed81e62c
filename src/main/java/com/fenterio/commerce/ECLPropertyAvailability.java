package com.fenterio.commerce;

/**
 * Whether a property of a transaction search result was supplied by the gateway. The values come from the gateway response; the SDK names none of them.
 */
public enum ECLPropertyAvailability {
}
