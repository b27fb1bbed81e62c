package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;

import java.util.EnumSet;

/**
 * The devices of one kind known to an account, and the one selected for use.
 */
public interface ECLDevicesInterface<DeviceType extends ECLDeviceInterface> {

    DeviceType getSelectedDevice();

    DeviceType setDeviceToUse(String deviceName, EnumSet<ECLDeviceConnectionType> connection);

    DeviceType selectDevice(String deviceName, EnumSet<ECLConnectionType> connectionTypes);
}
