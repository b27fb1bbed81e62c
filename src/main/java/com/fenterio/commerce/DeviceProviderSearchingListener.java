/*
 * Receives search progress from a provider: a notice naming the connection types being searched,
 * calls for found devices with their serial number, connection type and device type, and a final
 * done call.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.EnumSet;

public interface DeviceProviderSearchingListener<ProviderType>
{
    Context getApplicationContext();

    void uponSearchingDevices(EnumSet<ECLConnectionType> supportedConnectionTypes);

    void deviceProviderSearchFound(ProviderType provider,
                                          String serialNumber,
                                          ECLConnectionType connectionType,
                                          ECLDeviceType deviceType);

    void deviceProviderSearchDone(ProviderType provider);

}
