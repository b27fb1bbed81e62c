package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.hardware.Connection;
import nornelin.hardware.Connections;

import java.util.List;

/**
 * A base connectivity settings class for communicating via serial COM ports
 */
public abstract class SerialConnectivitySettings extends ConnectivitySettings {
	/**
	 * Candidate ports, taken from the front by refreshConnectionInformation. Null or empty means
	 * none left.
	 */
	protected List<Connection> connections;
	protected String comPortName;
	
	/**
	 * Constructor
	 * @param useAutoDetect - if true, attempt to automatically detect the connection, else use a provided value
	 * @param comPortName - the name of the COM port to try to use - ignored if useAutoDetect is true
	 * @param connectionMethod - the connection method type
	 */
	public SerialConnectivitySettings(final boolean useAutoDetect, final String comPortName, final RbaConnectionMethod connectionMethod) {
		super(useAutoDetect, connectionMethod);
		this.comPortName = comPortName;
	}
	
	@Override
	public boolean connectionExhausted() {
		// A pending port name counts as not exhausted even when the list is empty.
		if (this.comPortName != null) {
			return false;	// if we have a provided port name for this iteration, we have not exhausted it
		}
		
		return this.connections == null || this.connections.isEmpty();	// only if we don't have any left to try can we be exhausted
	}
	
	@Override
	public Comm_Settings convertToCommSettings(final IngenicoConfigurationHelper ingenicoConfigurationHelper, final CommerceLogger logger) {
		final Comm_Settings comm_settings = new Comm_Settings();
		comm_settings.Interface_id = 1;
		
		// Autodetect takes priority, and comPortName is left untouched in this branch.
		if (useAutoDetect()) {
			logger.debug("[SerialConnectivitySettings :: trying {} with autodetect", getConnectionMethod());
			comm_settings.AutoDetect = 1;
		} else if (this.comPortName != null) {
			final String portNameToConnect = this.comPortName;
			// Cleared so each port is tried only once; the next refresh takes the next candidate.
			this.comPortName = null; // reset for next time
			comm_settings.AutoDetect = 0;
			// Fixed line settings: 115200 baud, 8 data bits, 1 stop bit.
			comm_settings.BaudRate = 115200;
			comm_settings.DataBits = 8;
			comm_settings.Parity = 0;
			comm_settings.StopBits = 1;
			comm_settings.FlowControl = 0;
			comm_settings.Com_Port = portNameToConnect;
			
			logger.debug("SerialConnectivitySettings :: trying {} with port {}", getConnectionMethod(), portNameToConnect);
		} else {
			// Neither autodetect nor a port name: falls back to autodetect.
			logger.debug("SerialConnectivitySettings :: trying {} with autodetect because no COM port was provided", getConnectionMethod());
			comm_settings.AutoDetect = 1;
		}
		
		return comm_settings;
	}
	
	@Override
	public void refreshConnectionInformation() {
		// A pending port name is never overwritten; the next one is taken only after it was used.
		if (this.comPortName == null) {
			if (connections != null && ! connections.isEmpty()) {
				this.comPortName = connections.remove(0).getPort();
			}
		}
	}
	
	@Override
	public void retrieveConnectionInformation(Connections nornelinConnections) {
	}
	
	@Override
	public int getReconnectDelayForShortUpdate() {
		return 0;
	}
}
