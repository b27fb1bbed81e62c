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
 * Exposes one simulated card reader named "SimulatedCardReader" over USB. The settings, reboot,
 * configuration and lifecycle hooks do nothing.
 */
class SimulatedCardReaderProvider extends DeviceProviderDefaultImpl<ECLCardReaderInterface> implements DeviceProvider<ECLCardReaderInterface> {
    
    private final ECLDispatcher dispatcher;

    /**
     * Constructor
     * @param dispatcher - ECLDispatcher
     */
    public SimulatedCardReaderProvider(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The constructor the device plugin loader calls.
     */
    public SimulatedCardReaderProvider(ECLDispatcher dispatcher, Context context, boolean isAndroid) {
        this(dispatcher);
    }

    /**
     * Sets persistent settings
     */
    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {}

    /**
     * Sets the card reader daily reboot notification listener.
     */
    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {}

    /**
     * Sets the initialized terminal configuration
     */
    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {}

    /**
     * Search for card reader
     * @param listener - device provider searching listener
     * @param connectionType - connection type
     * @param connectionCriteria - connection criteria
     * @param forceToDisconnect - true to disconnect other devices found in the connection type
     * @param timeoutInSeconds - timeout (in seconds)
     */
    @Override
    public void findDevice(DeviceProviderSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionType, ECLConnectionCriteria connectionCriteria, boolean forceToDisconnect, int timeoutInSeconds) {
        // Results are posted to the dispatcher, so the listener is never called before findDevice
        // returns. Done is always reported, found or not. Timeout and forceToDisconnect are
        // ignored.
        dispatcher.postRunnable(() -> {
            // A reader is found only for a wired search with USB enabled. A wireless-only search,
            // or USB disabled, just reports done.
            if (connectionType.contains(ECLDeviceConnectionType.WIRED) && connectionCriteria.getEnabledConnectionTypes().contains(ECLConnectionType.USB)) {
                listener.deviceProviderSearchFound(this, "SimulatedCardReader", ECLConnectionType.USB, ECLDeviceType.CARD_READER);
            }
            listener.deviceProviderSearchDone(this);
        });
    }

    /**
     * Search for pairable card reader
     * @param listener - device provider searching listener
     * @param timeoutInSeconds - timeout (in seconds)
     */
    @Override
    public void findPairableDevice(DeviceProviderSearchingListener listener, int timeoutInSeconds) {
        // There is no pairable simulated reader, so the search ends at once, still through the
        // dispatcher.
        dispatcher.postRunnable(() -> listener.deviceProviderSearchDone(this));
    }

    @Override
    public void stopFindingDevice() {}

    /**
     * Creates default card reader interface
     *
     * @return null, there is no default simulated card reader
     */
    public ECLCardReaderInterface createDefaultCardReader() {
        return null;
    }

    /**
     * Creates a card reader interface with the connection type and name
     *
     * @param name device name
     * @param connectionType connection types
     * @return the simulated card reader, or null if name or connection type don't match
     */
    public ECLCardReaderInterface createCardReader(String name, EnumSet<ECLConnectionType> connectionType) {
        // The name match ignores case. With USB present, a null name throws NullPointerException.
        if (connectionType.contains(ECLConnectionType.USB) && name.equalsIgnoreCase("SimulatedCardReader")) {
            // Each call builds a new CardReader around a new simulated reader; nothing is cached
            // or shared.
            return new CardReader(dispatcher, new SimulatedCardReader(dispatcher));
        }
        return null;
    }

    /**
     * Lets the provider know that the application is moving to background
     */
    @Override
    public void applicationMovingToBackground() {}

    /**
     * Lets the provider know that the application is moving to foreground
     */
    @Override
    public void applicationMovingToForeground() {}

    /**
     * Get the version information about the components used in this device provider.
     *
     * @return a list of versions of the different components
     */
    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        return Collections.singletonList(new ECLVersionInfo("Simulated Card Reader", "1.0"));
    }

    @Override
    public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
        return null;
    }

    @Override
    public ECLCardReaderInterface provide(String name, @SuppressWarnings("rawtypes") EnumSet offer) {
        // The raw EnumSet goes unchecked to createCardReader, where only USB membership matters.
        return createCardReader(name, offer);
    }

    @Override
    public ECLCardReaderInterface getDefaultDevice() {
        // Always null, because no default simulated reader exists.
        return createDefaultCardReader();
    }
}
