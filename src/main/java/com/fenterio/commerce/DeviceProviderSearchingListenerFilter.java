/*
 * Wraps a device provider search listener so that found and done reports reach it only while the
 * search they belong to is still current. The filter keeps the search id it was created with. On
 * each report it compares that id with the id Devices holds at that moment. The application
 * context and the searching notice pass through unchecked.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.EnumSet;

public class DeviceProviderSearchingListenerFilter<DeviceType extends ECLDeviceInterface> implements DeviceProviderSearchingListener<DeviceProvider<DeviceType>> {

    private DeviceProviderSearchingListener<DeviceProvider<DeviceType>> listener;
    private int filterId;
    private Devices<DeviceType> devices;

    DeviceProviderSearchingListenerFilter(int filterId, Devices<DeviceType> devices, DeviceProviderSearchingListener<DeviceProvider<DeviceType>> listener) {
        this.filterId = filterId;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public Context getApplicationContext() {
        return listener.getApplicationContext();
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> eclConnectionTypes) {
        listener.uponSearchingDevices(eclConnectionTypes);
    }

    @Override
    public void deviceProviderSearchFound(DeviceProvider<DeviceType> deviceTypeDeviceProvider, String deviceId, ECLConnectionType eclConnectionType, ECLDeviceType eclDeviceType) {
        // For example, a filter built with id 3 drops this report once Devices has moved on to
        // search 4, so a late result from an earlier search never reaches the listener.
        if (devices.getSearchId() != filterId) {
            return;
        }
        listener.deviceProviderSearchFound(deviceTypeDeviceProvider, deviceId, eclConnectionType, eclDeviceType);
    }

    @Override
    public void deviceProviderSearchDone(DeviceProvider<DeviceType> deviceTypeDeviceProvider) {
        if (devices.getSearchId() != filterId) {
            return;
        }
        listener.deviceProviderSearchDone(deviceTypeDeviceProvider);
    }
}
