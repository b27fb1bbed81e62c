/*
 * Callback interface for a card reader's connection lifecycle. Successful events carry the
 * reader's attributes or connection type, and connect and disconnect also carry a change reason.
 * Connect failure carries an ECLCommerceError, while reconnect failure carries nothing.
 */
package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

public interface CardReaderPluginConnectionListener {
    
    void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ECLDeviceConnectionChangeReason connectionChangeReason);
    
    void onDeviceConnectFailure(ECLCommerceError errorResponse);

    /**
     * The boolean comes alongside the reason and is the only extra data a disconnect carries.
     */
    void onDeviceDisconnect(boolean unexpectedExit, ECLDeviceConnectionChangeReason connectionChangeReason);
    
    void uponReconnectingDevice(ECLConnectionType connectionType);
    
    void onDeviceReconnectFailure();
}
