/*
 * Default RbaOperationInterface implementation: each method passes its arguments unchanged to the
 * matching static RbaOperation method and returns that result as is. It adds no checks, state,
 * locking or error translation. RbaOperationRouter creates one as its starting implementation and
 * makes a new one when setImplementation is given null, so another implementation can be put
 * behind the same router.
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
 * Holds no fields, so every instance behaves the same.
 */
class DefaultRbaOperation implements RbaOperationInterface
{
	@Override
	public String getVersion()
	{
		// Returns whatever version string RbaOperation reports, with no caching.
		return RbaOperation.getVersion();
	}

	@Override
	public ERROR_ID connectViaIp(boolean secure, String remoteIpAddress, int port, List<RBASdkAttribute> rbaSdkAttributeList)
	{
		return RbaOperation.connectViaIp(secure, remoteIpAddress, port, rbaSdkAttributeList);
	}

	/**
	 * The notification object is passed through unchanged, so server events reach the caller's
	 * callback and not this class.
	 */
	@Override
	public ERROR_ID startIpServer(String localIpAddress, int localPort, List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification)
	{
		return RbaOperation.startIpServer(localIpAddress, localPort, rbaSdkAttributeList, tcpServerNotification);
	}

	/**
	 * Same arguments as startIpServer; only the RbaOperation entry point differs.
	 */
	@Override
	public ERROR_ID startIpServerHostedMode(String localIpAddress, int localPort, List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification)
	{
		return RbaOperation.startIpServerHostedMode(localIpAddress, localPort, rbaSdkAttributeList, tcpServerNotification);
	}

	/**
	 * Takes no address or port, only the attribute list and the notification callback.
	 */
	@Override
	public ERROR_ID startIpServerNonListening(List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification)
	{
		return RbaOperation.startIpServerNonListening(rbaSdkAttributeList, tcpServerNotification);
	}

	@Override
	public void updateIpServerConnectionAttributes(List<RBASdkAttribute> rbaSdkAttributeList)
	{
		RbaOperation.updateIpServerConnectionAttributes(rbaSdkAttributeList);
	}

	@Override
	public void stopIpServer()
	{
		RbaOperation.stopIpServer();
	}

	/**
	 * Returns the SDK's byte array as is; CardReaderConnectionManager reaches this through the
	 * router while holding its lock.
	 */
	@Override
	public byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long targetProcessId)
	{
		return RbaOperation.duplicateAndCloseClientSocket(deviceSerialNumber, targetProcessId);
	}

	@Override
	public boolean closeClientSocket(String deviceSerialNumber)
	{
		return RbaOperation.closeClientSocket(deviceSerialNumber);
	}

	/**
	 * The boolean result is the SDK's own, with no exception or logging added here.
	 */
	@Override
	public boolean injectClientSocket(byte[] clientSocketData)
	{
		return RbaOperation.injectClientSocket(clientSocketData);
	}

	@Override
	public void setConfigurationItem(String configurationItem, Integer configurationValue)
	{
		RbaOperation.setConfigurationItem(configurationItem, configurationValue);
	}

	/**
	 * Takes no arguments; the server to use is whatever RbaOperation already holds.
	 */
	@Override
	public ERROR_ID connectViaIpServer()
	{
		return RbaOperation.connectViaIpServer();
	}

	@Override
	public ERROR_ID connectViaSerial(String portNumber)
	{
		return RbaOperation.connectViaSerial(portNumber);
	}

	/**
	 * CardReaderConnectionManager clears its connected flag only when this returns RESULT_SUCCESS.
	 */
	@Override
	public ERROR_ID disconnect()
	{
		return RbaOperation.disconnect();
	}

	@Override
	public RBA_API.ConnectionStatus getConnectionStatus()
	{
		return RbaOperation.getConnectionStatus();
	}

	@Override
	public String getStringParam(PARAMETER_ID paramId)
	{
		return RbaOperation.getStringParam(paramId);
	}

	/**
	 * Writes tag data into the caller's stream and returns the SDK's int result unchanged.
	 */
	@Override
	public int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream byteArrayOutputStream)
	{
		return RbaOperation.getTagParam(messageId, byteArrayOutputStream);
	}

	/**
	 * Returns the SDK's int result unchanged.
	 */
	@Override
	public int resetTagParam(MESSAGE_ID messageId, int tagId)
	{
		return RbaOperation.resetTagParam(messageId, tagId);
	}

	/**
	 * Hands all three notification callbacks and the platform information to RbaOperation in one
	 * call.
	 */
	@Override
	public ERROR_ID initialize(RbaOperation.LogNotification logAction, RbaOperation.ConnectionNotification connectionAction, RbaOperation.MessageNotification messageAction, PlatformInformation platformInformation)
	{
		return RbaOperation.initialize(logAction, connectionAction, messageAction, platformInformation);
	}

	@Override
	public ERROR_ID shutdown()
	{
		return RbaOperation.shutdown();
	}

	@Override
	public ERROR_ID connect(Comm_Settings commSettings)
	{
		return RbaOperation.connect(commSettings);
	}

	@Override
	public ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tagParams)
	{
		return RbaOperation.processMessageWithParameters(messageId, params, tagParams);
	}

	@Override
	public ERROR_ID sendCustomMessage(String customData, boolean flag)
	{
		return RbaOperation.sendCustomMessage(customData, flag);
	}

	@Override
	public void setDefaultLogLevel(RBA_API.LOG_LEVEL logLevel)
	{
		RbaOperation.setDefaultLogLevel(logLevel);
	}

	@Override
	public boolean setDeviceToUse(String deviceName)
	{
		return RbaOperation.setDeviceToUse(deviceName);
	}

	/**
	 * All three values are in seconds and are not range checked here.
	 */
	@Override
	public ERROR_ID setTimeouts(int connectTimeoutSeconds, int readTimeoutSeconds, int sendTimeoutSeconds)
	{
		return RbaOperation.setTimeouts(connectTimeoutSeconds, readTimeoutSeconds, sendTimeoutSeconds);
	}

	@Override
	public ERROR_ID restoreTimeouts()
	{
		return RbaOperation.restoreTimeouts();
	}

	@Override
	public ERROR_ID setProcessMessageSyncMode()
	{
		return RbaOperation.setProcessMessageSyncMode();
	}

	/**
	 * Same as the next overload but without an encodingFormat argument.
	 */
	@Override
	public ERROR_ID downloadFile(String pathFilename, String destinationFilename, boolean unpack, boolean doFast, boolean isUpp)
	{
		return RbaOperation.downloadFile(pathFilename, destinationFilename, unpack, doFast, isUpp);
	}

	@Override
	public ERROR_ID downloadFile(String pathFilename, String destinationFilename, String encodingFormat, boolean unpack, boolean doFast, boolean isUpp)
	{
		return RbaOperation.downloadFile(pathFilename, destinationFilename, encodingFormat, unpack, doFast, isUpp);
	}

	/**
	 * File contents are passed as a String rather than a path.
	 */
	@Override
	public ERROR_ID createNewFileOnDevice(String newFileContents, String destinationFilename, boolean unpack, boolean doFast)
	{
		return RbaOperation.createNewFileOnDevice(newFileContents, destinationFilename, unpack, doFast);
	}

	@Override
	public ERROR_ID activateFile(String remoteFileName)
	{
		return RbaOperation.activateFile(remoteFileName);
	}

	/**
	 * Writes the retrieved file into the caller's stream; the ERROR_ID reports the outcome.
	 */
	@Override
	public ERROR_ID retrieveFileFromCardReader(String remoteFileName, ByteArrayOutputStream byteArrayOutputStream)
	{
		return RbaOperation.retrieveFileFromCardReader(remoteFileName, byteArrayOutputStream);
	}
}
