/*
 * Card reader entry modes and their default selection.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;

public enum IngenicoCardReaderMode {
    SWIPE,
    MSD_PROXIMITY,
    CHIP_CONTACT,
    CHIP_PROXIMITY,
    MOBILE,
    MANUAL_ENTRY;

    /**
     * Builds a fresh mutable set of all modes except MANUAL_ENTRY.
     */
    public static EnumSet<IngenicoCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.of(SWIPE, MSD_PROXIMITY, CHIP_CONTACT, CHIP_PROXIMITY, MOBILE);
    }
}
