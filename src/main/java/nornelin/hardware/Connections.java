package nornelin.hardware;

import nornelin.content.Context;

import java.util.List;

/**
 * Platform enumeration of the serial and Bluetooth links a card reader can be reached through.
 */
public interface Connections {
    /**
     * The serial ports of the attached USB devices whose vendor id and one of whose product ids
     * match one of the groups. The caller may remove entries from the returned list.
     */
    List<Connection> getSerialConnectionsForDeviceGroups(List<DeviceGroup> deviceGroups);

    /**
     * The Bluetooth link for the named device, or null when Bluetooth is not available.
     */
    DeviceConnection getBluetoothConnection(Context context, String deviceName);
}
