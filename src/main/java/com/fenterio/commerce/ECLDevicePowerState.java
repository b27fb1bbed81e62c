package com.fenterio.commerce;

/**
 * Battery charge level and charging state of a device, as sent to its status listeners.
 */
public class ECLDevicePowerState {

    private final ECLDeviceBatteryChargeLevel chargeLevel;
    private final ECLDeviceBatteryChargingState chargingState;

    public ECLDevicePowerState(ECLDeviceBatteryChargeLevel chargeLevel, ECLDeviceBatteryChargingState chargingState) {
        this.chargeLevel = chargeLevel;
        this.chargingState = chargingState;
    }

    public ECLDeviceBatteryChargeLevel getChargeLevel() {
        return chargeLevel;
    }

    public ECLDeviceBatteryChargingState getChargingState() {
        return chargingState;
    }
}
