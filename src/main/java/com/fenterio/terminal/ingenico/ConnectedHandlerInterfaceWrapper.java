/*
 * Adds a connected callback that may throw IngenicoRbaWrapperException to the SDK handler
 * interface.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.ConnectedHandlerInterface;

public interface ConnectedHandlerInterfaceWrapper extends ConnectedHandlerInterface {

    public void ConnectedCallBack() throws IngenicoRbaWrapperException;
    
}
