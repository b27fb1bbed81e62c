package com.fenterio.commerce;

/**
 * A device (card reader, printer, check reader) managed through ECLDevicesInterface.
 */
public interface ECLDeviceInterface {

    /**
     * Called when the device stops being the selected device.
     */
    void deviceWillBeReleased();

    boolean isNameEqual(String name);

    void addStatusListener(ECLDeviceStatusListener listener);

    void removeStatusListener(ECLDeviceStatusListener listener);
}
