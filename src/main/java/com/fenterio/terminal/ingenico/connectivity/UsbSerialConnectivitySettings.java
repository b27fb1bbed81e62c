package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Timeout;

import nornelin.hardware.Connection;
import nornelin.hardware.Connections;

import java.util.ArrayList;
import java.util.List;

/**
 * A connectivity settings class for communicating via USB/Serial (virtual COM port)
 */
public class UsbSerialConnectivitySettings extends SerialConnectivitySettings {
	/**
	 * Used for both send and receive timeouts, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 25001;
	
	private static final int SHORT_UPDATE_RECONNECT_DELAY = 85;
	
	/**
	 * Constructor
	 * @param useAutoDetect - if true, attempt to automatically detect the connection, else use a provided value
	 * @param comPortName - the name of the COM port to try to use - ignored if useAutoDetect is true
	 */
	public UsbSerialConnectivitySettings(final boolean useAutoDetect, final String comPortName) {
		super(useAutoDetect, comPortName, RbaConnectionMethod.USB_SERIAL);
	}
	
	@Override
	public void retrieveConnectionInformation(Connections nornelinConnections) {
		// Get all the connections
		if (!useAutoDetect() && (nornelinConnections != null)) {
			// Only without autodetect and with connections given; otherwise the list is left as it
			// was.
			this.connections = nornelinConnections.getSerialConnectionsForDeviceGroups(this.rbaDeviceGroups);
			// Remove the first COM port whose name starts with "Landi Diagnostics Interface" or "Axium Diagnostics Interface"
			if (connections != null && (!connections.isEmpty())) {
				// Copied so the list can be iterated while an element is removed:
				final List<Connection> copyOfComPorts = new ArrayList<>(connections);
				// Index i in the copy matches connections, because the loop stops right after the
				// single removal.
				for (int i = 0; i < copyOfComPorts.size(); i++) {
					final String comPortName = copyOfComPorts.get(i).getName();
					if (comPortName != null) {
						// Prefix match ignores case; ports with a null name are skipped.
						final String comPortNameUpper = comPortName.toUpperCase();
						if (comPortNameUpper.startsWith("LANDI DIAGNOSTICS INTERFACE") || comPortNameUpper.startsWith("AXIUM DIAGNOSTICS INTERFACE")) {
							commerceLogger.debug("removing extraneous diagnostics COM port: {}", comPortName);
							connections.remove(i);
							// Only the first matching port is removed
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	protected Comm_Timeout createCommTimeout() {
		// Keeps the base timeout values and replaces only the send and receive timeouts.
		final Comm_Timeout timeout = super.createCommTimeout();
		
		timeout.sendTimeOut = TIMEOUT_MS;
		timeout.receiveTimeOut = TIMEOUT_MS;
		
		return timeout;
	}
	
	@Override
	public ECLConnectionType getECLConnectionType() {
		// Reported as USB although the link is a virtual COM port.
		return ECLConnectionType.USB;
	}
	
	@Override
	public int getReconnectDelayForShortUpdate() {
		return SHORT_UPDATE_RECONNECT_DELAY;
	}
}
