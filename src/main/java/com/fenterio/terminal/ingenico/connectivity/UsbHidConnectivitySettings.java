package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

/**
 * A connectivity settings class for communicating via Human Interface Device (HID) connection
 */
public class UsbHidConnectivitySettings extends UsbConnectivitySettings {
	
	/**
	 * Constructor
	 * @param useAutoDetect - if true, attempt to automatically detect the connection, else use a provided value
	 */
	public UsbHidConnectivitySettings(final boolean useAutoDetect) {
		// Inherits the exhausted flag, the USB connection type and the reconnect delay of the
		// parent.
		super(useAutoDetect, RbaConnectionMethod.USB_HID);
	}
	
	@Override
	public Comm_Settings convertToCommSettings(final IngenicoConfigurationHelper ingenicoConfigurationHelper, final CommerceLogger logger) {
	
		logger.debug("[INGENICO] Wrapper :: trying USB HID");
		final Comm_Settings comm_settings = new Comm_Settings();
		// Builds its own settings instead of calling the parent, so only Interface_id and
		// AutoDetect are set.
		comm_settings.Interface_id = 2;
		if (useAutoDetect()) {
			comm_settings.AutoDetect = 1;
		}
		
		return comm_settings;
	}
}
