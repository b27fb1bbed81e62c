/*
 * Serves as the base for each RBA connection type and gives subclasses one shared connect path.
 * When the class loads, a static block reads RBA device groups and Bluetooth vendor ids from two
 * properties files into static lists that every instance shares. connect refreshes subclass data,
 * builds Comm_Settings, and then calls connectWithSettings, which by default hands the settings to
 * the RbaOperationRouter singleton. Subclasses supply the connection type, the exhaustion check,
 * the short-update delay and the scanner callback, and other hooks default to no-op or fixed
 * answers.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.util.ResourcePropertiesReader;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.hardware.Connections;
import nornelin.hardware.DeviceGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object interface for defining the associated connectionBytes needed for
 * each Connection type supported.
 * 
 * Specific implementation will contain whatever specific connectionBytes are
 * needed and will be used to update the Ingenico Wrapper when it is needed.
 */
abstract public class ConnectivitySettings {

    private static final Logger logger = LoggerFactory.getLogger(ConnectivitySettings.class);
    protected static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,ConnectivitySettings.class.getName());
    /**
     * Used for both the send and the receive timeout, and visible to subclasses.
     */
    protected final static int defaultTimeoutSeconds = 5;
    private static final int connectTimeoutSeconds = 10;
    private static final int disconnectSignalTimeout = 30;
    /**
     * Returned by getDefaultReconnectDelay and used by the long-update delay when the device is
     * not a UPP device.
     */
    private static final int defaultReconnectDelay = 100;
    /**
     * Filled only in the static block; if the file cannot be read the IOException is logged and
     * the list stays empty.
     */
    protected static final List<DeviceGroup> rbaDeviceGroups = new ArrayList<DeviceGroup>();
    private static final String rbaPropertiesFileName = "rba.properties";
    /**
     * Holds the vendor ids as read, colons included; bluetoothDeviceGroups below holds their
     * parsed integer form.
     */
    protected static final List<String> bluetoothVendorIds = new ArrayList<String>();
    protected static final List<DeviceGroup> bluetoothDeviceGroups = new ArrayList<DeviceGroup>();
    private static final String bluetoothPropertiesFileName = "bluetooth.properties";
    private static final String vendorsKey = "vendors";

    private final boolean autoDetect;
    private final RbaConnectionMethod connectionMethod;

    static {
        // Each file has its own try block, so a failure reading rba.properties does not stop the
        // Bluetooth vendors from loading.
        try {
            List<DeviceGroup> vendorIds = ResourcePropertiesReader.getDeviceGroups(rbaPropertiesFileName);
            rbaDeviceGroups.addAll(vendorIds);
        } catch (IOException e1) {
            commerceLogger.error("Could not load " + rbaPropertiesFileName + "...");
        }

        try {
            List<String> vendorIds = ResourcePropertiesReader.getBluetoothVendorIds(bluetoothPropertiesFileName, vendorsKey);
            bluetoothVendorIds.addAll(vendorIds);

            for (String vendorId : vendorIds) {
                // Colons are stripped before the hex parse, so "00:1A:2B" becomes "001A2B" and the
                // device group gets 6699.
                String newVendorId = vendorId.replaceAll(":", "");
                DeviceGroup deviceGroup = new DeviceGroup(Integer.parseInt(newVendorId, 16));
                bluetoothDeviceGroups.add(deviceGroup);
            }
        } catch (IOException e1) {
            commerceLogger.error("Could not load " + bluetoothPropertiesFileName + "...");
        }
    }

    /**
     * Both values are final and cannot change after construction.
     */
    public ConnectivitySettings(boolean useAutoDetect, RbaConnectionMethod connectionMethod) {
        this.autoDetect = useAutoDetect;
        this.connectionMethod = connectionMethod;
    }

    public abstract boolean connectionExhausted();

    public abstract ECLConnectionType getECLConnectionType();

    public RbaConnectionMethod getConnectionMethod() {
        return this.connectionMethod;
    }

    public int getWaitDisconnectSignalTimeout() {
        return disconnectSignalTimeout;
    }

    public boolean useAutoDetect() {
        return this.autoDetect;
    }

    /**
     * Subclasses override these three defaults: not IP-based, not unsecured IP, and reconnectable.
     */
    public boolean isIPBased() {
        return false;
    }

    public boolean isUnsecuredIPBased() {
        return false;
    }

    public boolean isReconnectable() {
        return true;
    }

    /**
     * Does nothing here, so connection types without SSL leave the parameters untouched.
     */
    public void updateSslConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {

    }

    public void setCurrentEncryptionScheme(ECLEncryptionScheme encryptionScheme) {
    }

    /**
     * The order matters: refreshConnectionInformation must run first so that convertToCommSettings
     * sees current data. Only connectWithSettings is inside the try, so any exception there
     * becomes RESULT_ERROR_IO_COMMUNICATION, while an exception from the first two steps
     * propagates. initialConnection and theWrapper are passed through so an override can use them.
     */
    public ERROR_ID connect(boolean initialConnection, IngenicoRbaWrapper theWrapper, IngenicoConfigurationHelper ingenicoConfigurationHelper, CommerceLogger logger, String loggingPrefix) {
        refreshConnectionInformation();
        Comm_Settings commSetting = convertToCommSettings(ingenicoConfigurationHelper, logger);
        ERROR_ID connectErrorId;
        try {
            connectErrorId = connectWithSettings(initialConnection, theWrapper, commSetting);
        } catch (Exception e) {
            logger.error(loggingPrefix + "experienced exception when calling RBA_API.Connect(...) {}", e);
            connectErrorId = ERROR_ID.RESULT_ERROR_IO_COMMUNICATION;
        }

        return connectErrorId;
    }

    public abstract Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, CommerceLogger logger);

    /**
     * For a UPP device the apply-update timeout is integer-divided by 1000, so 120000 gives 120
     * and 999 gives 0; null device information gives the default of 100. updateUtil must be
     * non-null when the device is UPP.
     */
    public int getReconnectDelayForLongUpdate(IngenicoDeviceInformation deviceInformation, RBAUpdateUtil updateUtil) {
        if (deviceInformation != null && deviceInformation.isUppDevice()) {
            return updateUtil.getApplyUpdateTimeout() / 1000;
        }

        return getDefaultReconnectDelay();
    }

    protected int getDefaultReconnectDelay() {
        return defaultReconnectDelay;
    }

    public abstract int getReconnectDelayForShortUpdate();

    public boolean isIncludedInConnectionCriteria(ECLConnectionCriteria connectionCriteria) {
        return connectionCriteria.getEnabledConnectionTypes().contains(getECLConnectionType());
    }

    /**
     * Handler for properly dealing with disconnected status from RBA connection.
     */
    public void handleDisconnected() {
        /* do nothing */
    }

    public void handleDisconnectedWithoutInstanceId() {
        /* do nothing */
    }

    /**
     * Builds a timeout with connect set to 10, and send and receive each set to 5.
     */
    protected Comm_Timeout createCommTimeout() {
        Comm_Timeout timeout = new Comm_Timeout();
        timeout.connectTimeOut = connectTimeoutSeconds;
        timeout.sendTimeOut = defaultTimeoutSeconds;
        timeout.receiveTimeOut = defaultTimeoutSeconds;
        return timeout;
    }

    /**
     * Sends the same three values as createCommTimeout, 10, 5 and 5, directly to the router
     * singleton.
     */
    public void setConnectionTimeout() {
        createCommTimeout();
        RbaOperationRouter.INSTANCE.setTimeouts(connectTimeoutSeconds, defaultTimeoutSeconds, defaultTimeoutSeconds);
    }

    /**
     * When this method is called, the settings need to be updated with current
     * information in order to prepare for #connect call.
     */
    public abstract void refreshConnectionInformation();

    /**
     * Listener callback for the nornelin hardware scanner.
     * 
     * @param connections the connections found by the scanner
     */
    public abstract void retrieveConnectionInformation(Connections connections);

    /**
     * By default this ignores the flag and the wrapper and connects through the router singleton;
     * subclasses may override it.
     */
    protected ERROR_ID connectWithSettings(boolean initialConnection, IngenicoRbaWrapper theWrapper, Comm_Settings commSetting) {
        return RbaOperationRouter.INSTANCE.connect(commSetting);
    }

    /**
     * Creates and returns the RBAUpdateUtil helper object.
     * 
     * @return the RBA update helper, or null when there is no device information
     */
    public RBAUpdateUtil generateUpdateUtil(IngenicoDeviceInformation currentDeviceInformation, boolean isAndroid) {
        // Passes this connection type so the update helper knows the transport; callers must
        // handle the null return.
        if (currentDeviceInformation != null) {
            return new RBAUpdateUtil(currentDeviceInformation, this.getECLConnectionType(), isAndroid);
        }

        return null;
    }
}
