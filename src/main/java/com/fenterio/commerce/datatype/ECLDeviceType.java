package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * A device type is a character that describes the function a device serves.
 * We currently have three categories of device types: cardreaders, printers and checkreaders.
 */
@SupportedSince(Version = "3.0.0")
public enum ECLDeviceType {

    /**
     * Card readers are used to read a magnetic stripe or a chip from a card.
     */
    CARD_READER,

    /**
     * Check readers are used to read the MICR line of a paper check.
     */
    CHECK_READER,

    /**
     * Printers are used to print receipts or paper credits.
     */
    PRINTER;

    /**
     * Get the enum for a device type.
     *
     * @param deviceTypeAsString - the device type in a string format
     * @return the enum that represents this device type or null if unknown
     */
    public static ECLDeviceType getDeviceTypeFromString(final String deviceTypeAsString) {
        try {
            // Case-insensitive; a null or unknown name returns null rather than throwing.
            return ECLDeviceType.valueOf(deviceTypeAsString.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

}
