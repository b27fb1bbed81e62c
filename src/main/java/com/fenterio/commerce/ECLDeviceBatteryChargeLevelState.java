package com.fenterio.commerce;

/**
 * How far the battery charge level of a device can be trusted or how low it is; UNSET when no level was reported.
 */
public enum ECLDeviceBatteryChargeLevelState {
    UNSET,
    UNKNOWN,
    CRITICAL,
    LOW,
    GOOD,
    FULL
}
