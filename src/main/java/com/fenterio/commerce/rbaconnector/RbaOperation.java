/*
 * Exposes the native RBA SDK to Java as static methods. Each public wrapper turns enum arguments
 * such as MESSAGE_ID or PARAMETER_ID into ints, calls a private native method whose name ends in
 * an underscore, and maps the int result back to ERROR_ID or another enum through RbaIdUtil.
 * initialize loads the native libraries that these native methods need, checks that the native
 * version matches RBA_SDK_EXPECTED_VERSION, registers a JVM shutdown hook and hands the callback
 * objects to native code. The nested default callback classes print each event to standard output,
 * and the nested interfaces define what a caller implements to receive log, connection, message
 * and TCP server events.
 */
package com.fenterio.commerce.rbaconnector;

import com.fenterio.commerce.PlatformInformation;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;
import com.alnolix.rba_sdk.RbaIdUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Primitive JNI Wrappers.
 * These methods transport simple primitive data types and POJO across Java/JNI.
 */
public class RbaOperation {
	
	/**
	 * validateRbaSdkVersion compares this value with the first space-separated token of
	 * getVersion(). Any token other than this value or "Simulator" makes initialize fail.
	 */
	public static final String RBA_SDK_EXPECTED_VERSION = "5.31.9";
	
    /**
     * Fallback logger that prints every message with a "Java: " prefix. logRawData first decodes
     * the bytes as UTF-8.
     */
    public static class LogNotificationDefault implements LogNotification{
        public void logRawData( byte[] msg ) {
            try {
                // The charset-name String constructor declares a checked exception, so a catch is
                // required. A null msg also lands in the catch, so a fixed message is logged in
                // place of the data.
                String s = new String( msg, "UTF-8" );
                log( s );
            } catch( Exception e ) {
                log( "[INGENICO-TRACE] LOGGING:: failed to convert bytes to string" );
            }
        }
    	public void log(String msg) {
    		System.out.println("Java: " + msg);
    	}
    }
    /**
     * Uses the runtime class name, so a subclass that overrides only some methods still prints its
     * own name for the events it inherits.
     */
    public static class ConnectionNotificationDefault implements ConnectionNotification{
    	public void connected() {
    		System.out.println("Java " + getClass().getName() + ".connected()" );
    	}
    	public void disconnected() {
    		System.out.println("Java " + getClass().getName() + ".disconnected()" );
    	}
        public void disconnectedWithoutInstanceId() {
            System.out.println("Java " + getClass().getName() + ".disconnectedWithoutInstanceId()" );
        }
        public void deviceFound(String serialNumber, int connectionType ) {
            System.out.println("Java " + getClass().getName() + ".deviceFound(" + serialNumber + ", " + connectionType + ")" );
        }
        public void deviceConnectionFailed() {
            System.out.println("Java " + getClass().getName() + ".deviceConnectionFailed()" );
        }
    }
    public static class MessageNotificationDefault implements MessageNotification{
        public void message( MESSAGE_ID messageType ) {
            System.out.println("Java " + getClass().getName() + ".message(" + messageType + ")" );
        }
    }
    public static class TcpNotificationDefault implements TcpServerNotification{
        public void deviceConnected(String deviceName, String deviceSerialNumber, boolean encrypted, String merchantIpAddress) {
            System.out.println("Java " + getClass().getName() + ".deviceConnected(" +
					deviceName + ", " + deviceSerialNumber + ", isEncrypted=" +
					encrypted + ", deviceIpAddress=" + merchantIpAddress + ")" );
        }
    }
    public static interface LogNotification{
       public void logRawData( byte[] logData);
       public void log( String message);
    }
    public static interface ConnectionNotification{
        public void connected();
        public void disconnected();
        public void disconnectedWithoutInstanceId();
        public void deviceFound(String serialNumber, int connectionType);
        public void deviceConnectionFailed();
    }
    public static interface MessageNotification{
        public void message( MESSAGE_ID messageType );
    }
    public static interface TcpServerNotification{
        public void deviceConnected(String deviceName, String deviceSerialNumber, boolean encrypted, String merchantIpAddress);
    }

    /**
     * This object is given to native code in place of the caller's MessageNotification. message
     * receives a plain int, converts it to MESSAGE_ID through RbaIdUtil and forwards it. If the
     * wrapped callback is null, each delivery throws NullPointerException.
     */
    private static class MessageNotificationWrapper {
        private MessageNotification callback;
        public MessageNotificationWrapper( MessageNotification callback ) { this.callback = callback; }
        public void message( int messageTypeAsInt ) {
            callback.message( RbaIdUtil.MessageId.fromInteger( messageTypeAsInt ) );
        }
    }

	/**
	 * Connect via IP, with support for TCPS (TCP with SSL).
	 */
	public static ERROR_ID connectViaIp( boolean secure, String deviceIpAddress, int portNumber, List<RBASdkAttribute> commSettingsEx ) {
		// The native result is an int status that RbaIdUtil maps to ERROR_ID. The other ERROR_ID
		// wrappers below follow the same pattern.
		return RbaIdUtil.ErrorId.fromInteger(connectViaIp_(secure, deviceIpAddress, portNumber, commSettingsEx));
	}

    /**
     * Start listening for incoming device connection(s).
     */
    public static ERROR_ID startIpServer( String ipAddresses, int portNumber, List<RBASdkAttribute> commSettingsEx, TcpServerNotification tcpServerNotification ) {
        // Each RBASdkAttribute in commSettingsEx already holds its attribute ID as an int,
        // converted in its constructor. The notification object is passed to native code
        // unchanged.
        return RbaIdUtil.ErrorId.fromInteger( startIpServer_( ipAddresses, portNumber, commSettingsEx, tcpServerNotification ) );
    }

	/**
	 * Start listening for incoming connection(s) from a device
	 * running RBA in Hosted Mode.
	 */
	public static ERROR_ID startIpServerHostedMode(String toIpAddress, int toPort, List<RBASdkAttribute> commSettingsEx, TcpServerNotification tcpServerNotification) {
		return RbaIdUtil.ErrorId.fromInteger(startIpServerHostedMode_(toIpAddress, toPort, commSettingsEx, tcpServerNotification));
	}

    /**
     * Start IP server in non-listening mode.
     */
	public static ERROR_ID startIpServerNonListening(List<RBASdkAttribute> commSettingsEx, TcpServerNotification tcpServerNotification) {
		return RbaIdUtil.ErrorId.fromInteger(startIpServerNonListening_(commSettingsEx, tcpServerNotification));
	}

    /**
     * Update the IP server connection settings.
     */
	public static void updateIpServerConnectionAttributes(List<RBASdkAttribute> commSettingsEx) {
		// The native method returns void, so no status reaches the caller.
		updateIpServerConnectionAttributes_(commSettingsEx);
	}

    /**
     * Stop listening for incoming device TCP connections.
     */
	public static void stopIpServer() {
		// As with the update call above, no status is returned.
		stopIpServer_();
	}

	/**
	 * System-specific method for duplicating the client connection socket so the process can exit while leaving the socket in an opened state
	 * @param deviceSerialId device serial number
	 * @param otherProcessId id of the process receiving the socket
	 * @return Byte array representing system-specific client socket data
	 */
	public static byte[] duplicateAndCloseClientSocket(String deviceSerialId, long otherProcessId) {
		return duplicateAndCloseClientSocket_(deviceSerialId, otherProcessId);
	}

	public static boolean closeClientSocket(String deviceSerialId) {
		return closeClientSocket_(deviceSerialId);
	}

	public static boolean injectClientSocket(byte[] sharedClientSocketData) {
		return injectClientSocket_(sharedClientSocketData);
	}

	public static void setConfigurationItem(String itemId, Integer value) {
		// The Integer is auto-unboxed to int for the native call, so a null value throws
		// NullPointerException before native code runs.
		setConfigurationItem_(itemId, value);
	}

	/**
	 * Connects to the device via the IP server.
	 */
	public static ERROR_ID connectViaIpServer() {
		return RbaIdUtil.ErrorId.fromInteger(connectViaIpServer_());
	}
	
	/**
	 * Connects to the device via a serial port.
	 */
	public static ERROR_ID connectViaSerial(String comPortName) {
		return RbaIdUtil.ErrorId.fromInteger(connectViaSerial_(comPortName));
	}
	
	/**
	 * Disconnects from device.
	 */
	public static ERROR_ID disconnect() {
		return RbaIdUtil.ErrorId.fromInteger( disconnect_());
	}

	/**
	 * Retrieves current connection status.
	 */
	public static RBA_API.ConnectionStatus getConnectionStatus() {
		// The native int is mapped to RBA_API.ConnectionStatus rather than ERROR_ID.
		return RbaIdUtil.ConnectionStatus.fromInteger( getConnectionStatus_() );
	}
	
	public static String getStringParam( PARAMETER_ID parameterId ) {
		// Only the int form of the parameter ID crosses JNI, and the returned String comes back
		// from native code unchanged.
		return getStringParam_( RbaIdUtil.ParameterId.toInteger( parameterId ) );
	}
	
	public static int getTagParam(MESSAGE_ID messageType, ByteArrayOutputStream outTagStream) {
		// Native code writes the tag bytes into the caller's stream. The int result is returned
		// raw and is not mapped to ERROR_ID, unlike most wrappers here.
		return getTagParam_( RbaIdUtil.MessageId.toInteger( messageType ), outTagStream );
	}
	
	public static int resetTagParam(MESSAGE_ID messageType, int tag) {
		// Like getTagParam, this returns the raw native int.
		return resetTagParam_( RbaIdUtil.MessageId.toInteger( messageType ), tag );
	}

    /**
     * Converts UnsatisfiedLinkError into false, so one missing library does not stop the loads
     * that follow. A null logNotification keeps the failure silent.
     */
    private static boolean loadNativeDynamicLibrary( String libname, LogNotification logNotification ) {
        try {
            System.loadLibrary( libname );
            return true;
        } catch( UnsatisfiedLinkError e ) {
            if( logNotification != null ) {
                logNotification.log( "Failed to load " + libname + " native library: " + e );
            }
            return false;
        }
    }

    private static void loadNativeDynamicLibraries( LogNotification logNotification, PlatformInformation platformInformation ) {
    	// A null platformInformation is treated as not Android, so c++_shared is loaded only when
    	// the platform is reported as ANDROID.
    	if( platformInformation != null && platformInformation.getPlatform() == PlatformInformation.Platform.ANDROID ) {
        	loadNativeDynamicLibrary("c++_shared", logNotification);
    	}

        // load csdkutility first, then RBA_SDK before rbaconnector
        loadNativeDynamicLibrary("csdkutility", logNotification);
        // if rbaconnector loads on its own, RBA_SDK does not need to be loaded separately
        if( !loadNativeDynamicLibrary( "rbaconnector", null ) ) {
            loadNativeDynamicLibrary("RBA_SDK", logNotification);
            loadNativeDynamicLibrary("rbaconnector", logNotification);
        }
    }

    /**
     * Non-null once a hook has been added, so repeated initialize calls add at most one hook. When
     * the JVM exits, the hook runs shutdown().
     */
    private static Thread shutdownHook;
    private static void registerShutdownHookIfNeeded() {
        if (shutdownHook == null) {
            shutdownHook = new Thread() {
                public void run() {
                    RbaOperation.shutdown();
                }
            };
            java.lang.Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }
    
    private static boolean validateRbaSdkVersion( LogNotification logNotification ) {
    	boolean result = true;
        // Only the text before the first space is compared. For example, "5.31.9 x" yields
        // "5.31.9" and passes, while an empty version string yields "" and fails.
        String rbaSdkActualVersion = getVersion().split(" ")[0];
        if (!rbaSdkActualVersion.equals(RBA_SDK_EXPECTED_VERSION) && !rbaSdkActualVersion.equals("Simulator")) {
            if( logNotification != null ) {
                logNotification.log( "ERROR rba-connector-java - Version inconsistency: RBA_SDK.jar version is "
                		+ RBA_SDK_EXPECTED_VERSION
                		+ ", RBA_SDK native library's version is " + rbaSdkActualVersion );
            }
            // The mismatch is logged only when a logger was supplied, but false is returned either
            // way.
            result = false;
        }
        return result;
    }
    
	/**
	 * Primitive initialization.
	 */
	public static ERROR_ID initialize(LogNotification logNotification, ConnectionNotification connectionNotification, MessageNotification messageNotification, PlatformInformation platformInformation) {
		loadNativeDynamicLibraries( logNotification, platformInformation );
		// This check must run after the libraries are loaded because it calls the native
		// getVersion. On a mismatch, RESULT_ERROR_NOT_AVAILABLE is returned before any hook is
		// registered or initialize_ runs.
		if( !validateRbaSdkVersion( logNotification ) ) {
			return ERROR_ID.RESULT_ERROR_NOT_AVAILABLE;
		}
        // The hook is registered before initialize_ runs, so it stays registered even if
        // initialize_ returns an error. Each call builds a new MessageNotificationWrapper around
        // the supplied callback.
        registerShutdownHookIfNeeded();
        // convert MessageNotification to MessageNotificationWrapper
        // for use in the JNI bridge layer
		return RbaIdUtil.ErrorId.fromInteger(initialize_(logNotification, connectionNotification, new MessageNotificationWrapper( messageNotification )));	
	}

    /**
     * The shutdown hook also calls this method, so it runs again at JVM exit even after a caller
     * has already called it.
     */
    public static ERROR_ID shutdown() {
		return RbaIdUtil.ErrorId.fromInteger(shutdown_());
    }
	
	public static ERROR_ID connect(Comm_Settings commSettings ) {
		return RbaIdUtil.ErrorId.fromInteger(connect_( commSettings ));
	}

	
	/**
	 * Generic way how to trigger any operation.
	 */
	public static ERROR_ID processMessageWithParameters(MESSAGE_ID messageType, List<ParamData> inputParameters, List<TagParamData> inputTagParameters) {
        // The lists are passed to native code as they are. Their ParamData and TagParamData
        // elements already hold int IDs, so only the message type needs converting here.
        int messageTypeAsInt = RbaIdUtil.MessageId.toInteger(messageType);
        return RbaIdUtil.ErrorId.fromInteger(processMessageWithParameters_(messageTypeAsInt, inputParameters, inputTagParameters));
	}

    public static ERROR_ID sendCustomMessage( String message, boolean hasAckBeenSent ) {
		return RbaIdUtil.ErrorId.fromInteger(sendCustomMessage_( message, hasAckBeenSent ));
    }

    /**
     * Set new default console logging level.
     */
    public static void setDefaultLogLevel( RBA_API.LOG_LEVEL loggingLevel ) {
        // The LOG_LEVEL enum is converted to its int form, and nothing is returned.
        setDefaultLogLevel_(RbaIdUtil.LogLevel.toInteger(loggingLevel));
    }

    /**
     * Set device with serial number so that {@link #connectViaIpServer()} will connect to the device.
     */
    public static boolean setDeviceToUse( String deviceSerialNumber ) {
		// The native boolean is returned as is, with no ERROR_ID mapping.
		return setDeviceToUse_( deviceSerialNumber );
    }

    /**
     * You can re-set the RBA SDK's timeouts by calling this method.
     */
    public static ERROR_ID setTimeouts( int connectTimeoutInSeconds, int readTimeoutInSeconds, int sendTimeoutInSeconds ) {
		return RbaIdUtil.ErrorId.fromInteger(setTimeouts_( connectTimeoutInSeconds, readTimeoutInSeconds, sendTimeoutInSeconds ));
    }
    
    /*
     * This reverts the RBA library's timeout values to its initial/startup values.
     */
    public static ERROR_ID restoreTimeouts() {
		return RbaIdUtil.ErrorId.fromInteger(restoreTimeouts_());
    }

    public static ERROR_ID setProcessMessageSyncMode() {
		return RbaIdUtil.ErrorId.fromInteger(setProcessMessageSyncMode_());
    }

    public static ERROR_ID downloadFile( String sourceFileName, String destFileName, boolean jarMode, boolean fastReconnect, boolean dataIsUpp ) {
		// Calls the same native method as the overload below, with encodingFormat fixed to "8".
		return RbaIdUtil.ErrorId.fromInteger(downloadFileWithEncodingFormat_( sourceFileName, destFileName, "8", jarMode, fastReconnect, dataIsUpp ));
    }

    public static ERROR_ID downloadFile( String sourceFileName, String destFileName, String encodingFormat, boolean jarMode, boolean fastReconnect, boolean dataIsUpp ) {
		return RbaIdUtil.ErrorId.fromInteger(downloadFileWithEncodingFormat_( sourceFileName, destFileName, encodingFormat, jarMode, fastReconnect, dataIsUpp ));
    }

    public static ERROR_ID createNewFileOnDevice( String encodedFileContents, String destFileName, boolean jarMode, boolean rebootDevice ) {
		return RbaIdUtil.ErrorId.fromInteger(createNewFileOnDevice_( encodedFileContents, destFileName, jarMode, rebootDevice ));
    }

    public static ERROR_ID activateFile( String destFileName ) {
		return RbaIdUtil.ErrorId.fromInteger(activateFile_( destFileName ));
    }

	public static ERROR_ID retrieveFileFromCardReader( String aidName, ByteArrayOutputStream outTagStream ) {
		// Native code writes the retrieved data into outTagStream, and the int result is mapped to
		// ERROR_ID.
		return RbaIdUtil.ErrorId.fromInteger(retrieveFileFromCardReader_( aidName, outTagStream ));
	}

	// JNI native API below
	private native static int connect_(Comm_Settings commSettings );
	/**
	 * Enum values cross JNI only as ints. Objects passed across are Comm_Settings, lists of
	 * RBASdkAttribute, ParamData or TagParamData, callback objects, strings and byte arrays.
	 */
	private native static int connectViaIp_(boolean secure, String deviceIPAddress, int portnumber, List<RBASdkAttribute> commSettingsEx );
    private native static int startIpServer_(String toIpAddresses, int toPort, List<RBASdkAttribute> commSettingsEx, TcpServerNotification tcpServerNotification);
    private native static int startIpServerHostedMode_(String toIpAddresses, int hostedModeToPort, List<RBASdkAttribute> commSettingsEx, TcpServerNotification tcpServerNotification);
	private native static int startIpServerNonListening_( List<RBASdkAttribute> commSettingsEx, TcpServerNotification tcpServerNotification );
    private native static void updateIpServerConnectionAttributes_( List<RBASdkAttribute> commSettingsEx );
    private native static void stopIpServer_();
    private native static byte[] duplicateAndCloseClientSocket_(String deviceSerialId, long otherProcessId);
    private native static boolean closeClientSocket_(String deviceSerialId);
    private native static boolean injectClientSocket_(byte[] sharedClientSocketData);
    /**
     * Takes a primitive int, which is why the wrapper unboxes its Integer argument.
     */
    private native static void setConfigurationItem_(String itemId, int value);
	private native static int connectViaIpServer_();
	private native static int connectViaSerial_(String comPortName);
	private native static int disconnect_();
	private native static int getConnectionStatus_();
	private native static String getStringParam_(int parameterId);
	private native static int getTagParam_(int messageType, ByteArrayOutputStream outTagStream);
	private native static int retrieveFileFromCardReader_( String aidName, ByteArrayOutputStream outTagStream );
	private native static int resetTagParam_(int messageType, int tag);
	private native static int shutdown_();	
	/**
	 * Takes the wrapper rather than MessageNotification, so native code can deliver message types
	 * as ints.
	 */
	private native static int initialize_(LogNotification logger, ConnectionNotification connectionNotification, MessageNotificationWrapper messageNotification);
	private native static int processMessageWithParameters_(int messageType, List<ParamData> inputData, List<TagParamData> inputTagDataList);
    private native static int sendCustomMessage_(String customMessage, boolean ackAlreadySent);
    private native static void setDefaultLogLevel_(int loggingLevel);
	private native static boolean setDeviceToUse_(String deviceSerialNumber);
	private native static int setTimeouts_(int connectTimeoutInSeconds, int readTimeoutInSeconds, int sendTimeoutInSeconds);
	private native static int restoreTimeouts_();
	private native static int setProcessMessageSyncMode_();
	private native static int downloadFile_( String sourceFileName, String destFileName, boolean jarMode, boolean fastReconnect, boolean dataIsUpp );
    private native static int downloadFileWithEncodingFormat_(String sourceFileName, String destFileName, String encodingFormat, boolean jarMode, boolean fastReconnect, boolean dataIsUpp );
    private native static int createNewFileOnDevice_( String encodedFileContents, String destFileName, boolean jarMode, boolean rebootDevice );
    private native static int activateFile_( String destFileName );
	/**
	 * Public and unwrapped. validateRbaSdkVersion reads its first space-separated token.
	 */
	public native static String getVersion();
	public native static void saveCurrentTimeouts();
}
