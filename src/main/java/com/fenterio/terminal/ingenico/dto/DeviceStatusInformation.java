/*
 * Mutable holder for a card reader's status: a connection indicator, a battery charging state, a
 * battery level category and a numeric charge level. The no-argument constructor leaves all four
 * fields null, and they are filled only through the setters. Code that reads this object must
 * therefore allow for any of them being absent.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardReaderBatteryChargingState;
import com.fenterio.terminal.ingenico.IngenicoCardReaderBatteryLevel;
import com.fenterio.terminal.ingenico.IngenicoCardReaderConnectionIndicator;

public class DeviceStatusInformation {
    private IngenicoCardReaderConnectionIndicator connectionStatus;
    private IngenicoCardReaderBatteryChargingState batteryChargingState;
    private IngenicoCardReaderBatteryLevel batteryLevel;
    /**
     * A boxed Long, so null means no charge level was set, which is distinct from zero.
     */
    private Long chargeLevel;

    public DeviceStatusInformation() {
    }

    public IngenicoCardReaderConnectionIndicator getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(IngenicoCardReaderConnectionIndicator connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public IngenicoCardReaderBatteryChargingState getBatteryChargingState() {
        return batteryChargingState;
    }

    public void setBatteryChargingState(IngenicoCardReaderBatteryChargingState batteryChargingState) {
        this.batteryChargingState = batteryChargingState;
    }

    public IngenicoCardReaderBatteryLevel getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(IngenicoCardReaderBatteryLevel batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Long getChargeLevel() {
        return chargeLevel;
    }

    public void setChargeLevel(Long chargeLevel) {
        this.chargeLevel = chargeLevel;
    }
}
