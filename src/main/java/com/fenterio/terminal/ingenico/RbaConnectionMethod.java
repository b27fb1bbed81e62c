/*
 * Connection methods for the RBA link, in USB, Bluetooth and INET variants.
 */
package com.fenterio.terminal.ingenico;

public enum RbaConnectionMethod {
    USB_SERIAL, USB_HID, USB, BLUETOOTH_SERIAL, BLUETOOTH, BLUETOOTH_PCL, INET, INET_SERVER
}
