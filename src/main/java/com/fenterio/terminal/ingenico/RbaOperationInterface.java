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
 * Operations on an RBA device connection. Most calls report their outcome as an ERROR_ID, which
 * callers check after each step.
 */
public interface RbaOperationInterface {

    String getVersion();

    ERROR_ID connectViaIp(boolean p1, String p2, int p3, List<RBASdkAttribute> p4);

    ERROR_ID startIpServer(String p1, int p2, List<RBASdkAttribute> p3, RbaOperation.TcpServerNotification p4);

    ERROR_ID startIpServerHostedMode(String p1, int p2, List<RBASdkAttribute> p3, RbaOperation.TcpServerNotification p4);

    ERROR_ID startIpServerNonListening(List<RBASdkAttribute> p1, RbaOperation.TcpServerNotification p2);

    void updateIpServerConnectionAttributes(List<RBASdkAttribute> p1);

    void stopIpServer();

    byte[] duplicateAndCloseClientSocket(String p1, long p2);

    boolean closeClientSocket(String p1);

    boolean injectClientSocket(byte[] p1);

    void setConfigurationItem(String p1, Integer p2);

    ERROR_ID connectViaIpServer();

    ERROR_ID connectViaSerial(String p1);

    ERROR_ID disconnect();

    RBA_API.ConnectionStatus getConnectionStatus();

    String getStringParam(PARAMETER_ID p1);

    /**
     * Tag data is written into the supplied stream, and the int result is the only status
     * returned.
     */
    int getTagParam(MESSAGE_ID p1, ByteArrayOutputStream p2);

    int resetTagParam(MESSAGE_ID p1, int p2);

    ERROR_ID initialize(RbaOperation.LogNotification p1, RbaOperation.ConnectionNotification p2, RbaOperation.MessageNotification p3, PlatformInformation p4);

    ERROR_ID shutdown();

    ERROR_ID connect(Comm_Settings p1);

    ERROR_ID processMessageWithParameters(MESSAGE_ID p1, List<ParamData> p2, List<TagParamData> p3);

    ERROR_ID sendCustomMessage(String p1, boolean p2);

    void setDefaultLogLevel(RBA_API.LOG_LEVEL level);

    boolean setDeviceToUse(String p1);

    /**
     * restoreTimeouts is the matching call to return to the earlier values.
     */
    ERROR_ID setTimeouts(int p1, int p2, int p3);

    ERROR_ID restoreTimeouts();

    ERROR_ID setProcessMessageSyncMode();

    ERROR_ID downloadFile(String p1, String p2, boolean p3, boolean p4, boolean p5);

    ERROR_ID downloadFile(String p1, String p2, String p3, boolean p4, boolean p5, boolean p6);

    ERROR_ID createNewFileOnDevice(String p1, String p2, boolean p3, boolean p4);

    ERROR_ID activateFile(String p1);

    /**
     * The file contents are written into the supplied stream, and the ERROR_ID reports success or
     * failure.
     */
    ERROR_ID retrieveFileFromCardReader(String p1, ByteArrayOutputStream p2);
}
