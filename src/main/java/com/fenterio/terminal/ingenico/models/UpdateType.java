package com.fenterio.terminal.ingenico.models;

/**
 * The kinds of update that can be applied to the terminal.
 */
public enum UpdateType {
    FIRMWARE,
    FIRMWARE_PATCH,
    FENTERIO,
    FENTERIO_ADDITIONAL_REBOOT,
    CUSTOM,
    BMS_UPDATE,
    BMS_REGISTRATION,
    CONFIG_WRITE
}
