package com.fenterio.commerce;

/**
 * The device status of a card reader, as its driver reports it to the state machine.
 */
public class CardReaderDeviceStatus extends ECLDeviceStatusResponse {

    public CardReaderDeviceStatus(ECLDeviceConnectionState connectionState, Long batteryChargeLevel,
                                  ECLDeviceBatteryChargeLevelState batteryChargeLevelState,
                                  ECLDeviceBatteryChargingState batteryChargingState) {
        super(connectionState, batteryChargeLevel, batteryChargeLevelState, batteryChargingState);
    }
}
