/*
 * Describes a USB link for the RBA SDK. convertToCommSettings sets only the interface id and, when
 * auto-detect is on, the auto-detect flag. Exhaustion is one flag that
 * refreshConnectionInformation sets and retrieveConnectionInformation clears; no device list is
 * kept. The second constructor lets subclasses reuse this logic under another connection method.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Settings_Constants;

import nornelin.hardware.Connections;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A connectivity settings class for communicating via USB
 */
public class UsbConnectivitySettings extends ConnectivitySettings {
	/**
	 * Atomic because the refresh and retrieve calls write it while connectionExhausted reads it.
	 */
	private final AtomicBoolean exhausted = new AtomicBoolean(false);
	
	private static final int SHORT_UPDATE_RECONNECT_DELAY = 55;
	/**
	 * Constructor
	 * @param useAutoDetect - if true, attempt to automatically detect the connection, else use a provided value
	 */
	public UsbConnectivitySettings(boolean useAutoDetect) {
		super(useAutoDetect, RbaConnectionMethod.USB);
	}
	
	/**
	 * Used by subclasses such as the HID settings to supply their own connection method.
	 */
	public UsbConnectivitySettings(boolean useAutoDetect, RbaConnectionMethod connectionMethod) {
		super(useAutoDetect, connectionMethod);
	}
	
	@Override
	public Comm_Settings convertToCommSettings(final IngenicoConfigurationHelper ingenicoConfigurationHelper, final CommerceLogger logger) {
		logger.debug("[INGENICO] Wrapper :: trying USB Interface");
		final Comm_Settings comm_settings = new Comm_Settings();
		comm_settings.Interface_id = Comm_Settings_Constants.USB_INTERFACE;
		// Without auto-detect, AutoDetect keeps the default from Comm_Settings.
		if (useAutoDetect()) {
			comm_settings.AutoDetect = 1;
		}
		
		return comm_settings;
	}

	@Override
	public boolean connectionExhausted() {
		return this.exhausted.get();
	}
	
	@Override
	public ECLConnectionType getECLConnectionType() {
		return ECLConnectionType.USB;
	}
	
	@Override
	public void refreshConnectionInformation() {
		// After a refresh, the settings report exhausted until the next retrieve clears the flag;
		// the Connections argument there is ignored.
		this.exhausted.set(true);
	}
	
	@Override
	public void retrieveConnectionInformation(Connections nornelinConnections) {
		this.exhausted.set(false);
	}
	
	@Override
	public int getReconnectDelayForShortUpdate() {
		// A fixed delay, unlike the serial base class, which returns 0.
		return SHORT_UPDATE_RECONNECT_DELAY;
	}
}
