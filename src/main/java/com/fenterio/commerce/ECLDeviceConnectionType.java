package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * How a device is connected to the host.
 */
public enum ECLDeviceConnectionType {
    WIRED,
    WIRELESS;

    public static EnumSet<ECLDeviceConnectionType> enumSetForAll() {
        // A new set on each call, so callers may change it.
        return EnumSet.allOf(ECLDeviceConnectionType.class);
    }
}
