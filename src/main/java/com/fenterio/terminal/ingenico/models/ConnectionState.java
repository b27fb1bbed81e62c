package com.fenterio.terminal.ingenico.models;

/**
 * Connection state of the terminal; DISCONNECTED_UPDATING while it reboots during an update.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    DISCONNECTED_UPDATING
}
