package com.fenterio.terminal.ingenico.models;

/**
 * How the configuration of the connected terminal compares with what it should have, and which
 * update is under way.
 */
public enum ConfigurationState {
    UNKNOWN(false),
    UP_TO_DATE(false),
    OUT_OF_DATE(false),
    UPDATE_LONG(true),
    UPDATE_SHORT(true),
    UPDATE_SHORT_ADDITIONAL_REBOOT(true),
    UPDATE_KEY(true),
    UPDATE_SSL(true),
    UPDATE_EMV_CLESS(true),
    UPDATE_FIRMWARE_NOT_ACTIVATED(true),
    UPDATE_FIRMWARE_PATCH(true);

    private final boolean autoReconnect;

    ConfigurationState(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * True for the update states, in which the terminal reboots and the wrapper reconnects to it
     * on its own.
     */
    public boolean isAutoReconnect() {
        return autoReconnect;
    }
}
