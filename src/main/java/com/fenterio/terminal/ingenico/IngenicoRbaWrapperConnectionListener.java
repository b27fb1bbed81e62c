/*
 * Callbacks a wrapper client implements to hear about connect, reconnect and disconnect events. A
 * connect reports the device information and connectivity settings found, and a disconnect carries
 * an error flag and a reason.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface IngenicoRbaWrapperConnectionListener
{    
	
	void uponReconnectingDevice(ECLConnectionType connectionType);
	void onDeviceConnect(final IngenicoDeviceInformation deviceInformation, ConnectivitySettings foundConnectivitySettings, ECLDeviceConnectionChangeReason reason);
    void onDeviceConnectFailure(IngenicoRbaWrapperError error);
    void onDeviceDisconnect(boolean errorFlag, ECLDeviceConnectionChangeReason reason);
	void onDeviceReconnectFailure();	
}
