package nornelin.hardware;

import java.util.List;

/**
 * A Bluetooth link that can list the devices paired and connected through it.
 */
public interface DeviceConnection {
    /**
     * The names of the connected devices whose address starts with one of the vendor ids (for
     * example "00:1A:2B").
     */
    List<String> getConnectedDevicesForVendor(List<String> vendorIds);
}
