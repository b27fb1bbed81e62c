/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Callback for a message that arrived from the terminal.
 */
package com.alnolix.rba_sdk;

public interface EventHandlerInterface
{
    void PinPadMessageCallBack(MESSAGE_ID mid);
}
