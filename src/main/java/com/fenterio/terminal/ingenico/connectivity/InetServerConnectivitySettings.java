/*
 * Sets up the RBA SDK in TCP/IP server mode, where the SDK is started at an address and reports
 * devices that connect to it. startInetServer builds a notification callback, applies the valid
 * certificate, then picks one of three router start calls from hostedMode and controlProcess, so
 * both setters must run before it. On connect, the callback records whether the link is encrypted
 * and passes the device details to the optional server listener. Both disconnect handlers pass a
 * disconnect to the same listener.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.ECLDeviceConnectionServerListener;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetServerConnectivitySettings extends InetConnectivitySettings {
	private final static Logger LOGGER = LoggerFactory.getLogger(InetServerConnectivitySettings.class);
	private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger(LOGGER, InetServerConnectivitySettings.class.getName());
	/**
	 * Left null by the two-argument constructor, so connect and disconnect events are then not
	 * forwarded anywhere.
	 */
	ECLDeviceConnectionServerListener deviceListener;
	boolean hostedMode = false;
	boolean controlProcess = false;
	public InetServerConnectivitySettings(ECLInetAddress inetAddress, Map<ECLConnectionParameter, String> connectionParameters) {
		super(RbaConnectionMethod.INET_SERVER, inetAddress, connectionParameters);
	}
	
	public InetServerConnectivitySettings(ECLInetAddress inetAddress, Map<ECLConnectionParameter, String> connectionParameters,
			ECLDeviceConnectionServerListener listener) {
		this(inetAddress, connectionParameters);
		this.deviceListener = listener;
	}
	
	public void setIsHostedMode(boolean isHostedMode) {
		this.hostedMode = isHostedMode;
	}
	
	public void setIsControlProcess(boolean isControlProcess) {
		controlProcess = isControlProcess;
	}
	
	@Override
	public ECLConnectionType getECLConnectionType() {
			return ECLConnectionType.IP;
	}
	
	@Override
	public boolean isReconnectable() {
		// Not hosted gives true, hosted control process gives true, and hosted without control
		// process gives false.
		return !hostedMode || controlProcess;
	}
	
	@Override
	public void updateSslConnectionParameters(Map<ECLConnectionParameter, String> connectionParametersParam) {
		super.updateSslConnectionParameters(connectionParametersParam);
		// In hosted mode the parameters are passed when the server is started
		if (!hostedMode) {
			COMMERCE_LOGGER.info("InetServerConnectivitySettings: updateSslConnectionParameters: Updating connection parameters for RBA SDK TCP/IP server: {}", connectionParametersParam);
			// The router receives the inherited connectionAttributes after the super call, not the
			// raw map that is logged.
			RbaOperationRouter.INSTANCE.updateIpServerConnectionAttributes(connectionAttributes);
		}
	}
	
	@Override
	protected ERROR_ID connectWithSettings(boolean initialConnection, IngenicoRbaWrapper theWrapper, Comm_Settings commSettings) {
		// initialConnection, the wrapper and commSettings are ignored, so every attempt uses the
		// router's IP-server connect.
		return RbaOperationRouter.INSTANCE.connectViaIpServer();
	}
	
	@Override
	public void handleDisconnected() {
		super.handleDisconnected();
		if (null != deviceListener) {
			deviceListener.deviceDidDisconnect(ECLDeviceProviderType.INGENICO_RBA_UPP);
		}
	}
	@Override
	public void handleDisconnectedWithoutInstanceId() {
		super.handleDisconnectedWithoutInstanceId();
		if (null != deviceListener) {
			deviceListener.deviceDidDisconnect(ECLDeviceProviderType.INGENICO_RBA_UPP);
		}
	}
	
	
	public ERROR_ID startInetServer() {
		RbaOperation.TcpServerNotification listener = new RbaOperation.TcpServerNotification() {
			@Override
			public void deviceConnected(String deviceName, String deviceSerial, boolean isEncrypted, String deviceIpAddress) {
				// Encrypted links are recorded as TLS_12 and all others as NONE, before the
				// listener hears of the device.
				updateEncryptionScheme(isEncrypted ? ECLEncryptionScheme.TLS_12 : ECLEncryptionScheme.NONE);
				if (null != deviceListener) {
					deviceListener.deviceDidConnect(ECLDeviceProviderType.INGENICO_RBA_UPP, deviceName, deviceSerial, deviceIpAddress);
				}
			}
		};
		
		// Runs before all three start paths below.
		this.useValidCertificate();
		
		if (this.hostedMode) {
			// A hosted control process listens on the configured host and port.
			if (controlProcess) {
				return RbaOperationRouter.INSTANCE.startIpServerHostedMode(inetAddress.host, inetAddress.port, connectionAttributes, listener);
			} else {
				// A hosted non-control process starts without a listening address.
				return RbaOperationRouter.INSTANCE.startIpServerNonListening(connectionAttributes, listener);
			}
		} else {
			// Outside hosted mode the server listens on the configured host and port.
			return RbaOperationRouter.INSTANCE.startIpServer(inetAddress.host, inetAddress.port, connectionAttributes, listener);
		}
	}
}
