/*
 * Contract for a source of devices of one type. It searches for devices and reports them to a
 * DeviceProviderSearchingListener, runs a TCP server listener for incoming device connections, and
 * hands out device instances by serial number. It also receives configuration, persistent settings
 * and collaborators such as the maintenance service, the TMS update listener and the
 * store-and-forward account, along with application lifecycle events.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.EnumSet;
import java.util.List;

public interface DeviceProvider<DeviceType extends ECLDeviceInterface> {

    /**
     * The search is bounded by searchTimeoutSeconds and can be narrowed to paired devices and to
     * the given connection types and criteria.
     */
    void findDevice(DeviceProviderSearchingListener listener, EnumSet<ECLDeviceConnectionType> supportedConnectionTypes, ECLConnectionCriteria connectionCriteria, boolean searchOnlyForPairedDevices, int searchTimeoutSeconds);
    
    void findPairableDevice(DeviceProviderSearchingListener listener, int searchTimeoutSeconds);
    
    void stopFindingDevice();

    void startTcpServerDeviceListener(ECLDeviceConnectionServerListener serverListener);

    void startTcpServerDeviceListenerFromHostedModeControlProcess(ECLDeviceConnectionServerListener serverListener);

    void startTcpServerDeviceListenerFromHostedModeTransactionProcess(ECLDeviceConnectionServerListener serverListener);
    
    void stopTcpServerDeviceListener();

    /**
     * Returns a byte array, the same type that injectSharedClientSocket accepts.
     */
    byte[] duplicateAndCloseClientSocket(String aVpDeviceSerialNumber, long aVpHandle);

    boolean closeClientSocket(String aVpDeviceSerialNumber);

    boolean injectSharedClientSocket(byte[] aSharedClientSocketData);

    void setDeviceSerialNumber(String serialNumber);

    void setConfigurationItem(String key, Integer value);
    
    DeviceType getDefaultDevice();

    /**
     * Returns a device of the provider's generic type for the serial number, given the connection
     * types to prefer.
     */
    DeviceType provide(String serialNumber, EnumSet<ECLConnectionType> preferredConnections);

    void applicationMovingToBackground();

    void applicationMovingToForeground();

    void applicationWillTerminate();

    List<ECLVersionInfo> getVersionInfos();

    void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration);

    void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings);

    void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener);

    EnumSet<ECLDeviceProviderType> getDeviceProviderTypes();

    void setBridgeMaintenanceSystem(BmsInterface bridgeMaintenanceSystem);

    void setTmsUpdateListener(ECLTmsUpdateListener tmsUpdateListener);

    void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward);

}
