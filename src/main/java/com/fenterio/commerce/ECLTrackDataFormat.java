package com.fenterio.commerce;

/**
 * Format of the (encrypted) track data that a card reader hands back. Parsed by name, ignoring case, in the simulated card reader.
 */
public enum ECLTrackDataFormat {
    UNSPECIFIED,
    INGENICO_RBA_TRACK_GENERIC,
    INGENICO_ON_GUARD_SDE,
    INGENICO_ON_GUARD_FPE
}
