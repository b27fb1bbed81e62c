package com.fenterio.commerce;

/**
 * Connection state of a device as reported to its status listeners.
 */
public enum ECLDeviceConnectionState {
    UNSET,
    UNKNOWN,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    REQUIRES_SETUP
}
