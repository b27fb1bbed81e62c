package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Simulated provider of ECLCheckReaderInterface implementation
 */
public class SimulatedCheckReaderProvider extends DeviceProviderDefaultImpl<ECLCheckReaderInterface> implements DeviceProvider<ECLCheckReaderInterface> {

    /**
     * Dispatcher on which every search callback is posted.
     */
    private final ECLDispatcher dispatcher;

    /**
     * CheckReaderProvider constructor.
     *
     * @param dispatcher Dispatcher used to post search results
     */
    public SimulatedCheckReaderProvider(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The constructor the device plugin loader calls.
     */
    public SimulatedCheckReaderProvider(ECLDispatcher dispatcher, Context context, boolean isAndroid) {
        this(dispatcher);
    }

    /**
     * Reports a simulated USB check reader if wired connections and USB are enabled, then finishes the search.
     *
     * @param listener           Listener for results about the device search
     * @param connection         Connection type to return
     * @param connectionCriteria Connection criteria to use
     * @param forceToDisconnect  Set to true to disconnect other devices found
     * @param timeoutInSeconds   Search timeout in seconds
     */
    @Override
    public void findDevice(DeviceProviderSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, ECLConnectionCriteria connectionCriteria, boolean forceToDisconnect, int timeoutInSeconds) {
        // This provider is passed to the listener as the source of both callbacks.
        // Callbacks run later on the dispatcher, never before findDevice returns. Done always
        // follows, found or not. Timeout and forceToDisconnect are unused.
        dispatcher.postRunnable(() -> {
            // A reader is reported only for a wired search with USB among the enabled types.
            // Otherwise the search ends with no device.
            if (connection.contains(ECLDeviceConnectionType.WIRED) && connectionCriteria.getEnabledConnectionTypes().contains(ECLConnectionType.USB)) {
                listener.deviceProviderSearchFound(this, "SimulatedCheckReader", ECLConnectionType.USB, ECLDeviceType.CHECK_READER);
            }
            listener.deviceProviderSearchDone(this);
        });
    }

    /**
     * Reports that the search is done without a pairable device.
     *
     * @param listener         Listener for results about the pairing event
     * @param timeoutInSeconds Timeout in seconds
     */
    @Override
    public void findPairableDevice(DeviceProviderSearchingListener listener, int timeoutInSeconds) {
        // Ends at once with no pairable device, but still posted rather than called inline.
        dispatcher.postRunnable(() -> listener.deviceProviderSearchDone(this));
    }

    /**
     * Stop any previous 'findDevice' calls to the provider from finishing.
     */
    @Override
    public void stopFindingDevice() {
        //nothing to do
    }

    /**
     * No default check reader is provided.
     *
     * @return null
     */
    @Override
    public ECLCheckReaderInterface getDefaultDevice() {
        return null;
    }

    /**
     * No check reader interface is provided for any name or connection type.
     *
     * @param name       The device name
     * @param connection The connection type
     * @return null
     */
    @Override
    public ECLCheckReaderInterface provide(String name, EnumSet<ECLConnectionType> connection) {
        return null;
    }

    /**
     * Lets the provider know that the application is moving to background
     */
    @Override
    public void applicationMovingToBackground() {
        //nothing to do
    }

    /**
     * Lets the provider know that the application is moving to foreground
     */
    @Override
    public void applicationMovingToForeground() {
        //nothing to do
    }

    /**
     * Get the version information about the components used in this device provider.
     *
     * @return a list of versions of the different components
     */
    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        // The singleton list cannot be changed. Callers that try to add entries get
        // UnsupportedOperationException.
        return Collections.singletonList(new ECLVersionInfo("Simulated Check Reader", "1.0"));
    }

    /**
     * Sets the initialized terminal configuration
     */
    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
        //nothing to do
    }

    /**
     * Sets persistent properties
     */
    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
        //nothing to do
    }

    /**
     * Sets the card reader daily reboot notification listener.
     */
    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {
        //nothing to do
    }

    @Override
    public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
        return null;
    }
}
