package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * Internal commerce listener for connection changes of the RBA card reader. RBAProxyConnectionListener
 * calls it with the wrapper's device information and errors already converted.
 */
interface RBAConnectionListener {
    void onReconnectingDevice(ECLConnectionType connectionType);
    void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason);
    void onDeviceConnectFailure(ECLCommerceError error);
    /**
     * willReconnect is true when the wrapper expects the device back, e.g. after a daily reboot
     * or when it switches to another device.
     */
    void onDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason);
    void onDeviceReconnectFailure();
}
