/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Connect, send and receive timeouts.
 */
package com.alnolix.rba_sdk;

public class Comm_Timeout
{
    public int connectTimeOut;
    public int sendTimeOut;
    public int receiveTimeOut;
}
