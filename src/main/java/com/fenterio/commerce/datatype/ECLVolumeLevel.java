package com.fenterio.commerce.datatype;

/**
 * Declaration order, and so ordinal() and compareTo(), runs from UNSET through SILENT up to MAX.
 * Reordering the constants changes those results.
 */
public enum ECLVolumeLevel {
    /**
     * Indicates the volume level has not been set
     */
    UNSET,

    /**
     * Indicates the silent volume level
     */
    SILENT,

    /**
     * Indicates the low volume level
     */
    LOW,

    /**
     * Indicates the medium volume level
     */
    MEDIUM,

    /**
     * Indicates the high volume level
     */
    HIGH,

    /**
     * Indicates the max volume level
     */
    MAX,
}
