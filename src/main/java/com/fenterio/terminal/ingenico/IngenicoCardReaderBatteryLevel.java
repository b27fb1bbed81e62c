/*
 * Battery level bands, each with a number, from CRITICAL at 10 to FULL at 90, plus -1 for UNSET
 * and 0 for UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderBatteryLevel {
    UNSET (-1),
    UNKNOWN (0),
    FULL (90),
    GOOD (50),
    LOW (25),
    CRITICAL (10);

    private final int batteryLevel;

    IngenicoCardReaderBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
