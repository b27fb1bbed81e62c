package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;

import nornelin.content.Context;

import java.util.EnumSet;
import java.util.List;

/**
 * Older form of ECLFindDevicesListener, taken by the findDevices methods that also take the
 * connection kinds to search.
 */
public interface ECLDevicesSearchingListener {

    Context getApplicationContext();

    void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes);

    void devicesSearchFound(String name, ECLConnectionType connectionType);

    void devicesSearchDone(List<ECLFindDevicesSearchResult> results);
}
