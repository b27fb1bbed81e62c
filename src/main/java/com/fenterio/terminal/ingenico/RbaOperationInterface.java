/*
 * Operations on an RBA SDK link: connecting as an IP client, an IP server or over a serial port,
 * sending messages and reading their result parameters, managing timeouts, and moving files to and
 * from the card reader. Most calls report their outcome as an SDK ERROR_ID. Tag reads and file
 * retrieval write their bytes into a ByteArrayOutputStream that the caller supplies.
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

public interface RbaOperationInterface {

    String getVersion();

    ERROR_ID connectViaIp(boolean secure, String remoteIpAddress, int port, List<RBASdkAttribute> rbaSdkAttributeList);

    /**
     * There are three server start variants: one with a local address and port, the same in hosted
     * mode, and one that takes no address or port. All three take a TcpServerNotification.
     */
    ERROR_ID startIpServer(String localIpAddress, int localPort, List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification);

    ERROR_ID startIpServerHostedMode(String localIpAddress, int localPort, List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification);

    ERROR_ID startIpServerNonListening(List<RBASdkAttribute> rbaSdkAttributeList, RbaOperation.TcpServerNotification tcpServerNotification);

    void updateIpServerConnectionAttributes(List<RBASdkAttribute> rbaSdkAttributeList);

    void stopIpServer();

    byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long targetProcessId);

    boolean closeClientSocket(String deviceSerialNumber);

    boolean injectClientSocket(byte[] clientSocketData);

    void setConfigurationItem(String configurationItem, Integer configurationValue);

    ERROR_ID connectViaIpServer();

    ERROR_ID connectViaSerial(String portNumber);

    ERROR_ID disconnect();

    RBA_API.ConnectionStatus getConnectionStatus();

    String getStringParam(PARAMETER_ID paramId);

    /**
     * Writes tag data for the given message into the supplied stream and returns an int, not an
     * ERROR_ID.
     */
    int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream byteArrayOutputStream);

    int resetTagParam(MESSAGE_ID messageId, int tagId);

    ERROR_ID initialize(RbaOperation.LogNotification logAction, RbaOperation.ConnectionNotification connectionAction, RbaOperation.MessageNotification messageAction, PlatformInformation platformInformation);

    ERROR_ID shutdown();

    ERROR_ID connect(Comm_Settings commSettings);

    ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tagParams);

    ERROR_ID sendCustomMessage(String customData, boolean flag);

    void setDefaultLogLevel(RBA_API.LOG_LEVEL level);

    boolean setDeviceToUse(String deviceName);

    /**
     * The parameter names give these values in seconds; restoreTimeouts is the counterpart that
     * takes no values.
     */
    ERROR_ID setTimeouts(int connectTimeoutSeconds, int readTimeoutSeconds, int sendTimeoutSeconds);

    ERROR_ID restoreTimeouts();

    ERROR_ID setProcessMessageSyncMode();

    ERROR_ID downloadFile(String pathFilename, String destinationFilename, boolean unpack, boolean doFast, boolean isUpp);

    /**
     * Same as the overload above, with an added encodingFormat argument.
     */
    ERROR_ID downloadFile(String pathFilename, String destinationFilename, String encodingFormat, boolean unpack, boolean doFast, boolean isUpp);

    ERROR_ID createNewFileOnDevice(String newFileContents, String destinationFilename, boolean unpack, boolean doFast);

    ERROR_ID activateFile(String remoteFileName);

    ERROR_ID retrieveFileFromCardReader(String remoteFileName, ByteArrayOutputStream byteArrayOutputStream);
}
