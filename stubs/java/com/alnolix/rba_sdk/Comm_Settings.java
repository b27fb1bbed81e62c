/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Connection settings handed to connect(). Interface_id: 0 TCP, 1 serial, 2 USB HID, 3 Bluetooth,
 * 5 TLS, Comm_Settings_Constants.USB_INTERFACE for USB.
 */
package com.alnolix.rba_sdk;

public class Comm_Settings
{
    public int Interface_id;
    public int AutoDetect;
    public int BaudRate;
    public int DataBits;
    public int Parity;
    public int StopBits;
    public int FlowControl;
    public String BT_Name;
    public String IP_Address;
    public String Port_Num;
    public String Com_Port;
}
