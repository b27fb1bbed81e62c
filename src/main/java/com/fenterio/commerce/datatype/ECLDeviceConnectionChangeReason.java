/*
 * Reasons for a device connection change, grouped by prefix into connected and disconnected cases,
 * each group with its own UNKNOWN fallback.
 */
package com.fenterio.commerce.datatype;

public enum ECLDeviceConnectionChangeReason {
    CONNECTED_UNKNOWN,
    CONNECTED_CONFIGURATION_UPDATE,
    CONNECTED_DAILY_REBOOT,
    CONNECTED_SWITCH_DEVICE,

    DISCONNECTED_UNKNOWN,
    DISCONNECTED_SWITCH_DEVICE,
    DISCONNECTED_DAILY_REBOOT,
    DISCONNECTED_BY_POS,
    DISCONNECTED_ERROR_THROUGH_API
}
