/*
 * Manages the devices of one kind for an account. It finds devices through the findDevices
 * variants, and it selects one device and holds it as the selected device. It also accepts devices
 * that connect over IP and passes application lifecycle events and configuration values on.
 * DeviceType is generic, so the same contract covers each kind of ECLDeviceInterface. Status
 * listeners and the card reader serial number listener are kept here and reach the selected
 * device.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.EnumSet;

/**
 * The devices of one kind known to an account, and the one selected for use.
 */
public interface ECLDevicesInterface<DeviceType extends ECLDeviceInterface> {

    DeviceType getSelectedDevice();

    /**
     * Takes a set of ECLDeviceConnectionType, while selectDevice takes ECLConnectionType from the
     * datatype package. These are two distinct enums, so one set cannot be passed where the other
     * is expected.
     */
    DeviceType setDeviceToUse(String deviceName, EnumSet<ECLDeviceConnectionType> connection);

    DeviceType selectDevice(String deviceName, EnumSet<ECLConnectionType> connectionTypes);

    void addProvider(DeviceProvider<DeviceType> provider);

    boolean hasDevice();

    boolean isSameConnectionCriteria();

    void establishDefaultDevice();

    /**
     * @return null when the search started, otherwise why it did not
     */
    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, int timeoutInSeconds);

    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, EnumSet<ECLDeviceProviderType> enabledProviderTypes, int timeoutInSeconds);

    ECCError findPairableDevices(ECLDevicesSearchingListener listener, int timeoutInSeconds);

    ECCError findPairableDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceProviderType> enabledProviderTypes, int timeoutInSeconds);

    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, boolean forceToDisconnect, int timeoutInSeconds);

    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, EnumSet<ECLDeviceProviderType> enabledProviderTypes, boolean forceToDisconnect, int timeoutInSeconds);

    ECCError findDevices(ECLFindDevicesListener listener, boolean forceToDisconnect, int timeoutInSeconds);

    ECCError findPairableDevices(ECLFindDevicesListener listener, int timeoutInSeconds);

    ECCError findDevices(ECLFindDevicesListener listener, boolean forceToDisconnect, int timeoutInSeconds, boolean onlyPairable);

    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, boolean forceToDisconnect, int timeoutInSeconds, boolean onlyPairable);

    /**
     * Takes every option the other findDevices overloads take: connection kinds, provider types,
     * forced disconnect, timeout and pairable-only. It also takes both the older
     * ECLDevicesSearchingListener and ECLFindDevicesListener.
     */
    ECCError findDevices(ECLDevicesSearchingListener deprecatedListener, ECLFindDevicesListener listener, EnumSet<ECLDeviceConnectionType> connection, EnumSet<ECLDeviceProviderType> enabledProviderTypes, boolean forceToDisconnect, int timeoutInSeconds, boolean onlyPairable);

    void stopFindingDevices();

    /**
     * Events arrive on the ECLDeviceConnectionServerListener. Its deviceDidConnect reports the
     * provider type and serial number that the socket methods below use to name a device.
     */
    void startListeningForIncomingDeviceConnections(ECLDeviceConnectionServerListener listener);

    void startListeningForIncomingDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener listener);

    void startListeningForInjectedDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener listener);

    void stopListeningForIncomingDeviceConnections();

    /**
     * A device is named by provider type plus serial number, as in closeClientSocket. The pid
     * identifies the process that the duplicated socket is meant for.
     */
    byte[] duplicateAndCloseClientSocket(ECLDeviceProviderType providerType, String deviceSerialNumber, long otherProcessPid);

    boolean closeClientSocket(ECLDeviceProviderType providerType, String deviceSerialNumber);

    /**
     * Takes only the provider type and the socket bytes, with no serial number.
     */
    boolean injectSharedClientSocket(ECLDeviceProviderType providerType, byte[] sharedSocketData);

    /**
     * Sent to every provider, not only the one that owns the selected device.
     */
    void setDeviceSerialNumber(String deviceSerialNumber);

    void setConfigurationItem(String name, Integer value);

    void applicationMovingToBackground();

    void applicationMovingToForeground();

    void applicationWillTerminate();

    /**
     * The listener is attached to the selected device when the selection next changes.
     */
    void addStatusListener(ECLDeviceStatusListener listener);

    void removeStatusListener(ECLDeviceStatusListener listener);

    void setCardReaderSerialNumberListener(ECLCardReaderSerialNumberListener listener);
}
