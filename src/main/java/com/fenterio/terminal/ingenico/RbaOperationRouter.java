/*
 * Single point through which this package reaches the RBA SDK: each method forwards to the current
 * RbaOperationInterface implementation and returns its result unchanged. The implementation starts
 * as a DefaultRbaOperation and can be swapped with setImplementation, for example for a mock; null
 * restores a new default. Connect, disconnect, initialize, shutdown and the socket hand-off calls
 * are package-private, so only code in this package, such as CardReaderConnectionManager, can
 * reach them.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.PlatformInformation;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Use to abstract using and mocking RbaOperation.
 */
public class RbaOperationRouter
{
	/**
	 * The constructor is private, so all callers share this instance and its current
	 * implementation.
	 */
	public static final RbaOperationRouter INSTANCE = new RbaOperationRouter();

	/**
	 * Never null: the initializer and setImplementation both store a non-null value, so the
	 * forwarding methods can call it directly.
	 */
	private RbaOperationInterface implementation = new DefaultRbaOperation();
	
	private RbaOperationRouter()
	{
	}

	public void setImplementation(RbaOperationInterface operationImplementation)
	{
		// For example, setImplementation(mock) routes every call to the mock, and a later
		// setImplementation(null) sends calls to the SDK again through a fresh default.
		implementation = operationImplementation != null ? operationImplementation : new DefaultRbaOperation();
	}

	public String getVersion()
	{
		return implementation.getVersion();
	}

	public ERROR_ID connectViaIp(boolean secure, String remoteIpAddress, int port, List<RBASdkAttribute> rbaSdkAttributeList)
	{
		return implementation.connectViaIp(secure, remoteIpAddress, port, rbaSdkAttributeList);
	}

	public ERROR_ID startIpServer(String localIpAddress, int localPort, List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification)
	{
		return implementation.startIpServer(localIpAddress, localPort, rbaSdkAttributeList, tcpServerNotification);
	}

	public ERROR_ID startIpServerHostedMode(String localIpAddress, int localPort, List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification)
	{
		return implementation.startIpServerHostedMode(localIpAddress, localPort, rbaSdkAttributeList, tcpServerNotification);
	}

	public ERROR_ID startIpServerNonListening(List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification)
	{
		return implementation.startIpServerNonListening(rbaSdkAttributeList, tcpServerNotification);
	}

	public void updateIpServerConnectionAttributes(List<RBASdkAttribute> rbaSdkAttributeList)
	{
		implementation.updateIpServerConnectionAttributes(rbaSdkAttributeList);
	}

	/**
	 * This and the three socket methods below are package-private; CardReaderConnectionManager
	 * calls them while holding its instance lock.
	 */
	void stopIpServer()
	{
		implementation.stopIpServer();
	}

	byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long targetProcessId)
	{
		return implementation.duplicateAndCloseClientSocket(deviceSerialNumber, targetProcessId);
	}

	boolean closeClientSocket(String deviceSerialNumber)
	{
		return implementation.closeClientSocket(deviceSerialNumber);
	}

	boolean injectClientSocket(byte[] clientSocketData)
	{
		return implementation.injectClientSocket(clientSocketData);
	}

	public void setConfigurationItem(String configurationItem, Integer configurationValue)
	{
		implementation.setConfigurationItem(configurationItem, configurationValue);
	}

	/**
	 * Public, unlike connectViaSerial and connect, which are package-private.
	 */
	public ERROR_ID connectViaIpServer()
	{
		return implementation.connectViaIpServer();
	}

	ERROR_ID connectViaSerial(String portNumber)
	{
		return implementation.connectViaSerial(portNumber);
	}

	/**
	 * CardReaderConnectionManager calls this only while its connected flag is true and clears the
	 * flag when RESULT_SUCCESS comes back.
	 */
	ERROR_ID disconnect()
	{
		return implementation.disconnect();
	}

	RBA_API.ConnectionStatus getConnectionStatus()
	{
		// Returns the implementation's status object as is.
		return implementation.getConnectionStatus();
	}

	public String getStringParam(PARAMETER_ID paramId)
	{
		return implementation.getStringParam(paramId);
	}

	public int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream byteArrayOutputStream)
	{
		return implementation.getTagParam(messageId, byteArrayOutputStream);
	}

	public int resetTagParam(MESSAGE_ID messageId, int tagId)
	{
		return implementation.resetTagParam(messageId, tagId);
	}

	/**
	 * Forwards all three notification callbacks together with the platform information.
	 */
	ERROR_ID initialize(RbaOperation.LogNotification logAction, RbaOperation.ConnectionNotification connectionAction, RbaOperation.MessageNotification messageAction, PlatformInformation platformInformation)
	{
		return implementation.initialize(logAction, connectionAction, messageAction, platformInformation);
	}

	ERROR_ID shutdown()
	{
		return implementation.shutdown();
	}

	ERROR_ID connect(Comm_Settings commSettings)
	{
		return implementation.connect(commSettings);
	}

	/**
	 * CardReaderConnectionManager forwards here without taking its lock.
	 */
	public ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tagParams)
	{
		return implementation.processMessageWithParameters(messageId, params, tagParams);
	}

	/**
	 * Package-private; CardReaderConnectionManager exposes it publicly through its own
	 * sendCustomMessage.
	 */
	ERROR_ID sendCustomMessage(String customData, boolean flag)
	{
		return implementation.sendCustomMessage(customData, flag);
	}

	public void setDefaultLogLevel(RBA_API.LOG_LEVEL logLevel)
	{
		implementation.setDefaultLogLevel(logLevel);
	}

	boolean setDeviceToUse(String deviceName)
	{
		return implementation.setDeviceToUse(deviceName);
	}

	/**
	 * Public, while restoreTimeouts below is package-private.
	 */
	public ERROR_ID setTimeouts(int connectTimeoutSeconds, int readTimeoutSeconds, int sendTimeoutSeconds)
	{
		return implementation.setTimeouts(connectTimeoutSeconds, readTimeoutSeconds, sendTimeoutSeconds);
	}

	ERROR_ID restoreTimeouts()
	{
		return implementation.restoreTimeouts();
	}

	ERROR_ID setProcessMessageSyncMode()
	{
		return implementation.setProcessMessageSyncMode();
	}

	/**
	 * Same as the next overload but without an encodingFormat argument.
	 */
	public ERROR_ID downloadFile(String pathFilename, String destinationFilename, boolean unpack, boolean doFast, boolean isUpp)
	{
		return implementation.downloadFile(pathFilename, destinationFilename, unpack, doFast, isUpp);
	}

	public ERROR_ID downloadFile(String pathFilename, String destinationFilename, String encodingFormat, boolean unpack, boolean doFast, boolean isUpp)
	{
		return implementation.downloadFile(pathFilename, destinationFilename, encodingFormat, unpack, doFast, isUpp);
	}

	public ERROR_ID createNewFileOnDevice(String newFileContents, String destinationFilename, boolean unpack, boolean doFast)
	{
		return implementation.createNewFileOnDevice(newFileContents, destinationFilename, unpack, doFast);
	}

	public ERROR_ID activateFile(String remoteFileName)
	{
		return implementation.activateFile(remoteFileName);
	}

	/**
	 * The implementation writes the file into the caller's stream; the ERROR_ID reports the
	 * outcome.
	 */
	public ERROR_ID retrieveFileFromCardReader(String remoteFileName, ByteArrayOutputStream byteArrayOutputStream)
	{
		return implementation.retrieveFileFromCardReader(remoteFileName, byteArrayOutputStream);
	}

}
