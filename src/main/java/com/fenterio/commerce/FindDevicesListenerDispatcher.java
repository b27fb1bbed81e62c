package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;

import nornelin.content.Context;

import java.util.EnumSet;
import java.util.List;

/**
 * Wraps the two search listeners a device search may be started with, the older
 * ECLDevicesSearchingListener and ECLFindDevicesListener; either may be null. Each search
 * callback is posted to the dispatcher once and reaches every listener given.
 */
public class FindDevicesListenerDispatcher implements ECLFindDevicesListener {
    private final ECLDevicesSearchingListener devicesSearchingListener;
    private final ECLFindDevicesListener findDevicesListener;
    private final ECLDispatcher dispatcher;

    FindDevicesListenerDispatcher(ECLDevicesSearchingListener devicesSearchingListener, ECLFindDevicesListener findDevicesListener, ECLDispatcher dispatcher) {
        this.devicesSearchingListener = devicesSearchingListener;
        this.findDevicesListener = findDevicesListener;
        this.dispatcher = dispatcher;
    }

    /**
     * Answered on the caller's thread, since the value is returned. The newer listener is asked
     * first; with neither listener there is no context.
     */
    @Override
    public Context getApplicationContext() {
        if (findDevicesListener != null) {
            return findDevicesListener.getApplicationContext();
        }
        if (devicesSearchingListener != null) {
            return devicesSearchingListener.getApplicationContext();
        }
        return null;
    }

    @Override
    public void uponSearchingDevices(final EnumSet<ECLConnectionType> connectionTypes) {
        dispatcher.postRunnable(() -> {
            if (devicesSearchingListener != null) {
                devicesSearchingListener.uponSearchingDevices(connectionTypes);
            }
            if (findDevicesListener != null) {
                findDevicesListener.uponSearchingDevices(connectionTypes);
            }
        });
    }

    @Override
    public void devicesSearchFound(final String name, final ECLConnectionType connectionType) {
        dispatcher.postRunnable(() -> {
            if (devicesSearchingListener != null) {
                devicesSearchingListener.devicesSearchFound(name, connectionType);
            }
            if (findDevicesListener != null) {
                findDevicesListener.devicesSearchFound(name, connectionType);
            }
        });
    }

    @Override
    public void devicesSearchDone(final List<ECLFindDevicesSearchResult> results) {
        dispatcher.postRunnable(() -> {
            if (devicesSearchingListener != null) {
                devicesSearchingListener.devicesSearchDone(results);
            }
            if (findDevicesListener != null) {
                findDevicesListener.devicesSearchDone(results);
            }
        });
    }
}
