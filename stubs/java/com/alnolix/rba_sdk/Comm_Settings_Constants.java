/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * USB_INTERFACE takes an Interface_id that the other connection kinds do not use.
 */
package com.alnolix.rba_sdk;

public class Comm_Settings_Constants
{
    public static final int USB_INTERFACE = 4;
}
