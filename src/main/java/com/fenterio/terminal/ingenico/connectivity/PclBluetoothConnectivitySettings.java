package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;

/**
 * A connectivity settings class for communicating with a locally running pcl service via Bluetooth
 */
public class PclBluetoothConnectivitySettings extends PclConnectivitySettings{
	/**
	 * Uses the same fixed localhost pcl service address as every PclConnectivitySettings; only the
	 * method and connection type differ.
	 */
	public PclBluetoothConnectivitySettings() {
		super(RbaConnectionMethod.BLUETOOTH_PCL);
	}
	
	@Override
	public ECLConnectionType getECLConnectionType() {
		return ECLConnectionType.BT;
	}
}
