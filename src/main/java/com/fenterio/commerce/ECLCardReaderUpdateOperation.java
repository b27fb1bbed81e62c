/*
 * Stages a card reader update can report through progress callbacks, covering firmware file, patch
 * and configuration steps, and ending with COMPLETE.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "6.3.0")
public enum ECLCardReaderUpdateOperation {
    STARTING_FIRMWARE_UPDATE,
    WRITING_FIRMWARE_FILE,
    ACTIVATING_FIRMWARE_FILE,
    APPLYING_FIRMWARE_UPDATE,
    WRITING_FIRMWARE_PATCH,
    APPLYING_FIRMWARE_PATCH,
    UPDATING_CONFIGURATION,
    APPLYING_CONFIGURATION_UPDATE,
    COMPLETE
}
