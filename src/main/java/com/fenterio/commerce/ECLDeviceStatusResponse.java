/*
 * Immutable status report of a device. The constructor sets all four fields once, and the getters
 * only read them back.
 */
package com.fenterio.commerce;

/**
 * A device status report: connection state and battery state. A charge level of null means it is
 * not known.
 */
public class ECLDeviceStatusResponse {

    private final ECLDeviceConnectionState connectionState;
    /**
     * A boxed Long, so that null can stand for an unknown level. Unboxing getBatteryChargeLevel
     * into a long throws NullPointerException when the level is null.
     */
    private final Long batteryChargeLevel;
    /**
     * The constructor takes this apart from the numeric level, so a state such as LOW can be
     * reported while the level itself is null.
     */
    private final ECLDeviceBatteryChargeLevelState batteryChargeLevelState;
    private final ECLDeviceBatteryChargingState batteryChargingState;

    public ECLDeviceStatusResponse(ECLDeviceConnectionState connectionState, Long batteryChargeLevel,
                                   ECLDeviceBatteryChargeLevelState batteryChargeLevelState,
                                   ECLDeviceBatteryChargingState batteryChargingState) {
        this.connectionState = connectionState;
        this.batteryChargeLevel = batteryChargeLevel;
        this.batteryChargeLevelState = batteryChargeLevelState;
        this.batteryChargingState = batteryChargingState;
    }

    public ECLDeviceConnectionState getConnectionState() {
        return connectionState;
    }

    public Long getBatteryChargeLevel() {
        return batteryChargeLevel;
    }

    public ECLDeviceBatteryChargeLevelState getBatteryChargeLevelState() {
        return batteryChargeLevelState;
    }

    public ECLDeviceBatteryChargingState getBatteryChargingState() {
        return batteryChargingState;
    }
}
