package com.fenterio.commerce;

/**
 * Whether, and from which source, the battery of a device is charging; UNSET when not reported.
 */
public enum ECLDeviceBatteryChargingState {
    UNSET,
    UNKNOWN,
    DISCHARGING,
    CHARGING,
    CHARGING_USB,
    CHARGING_AC
}
