package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

/**
 * When a device is connected to the POS, it is connected via usb cable, bluetooth, IP, peripheral or audio jack.
 * This class describes the possible options of a connection type.
 */
@SupportedSince(Version = "4.0.0")
public enum ECLConnectionType {

    /**
     * USB: Indicates that a USB cable is used to connect the device
     * to the MPOS application.
     */
    USB,
    /**
     * BT: Indicates that a bluetooth devices is used to connect the
     * device to the MPOS application.
     */
    BT,
    IP,
    /**
     * Peripheral: Indicates that a peripheral device is used to connect the
     * device to the MPOS application.
     */
    PERIPHERAL,
    /**
     * Audio: Indicates that a Audio jack  type is used to connect the
     * device to the MPOS application.
     */
    AUDIO;

    /**
     * Get the enum for a connection type.
     *
     * @param connectionTypeAsString - the connection type in a string format
     * @return the enum that represents this connection type or null if unknown
     */
    public static ECLConnectionType getConnectionTypeFromString(final String connectionTypeAsString) {
        try {
            // Case-insensitive; an unknown name, or a null that throws NullPointerException inside
            // the try, returns null.
            return ECLConnectionType.valueOf(connectionTypeAsString.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    public static EnumSet<ECLConnectionType> enumSetForAll() {
        // Returns a new set on each call, so callers may change it without affecting other
        // callers.
        return EnumSet.allOf(ECLConnectionType.class);
    }



}
