/*
 * Lets a connection observer receive the proxy's events without handling all five: any callback it
 * does not override returns at once with no effect, so adding an event to the interface needs an
 * empty body here for subclasses to keep compiling.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * RBAConnectionListener with empty callbacks, so a subclass overrides only the events it needs.
 */
abstract class RBAConnectionListenerAdapter implements RBAConnectionListener {

    @Override
    public void onReconnectingDevice(ECLConnectionType connectionType) {
    }

    /**
     * The attributes can be null here, because the proxy forwards a null conversion result
     * unchanged.
     */
    @Override
    public void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason) {
    }

    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
    }

    @Override
    public void onDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason) {
    }

    @Override
    public void onDeviceReconnectFailure() {
    }
}
