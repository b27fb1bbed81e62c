/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Callback for an established connection to the terminal.
 */
package com.alnolix.rba_sdk;

public interface ConnectedHandlerInterface
{
    void ConnectedCallBack();
}
