/*
 * Bluetooth flavour of the serial settings. It keeps the parent's serial handling and changes only
 * the reconnect delays (70 by default, 30 for short updates), the reported connection type, and
 * which serial ports it collects.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;

import nornelin.hardware.Connections;

public class BluetoothSerialConnectivitySettings extends SerialConnectivitySettings
{
    private static final int defaultTimeout = 70;
    private static final int shortUpdateDelay = 30;

    public BluetoothSerialConnectivitySettings(final boolean useAutoDetect,
                                               final String theDeviceId)
    {
        super(useAutoDetect, theDeviceId, RbaConnectionMethod.BLUETOOTH_SERIAL);
    }

    @Override protected int getDefaultReconnectDelay()
    {
        return BluetoothSerialConnectivitySettings.defaultTimeout;
    }

    @Override public void retrieveConnectionInformation(final Connections nornelinConnections)
    {
        // With auto-detect on, or no Connections given, the current connections are kept as they
        // are.
        if (this.useAutoDetect() || nornelinConnections == null)
        {
            return;
        }

        // Collects only serial ports that belong to the Bluetooth device groups.
        this.connections = nornelinConnections.getSerialConnectionsForDeviceGroups(bluetoothDeviceGroups);
    }

    @Override public ECLConnectionType getECLConnectionType()
    {
        return ECLConnectionType.BT;
    }

    @Override public int getReconnectDelayForShortUpdate()
    {
        return BluetoothSerialConnectivitySettings.shortUpdateDelay;
    }
}

// End of file.
