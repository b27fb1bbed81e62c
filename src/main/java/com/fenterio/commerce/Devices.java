package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Handle generic devices
* Manage the interface with device providers
*/
class Devices<DeviceType extends ECLDeviceInterface> implements DeviceProviderSearchingListener<DeviceProvider<DeviceType>>, ECLDevicesInterface<DeviceType> {
    private static final Logger classLogger = LoggerFactory.getLogger(Devices.class);
    protected static final CommerceLogger logger = CommerceLogger.getLogger(classLogger, Devices.class.getName());
    private final ECLDispatcher callbackQueue;
    private final ECLDispatcher devicesQueue;
    private DeviceType selectedDevice;
    private HashSet<DeviceProvider<DeviceType>> providers;
    /**
     * Guarded by this. Non-null exactly while a search is active, and it doubles as the
     * in-progress flag.
     */
    private ECLFindDevicesListener findDevicesListener;
    private List<ECLFindDevicesSearchResult> searchResults;
    /**
     * Providers of the current search that have not yet reported done. The search completes when
     * this becomes empty.
     */
    private HashSet<DeviceProvider<DeviceType>> providersSearching = new HashSet<DeviceProvider<DeviceType>>();
    private EnumSet<ECLDeviceConnectionType> searchConnections;
    private SelectedDeviceTracker selectedDeviceListener;
    private Runnable searchTimeoutTask;
    /**
     * Incremented when each search starts and when a search is stopped, so every search gets a new
     * value.
     */
    private int searchId = 0;
    private boolean productionMode;
    private ECLCardReaderSerialNumberListener serialNumberListener;
    private ECLConnectionCriteria connectionCriteria;
    private ECLConnectionCriteria lastConnectionCriteria;
    private List<ECLDeviceStatusListener> statusListeners;

    /**
    * create an empty list of devices and store the callback queue for use
    * @param callbackQueue a queue to use to dispatch callbacks to the front end
    */
    public Devices(ECLDispatcher callbackQueue, ECLDispatcher devicesQueue) {
        // callbackQueue carries callbacks to the front end. devicesQueue runs the search timeout
        // task.
        this.callbackQueue = callbackQueue;
        this.devicesQueue = devicesQueue;
        this.providers = new HashSet<>();
        this.statusListeners = new ArrayList<>();
        setUpSelectedDeviceListener();
    }

    private void setUpSelectedDeviceListener() {
        this.selectedDeviceListener = new SelectedDeviceTracker() {
            Devices devices = Devices.this;
    
            @Override
            public void deviceCleared() {
                if (devices != null) {
                    devices.setSelectedDevice(null);
                }
            }
      
            @Override
            public void deviceSelected(ECLDeviceInterface device) {
                if (devices != null) {
                    devices.setSelectedDevice(device);
                }
            }
        };
        // At construction serialNumberListener is still null. setCardReaderSerialNumberListener
        // passes the real listener to the tracker later.
        selectedDeviceListener.setSerialNumberListener(serialNumberListener);
    }

    void setProductionMode(boolean isProduction) {
        productionMode = isProduction;
    }
  
    private boolean isProductionMode() {
        return this.productionMode;
    }
  

    /** 
    * add a provider that conforms to the DeviceProvider abstract class
    * @param provider a class instance that conforms to DeviceProvider
    */
    public void addProvider(DeviceProvider<DeviceType> provider) {
        // A HashSet, so adding an equal provider again keeps just one entry.
        providers.add(provider);
    }

    /** 
    * return the list of providers that this class is managing
    * @return list of providers
    */
    Set<DeviceProvider<DeviceType>> getProviders() {
        return providers;
    }

    /** 
    * check whether a device is currently selected
    * @return true if a device is selected
    */
    public boolean hasDevice() {
        return selectedDevice != null;
    }

    /**
    * Check to see if the connection criteria (ie, wireless, audio, and usb) has changed
    *
    * @return true if last and current criteria are the same
    */
    public boolean isSameConnectionCriteria() {
        // lastConnectionCriteria stays null until selectDevice has returned a device at least
        // once.
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        return config.isSameCriteria(lastConnectionCriteria);
    }

    /** 
    * check to see if we found a device to use (and the provider supports a default); 
    * if not, set up with the default device as setDeviceToUse does
    */
    public void establishDefaultDevice() {
        DeviceType device = getSelectedDevice();
    
        // Only when nothing is selected. The first provider with a non-null default wins, in
        // HashSet order.
        if (device == null) {
            //check providers to see if one has a device
            for (DeviceProvider<DeviceType> provider : providers) {
      	        device = provider.getDefaultDevice();
      	        if (device != null) {
        	        setSelectedDevice(device);
        	        break;
      	        }
            }
        }    
    }
  
    /** 
    * get the device to use for credit card transactions
    * @return device to use
    */
    @Override
    public DeviceType getSelectedDevice() {
        return (this.selectedDevice);
    }

    /** 
    * set the device to use for credit card transactions
    * @param newDevice new device to use
    */
    protected void setSelectedDevice(DeviceType newDevice) {
        // Passing the same reference again does nothing. Without this check the current device
        // would be released and its status listeners removed and added again.
        if (newDevice == selectedDevice) {
            return;
        }
    
        //notify the selected device that we're done with it
        if (selectedDevice != null) {
            // The old device is told it is being released before the tracker and the field switch
            // to the new device.
            selectedDevice.deviceWillBeReleased();
            // Status listeners move with the selection. They are detached from the old device here
            // and attached to the new one below.
            for (ECLDeviceStatusListener statusListener : statusListeners) {
                this.selectedDevice.removeStatusListener(statusListener);
            }
        }

        // The tracker hears about the change before selectedDevice is assigned.
        selectedDeviceListener.onSelectedDeviceChanged(newDevice);
        selectedDevice = newDevice;
        // instanceof is false for null, so clearing the selection skips this block. The language
        // reset runs on its own thread, so setSelectedDevice does not wait for it.
        if (selectedDevice instanceof CardReader) {
            final CardReader cardReader = (CardReader) selectedDevice;
            new Thread(() -> {
                cardReader.resetLanguage();
            }).start();
      
            ((CardReader) selectedDevice).setProduction(isProductionMode());
        }
        if (selectedDevice != null) {
            //add status listeners to new device
            for (ECLDeviceStatusListener statusListener : statusListeners) {
      	        this.selectedDevice.addStatusListener(statusListener);
            }
        } else {
            logger.trace("setSelectedDevice to null");
        }
    }

    /** 
    * set the device to use by name
    * @param newDeviceName name of the new device to use
    * @param connection connection type to allow or search for
    * @return the selected device
    */
    @Override
    public DeviceType setDeviceToUse(String newDeviceName, EnumSet<ECLDeviceConnectionType> connection) {
        // Maps the public connection kinds onto transport types. {WIRELESS} becomes {BT}, and
        // {WIRELESS, WIRED} becomes {BT, USB, IP, AUDIO}. An empty set stays empty. connection
        // must not be null.
        EnumSet<ECLConnectionType> connTypes = EnumSet.noneOf(ECLConnectionType.class);
        if (connection.contains(ECLDeviceConnectionType.WIRELESS)) 
            connTypes.add(ECLConnectionType.BT);
        if (connection.contains(ECLDeviceConnectionType.WIRED)) 
            connTypes.addAll(EnumSet.of(ECLConnectionType.USB, ECLConnectionType.IP, ECLConnectionType.AUDIO));
        return selectDevice(newDeviceName, connTypes);
    }

    /** 
    * set up the device we'll use for future communication
    * @param newDeviceName name of the device to use
    * @param connTypes connection types to allow or search for
    * @return the card device to use
    */
    @Override
    public DeviceType selectDevice(String newDeviceName, EnumSet<ECLConnectionType> connTypes) {
        // A null or empty name clears the current selection and returns null.
        if ((newDeviceName == null) || newDeviceName.isEmpty()) {
            logger.warn("newDeviceName parameter was empty, setting selected device to null");
            setSelectedDevice(null);
            return null;
        }
        logger.trace("setDeviceToUse: {}", newDeviceName);
        DeviceType deviceInterface;
        // The same name, as judged by isNameEqual, returns the current instance without asking any
        // provider. The last criteria are still recorded.
        if (selectedDevice != null && selectedDevice.isNameEqual(newDeviceName)) {
            logger.warn("same device found, returning cached instance");
            // connectionCriteria holds what the last findDevices or TCP server start read from the
            // configuration. isSameConnectionCriteria compares against this value.
            lastConnectionCriteria = connectionCriteria;
            return selectedDevice;
        }
        // The first provider that returns a device wins. HashSet iteration order is unspecified,
        // so if several providers can supply the same name, which one is used is not fixed.
        for (DeviceProvider<DeviceType> provider : providers) {
            deviceInterface = provider.provide(newDeviceName, connTypes);
            if (deviceInterface != null) {
                logger.info("provider found, setting selected device to: {}", newDeviceName);
                setSelectedDevice(deviceInterface);
                lastConnectionCriteria = connectionCriteria;
                return deviceInterface;
            }
        }
        // An unknown name also clears the previous selection; it does not keep the old device.
        logger.warn("no suitable provider found for device, setting selected device to null");
        setSelectedDevice(null);
        return null;
    }


    /** 
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param connection connection types to allow or search for
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, int timeoutInSeconds) {
        return findDevicesWithDisconnectOption(listener, connection, false, timeoutInSeconds);
    }

    /** 
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param connection connection types to allow or search for
    * @param enabledProviderTypes list of enable provider types to scan
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, EnumSet<ECLDeviceProviderType> enabledProviderTypes, int timeoutInSeconds) {
        return findDevicesWithDisconnectOption(listener, connection, enabledProviderTypes, false, timeoutInSeconds);
    }

    /** 
    * find all pairable card readers
    * @param listener callback interface for invoking die front end
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findPairableDevices(ECLDevicesSearchingListener listener, int timeoutInSeconds) {
        // The connection set is null here. With onlyPairable set, providers are asked through
        // findPairableDevice, which takes no connection set.
        return findDevices(listener, null, false, timeoutInSeconds, true/*only pairable devices*/);
    }

    /** 
    * find all pairable card readers
    * @param listener callback interface for invoking die front end
    * @param enabledProviderTypes list of enable provider types to scan
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findPairableDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceProviderType> enabledProviderTypes, int timeoutInSeconds) {
        return findDevices(listener, null, null, enabledProviderTypes, false, timeoutInSeconds, true/*only pairable devices*/);
    }

    /**
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param connection connection types to allow or search for
    * @param forceToDisconnect when set to true, if other process is connected to card reader, terminate the other process and return to this process
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, boolean forceToDisconnect, int timeoutInSeconds) {
        return findDevices(listener, connection, forceToDisconnect, timeoutInSeconds, false);
    }

    /**
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param connection connection types to allow or search for
    * @param forceToDisconnect when set to true, if other process is connected to card reader, terminate the other process and return to this process
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, EnumSet<ECLDeviceProviderType> enabledProviderTypes, boolean forceToDisconnect, int timeoutInSeconds) {
        return findDevices(listener, null, connection, enabledProviderTypes, forceToDisconnect, timeoutInSeconds, false);
    }

    /** 
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param forceToDisconnect when set to true, if other process is connected to card reader, terminate the other process and return to this process
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findDevices(ECLFindDevicesListener listener, boolean forceToDisconnect, int timeoutInSeconds) {
        return findDevices(listener, forceToDisconnect, timeoutInSeconds, false);
    }
 
    /**
    * find all pairable card readers
    * @param listener callback interface for invoking die front end
    * @param timeoutInSeconds number of seconds to find the device
    * @return an error if necessary; null for no error
    */
    public ECCError findPairableDevices(ECLFindDevicesListener listener, int timeoutInSeconds) {
        return findDevices(listener, false, timeoutInSeconds, true);
    }

    /*
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param forceToDisconnect when set to true, if other process is connected to card reader, terminate the other process and return to this process
    * @param timeoutInSeconds number of seconds to find the device
    * @param onlyPairable whether or not only pairable devices should be searched for
    * @return an error if necessary; null for no error
    */
    public ECCError findDevices(ECLFindDevicesListener listener, boolean forceToDisconnect, int timeoutInSeconds, boolean onlyPairable) {
        //use all connection types
        EnumSet<ECLDeviceConnectionType> connectionTypes = ECLDeviceConnectionType.enumSetForAll();
        // Every connection type is searched. The enabled provider types come from the current
        // configuration.
        EnumSet<ECLDeviceProviderType> enabledProviderTypes = ECLConnectionConfiguration.getInstance().getConnectionCriteria().getEnabledDeviceProviderTypes();

        return findDevices(null, listener, connectionTypes, enabledProviderTypes, forceToDisconnect, timeoutInSeconds, onlyPairable);
    }

    /** 
    * find all available card readers
    * @param listener callback interface for invoking die front end
    * @param connection connection types to allow or search for
    * @param forceToDisconnect when set to true, if other process is connected to card reader, terminate the other process and return to this process
    * @param timeoutInSeconds number of seconds to find the device
    * @param onlyPairable whether or not only pairable devices should be searched for
    * @return an error if necessary; null for no error
    */
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connection, boolean forceToDisconnect, int timeoutInSeconds, boolean onlyPairable) {
        EnumSet<ECLDeviceProviderType> enabledProviderTypes = ECLConnectionConfiguration.getInstance().getConnectionCriteria().getEnabledDeviceProviderTypes();
        return findDevices(listener, null, connection, enabledProviderTypes, forceToDisconnect, timeoutInSeconds, onlyPairable);
    }

    /**
    * find all available card readers
    * @param deprecatedListener callback interface for the older device search listener
    * @param listener callback interface for invoking the front end
    * @param connection connection types to allow or search for
    * @param forceToDisconnect when set to true, if other process is connected to card reader, terminate the other process and return to this process
    * @param timeoutInSeconds number of seconds to find the device
    * @param onlyPairable whether or not only pairable devices should be searched for
    * @return an error if necessary; null for no error
    */
    public ECCError findDevices(ECLDevicesSearchingListener deprecatedListener, ECLFindDevicesListener listener, EnumSet<ECLDeviceConnectionType> connection, EnumSet<ECLDeviceProviderType> enabledProviderTypes, boolean forceToDisconnect, int timeoutInSeconds, boolean onlyPairable) {
        logger.info("findDevices");

        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        connectionCriteria = config.getConnectionCriteria();
        // TCP server listeners on every provider are stopped before the search unless the current
        // criteria enable IP server mode.
        if (!isIpServerModeEnabled(connectionCriteria)) {
            stopListeningForIncomingDeviceConnections();
        }
    
        //wrap the listeners so callbacks are dispatched on the callback queue
        FindDevicesListenerDispatcher listenerDispatcher = new FindDevicesListenerDispatcher(deprecatedListener, listener, callbackQueue);

        // These exits run before the in-progress check, so with no providers or a timeout of zero
        // or less they report an empty result and return no error, even while another search is
        // active.
        if (providers.isEmpty() || (timeoutInSeconds <= 0)) {
            listenerDispatcher.devicesSearchDone(new ArrayList<ECLFindDevicesSearchResult>());
            return null;
        }

        synchronized (this) {
            if (findDevicesListener != null) {
                logger.info("findDevices: search in progress. ending");
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderSearchInProgress);
            }

            // Leftovers from an earlier search are discarded before the new set is built.
            providersSearching.clear();
            // A null set means every provider searches. Otherwise a provider joins if any one of
            // its types is enabled, and a provider with null types never joins.
            if (enabledProviderTypes != null) {
                for (DeviceProvider<DeviceType> provider: providers) {
                    if (provider.getDeviceProviderTypes() != null) {
                        for (ECLDeviceProviderType providerType : provider.getDeviceProviderTypes()) {
                            if (enabledProviderTypes.contains(providerType)) {
                                providersSearching.add(provider);
                                break;
                            }
                        }
                    }
                }

                // No provider matched the enabled types. findDevicesListener is still null here,
                // so no search is recorded as running.
                if (providersSearching.isEmpty()) {
                    logger.info("findDevices: no supported providers enabled. ending");
                    listenerDispatcher.devicesSearchDone(new ArrayList<ECLFindDevicesSearchResult>());
                    return null;
                }
            } else {
                providersSearching.addAll(providers);
            }
            // Increment before the filters are built so every filter of this search carries the
            // new id, distinct from any earlier search or stop.
            searchId++;
            searchResults = new ArrayList<ECLFindDevicesSearchResult>();
            searchConnections = connection;
            // A non-null findDevicesListener marks a search as in progress. It is cleared only
            // when the last provider reports done or stopFindingDevices runs.
            findDevicesListener = listenerDispatcher;

            logger.info("findDevices: calling each provider to find device with {} connections, timeout = {} seconds, onlyPairable = {}", connection, timeoutInSeconds, (onlyPairable? "true" : "false"));

            // Iterate over a snapshot. A provider may report done from inside findDevice on this
            // same thread, and the monitor is re-entrant, so deviceProviderSearchDone can remove
            // entries from providersSearching during this loop.
            HashSet<DeviceProvider<DeviceType>> copyOfProvidersSearching = new HashSet<>(providersSearching);
            for (DeviceProvider<DeviceType> provider: copyOfProvidersSearching) {
                //call the provider to find a card reader; 
                //it will respond but stay in process; if it finds multiple devices it will call multiple times
                //when it's done finding it will call back to signal done
                logger.info("findDevices: calling findDevice for {} ({})", provider.getClass().getSimpleName(), provider.getDeviceProviderTypes());
                // Each provider gets its own filter built with the current searchId.
                // stopFindingDevices increments searchId, which lets a filter built for an earlier
                // search tell that its search is over.
                DeviceProviderSearchingListener<DeviceProvider<DeviceType>> deviceProviderSearchingListener = new DeviceProviderSearchingListenerFilter<>(searchId, this, this);
                if (onlyPairable) {
                    provider.findPairableDevice(deviceProviderSearchingListener, timeoutInSeconds);
                } else {
                    provider.findDevice(deviceProviderSearchingListener, connection, connectionCriteria, forceToDisconnect, timeoutInSeconds);
                }
            }

            //stop providers that are still searching once the timeout expires
            if (findDevicesListener == listenerDispatcher) {
                scheduleSearchTimeout(timeoutInSeconds);
            }
        }
        return null;
    }

    private void scheduleSearchTimeout(int timeoutInSeconds) {
        // When the timeout fires, each provider still searching is stopped and then marked done,
        // as if it had reported done itself. The last one triggers devicesSearchDone with whatever
        // results were gathered so far.
        this.searchTimeoutTask = () -> {
            // This runs on devicesQueue, not on the caller's thread, so it takes the same monitor
            // as findDevices and the provider callbacks.
            synchronized (Devices.this) {
                if (!providersSearching.isEmpty()) {
                    logger.info("Devices: findDevices timeout, canceling search");
            
                    // Snapshot again, because deviceProviderSearchDone removes each provider from
                    // providersSearching while this loop runs.
                    HashSet<DeviceProvider<DeviceType>> copyOfProvidersSearching = new HashSet<>(providersSearching);
                    for (DeviceProvider<DeviceType> provider : copyOfProvidersSearching) {
                        provider.stopFindingDevice();
            
                        deviceProviderSearchDone(provider);
                    }
                }
            }
        };
      
        // The queue takes milliseconds, so a 30 second timeout is posted with a 30000 ms delay.
        devicesQueue.postRunnableDelayed(this.searchTimeoutTask, timeoutInSeconds * 1000);    
    }
    
    /** 
    * stop the search for devices
    */
    public void stopFindingDevices() {
        logger.info("stopFindingDevices");

        synchronized (this) {
            //increment the search ID so our device providers that don't know to stop won't call back
            searchId++;

            //cancel the timeout that may not have run yet
            cancelSearchTimeout();

            //call all providers to stop
            for (DeviceProvider<DeviceType> provider : providersSearching) {
                provider.stopFindingDevice();
            }

            //cleanup (tho the providers will call us as they'd normally do, if they call us after we've set this to null they'll be ignored)
            providersSearching.clear();
            findDevicesListener = null;
        }
    }    

    boolean isSearchInProgress() {
        synchronized (this) {
            // A search counts as in progress exactly while findDevicesListener is non-null.
            return (findDevicesListener != null);
        }
    }

    int getSearchId() {
        synchronized (this) {
            return searchId;
        }
    }

    private void cancelSearchTimeout() {
        // Clearing the field makes a second cancel a no-op. This matters because the timeout task
        // itself reaches this method through deviceProviderSearchDone.
        if (this.searchTimeoutTask != null) {
            devicesQueue.cancelRunnable(this.searchTimeoutTask);
            this.searchTimeoutTask = null;
        }
    }

    @Override
    public Context getApplicationContext() {
        // Valid only while a search is in progress; at any other time findDevicesListener is null.
        return findDevicesListener.getApplicationContext();
    }

    /**
    * notification that a device provider has started to search for devices for a given set of connections
    * @param connectionTypes the connections the provider is searching
    */
    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
        // Provider notifications that arrive when no search is active are dropped.
        if (findDevicesListener != null) {
            findDevicesListener.uponSearchingDevices(connectionTypes);
        }
    }

    
    /**
    * called back from device provider when a device has been found
    * @param cardReaderProvider provider calling us back
    * @param name the device name
    * @param connection the device connection type
    * @param deviceType the device type
    */
    @Override
    public void deviceProviderSearchFound(DeviceProvider<DeviceType> cardReaderProvider, String name, ECLConnectionType connection, ECLDeviceType deviceType) {
        logger.info("deviceProviderSearchFound: {} found device {} with connection {} and type {}", cardReaderProvider.getClass().getSimpleName(), name, connection, deviceType);
        
        synchronized (this) {
            // Reports from providers that are no longer searching are dropped, for example after a
            // timeout or stopFindingDevices has removed them.
            if (providersSearching.contains(cardReaderProvider)) {
      	        //see if we've seen this one before
      	        ECLFindDevicesSearchResult previousResultWithSameName = null;
                
                // Names match without regard to case, so one device reported over several
                // connections becomes a single result that accumulates each connection type and
                // device type.
                for (ECLFindDevicesSearchResult result : searchResults) {
                    if (result.getName().equalsIgnoreCase(name)) {
                        previousResultWithSameName = result;
                    }
      	        }
      	        
      	        if (previousResultWithSameName == null) {
        	        //add to list of found devices
                    previousResultWithSameName = new ECLFindDevicesSearchResult(name);
                    previousResultWithSameName.addConnectionType(connection);
                    previousResultWithSameName.addDeviceType(deviceType);

                    logger.info("deviceProviderSearchFound: added device {} with connection {} and type {} to list", name, connection, deviceType);
                    searchResults.add(previousResultWithSameName);

                } else {
                    logger.info("deviceProviderSearchFound: added connection {} and type {} to device {} already in list", connection, deviceType, name);
                    
                    previousResultWithSameName.addConnectionType(connection);
                    previousResultWithSameName.addDeviceType(deviceType);
                }

      	        //call the front end to let them know we found one
                findDevicesListener.devicesSearchFound(name, connection);               
      	    } else {
        	    logger.info("deviceProviderSearchFound: {} was not in list of providers searching", cardReaderProvider.getClass().getSimpleName());
      	    }
        }
    }

    /**
    * called back from device provider when its search has finished
    * @param cardReaderProvider provider calling us back
    */
    @Override
    public void deviceProviderSearchDone(DeviceProvider<DeviceType> cardReaderProvider) {
        logger.info("deviceProviderSearchDone: {} is done searching", cardReaderProvider.getClass().getSimpleName());
        synchronized (this) {
            logger.info("deviceProviderSearchDone: {} is done searching for {} connection", cardReaderProvider.getClass().getSimpleName(), searchConnections);
            
            // A second done report from the same provider is ignored, so devicesSearchDone fires
            // only once per search.
            if (providersSearching.contains(cardReaderProvider)) {
                //this provider is now done wih its search
                providersSearching.remove(cardReaderProvider);

      	        if (providersSearching.isEmpty()) {
                    logger.info("deviceProviderSearchDone: all providers done searching for {} connection", searchConnections);

                    //stop any timeout that hasn't been fired yet
                    cancelSearchTimeout();

                    //pull off so re-entrance will initiate if necessary
                    ECLFindDevicesListener originalSearchingListener = findDevicesListener;
                    // Cleared before the listener is invoked, so a findDevices call made from
                    // inside devicesSearchDone is not rejected as a search in progress.
                    findDevicesListener = null;

                    //all the providers are now done with their search
                    originalSearchingListener.devicesSearchDone(searchResults);
      	        } else {
          	        logger.info("deviceProviderSearchDone: other providers still searching");
      	        }

            } else {
                logger.info("deviceProviderSearchDone: {} was not in list of providers searching", cardReaderProvider.getClass().getSimpleName());
            }
        }
    }

    private boolean isIpServerModeEnabled(ECLConnectionCriteria connectionCriteria) {
        boolean ipServerModeEnabled;
        ECLInetAddress inetAddress = connectionCriteria.getInetAddress();
        // Server mode requires all four conditions: IP is among the enabled connection types, an
        // address is present, its serverMode flag is set, and it is valid.
        ipServerModeEnabled = connectionCriteria.getEnabledConnectionTypes().contains(ECLConnectionType.IP) && (null != inetAddress) && inetAddress.serverMode && inetAddress.isValid();
        return ipServerModeEnabled;
    }

    private void startTcpServerListener(boolean isHostedMode, boolean isControlProcess, ECLDeviceConnectionServerListener listener) {
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        ECLConnectionCriteria connectionCriteria = config.getConnectionCriteria();
        if (isIpServerModeEnabled(connectionCriteria)) {
            // The criteria are stored so a later selectDevice records them as the last criteria.
            this.connectionCriteria = connectionCriteria; 
            List<DeviceProvider<DeviceType>> copyOfProviders = new ArrayList<>(providers);
            for (DeviceProvider<DeviceType> provider : copyOfProviders) {
                if (provider.getDeviceProviderTypes() != null) {
           	        // retainAll runs on a copy so the configuration's own set is not changed. The
           	        // result is the intersection of the enabled types and this provider's types. A
           	        // provider is started only if that intersection is not empty.
           	        EnumSet<ECLDeviceProviderType> enabledProviderTypes = EnumSet.copyOf(connectionCriteria.getEnabledDeviceProviderTypes());
                    enabledProviderTypes.retainAll(provider.getDeviceProviderTypes());
                    if (!enabledProviderTypes.isEmpty()) {
      	                // Hosted mode has two roles. The control process starts the server
      	                // listener, and the transaction process starts the listener for injected
      	                // connections.
      	                if (isHostedMode) {
                            if (isControlProcess) {
       	                        provider.startTcpServerDeviceListenerFromHostedModeControlProcess(listener);
                            } else {
                                provider.startTcpServerDeviceListenerFromHostedModeTransactionProcess(listener);
                            }
      	                } else {
                            provider.startTcpServerDeviceListener(listener);
                        }
                    }
                }
      	    }
        } else {
            // When server mode is off, no provider is started and the failure is reported at once
            // on the caller's thread.
            listener.serverStartDidFail(null, new ECLCommerceError(ECLCommerceError.Codes.ECLConnectionCriteriaInvalid));
      	}
    }

    public void startListeningForIncomingDeviceConnections(ECLDeviceConnectionServerListener listener) {
        startTcpServerListener(false, false, listener);
    }

    public void startListeningForIncomingDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener listener) {
        startTcpServerListener(true, true, listener);
    }

    public void startListeningForInjectedDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener listener) {
        startTcpServerListener(true, false, listener);
    }

    public void stopListeningForIncomingDeviceConnections() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.stopTcpServerDeviceListener();
        } 
    }

    public byte[] duplicateAndCloseClientSocket(ECLDeviceProviderType providerType, String deviceSerialNumber, long otherProcessPid) {
        for (DeviceProvider<DeviceType> provider : providers) {
            logger.debug("Looking for provider: providerType=" + providerType + "provider.getDeviceProviderTypes(): " + provider.getDeviceProviderTypes());
            // Only the first provider whose types include providerType is used. If none match, the
            // result is null.
            if (provider.getDeviceProviderTypes() != null && provider.getDeviceProviderTypes().contains(providerType)) {
                logger.debug("Found provider for provider.duplicateAndCloseClientSocket()");
                return provider.duplicateAndCloseClientSocket(deviceSerialNumber, otherProcessPid); 
            }
        }

        return null;
    }

    public boolean closeClientSocket(ECLDeviceProviderType providerType, String deviceSerialNumber) {
        for (DeviceProvider<DeviceType> provider : providers) {
            logger.debug("Looking for provider: providerType=" + providerType + "provider.getDeviceProviderTypes(): " + provider.getDeviceProviderTypes());
            // Only the first matching provider is used. If none match, the result is false.
            if (provider.getDeviceProviderTypes() != null && provider.getDeviceProviderTypes().contains(providerType)) {
                logger.debug("Found provider for provider.closeClientSocket()");
                return provider.closeClientSocket(deviceSerialNumber);
            }
        }

        return false;
    }

    public boolean injectSharedClientSocket(ECLDeviceProviderType providerType, byte[] sharedSocketData) {
        for (DeviceProvider<DeviceType> provider : providers) {
            logger.debug("Looking for provider: providerType=" + providerType + "provider.getDeviceProviderTypes(): " + provider.getDeviceProviderTypes());
            // Only the first matching provider is used. If none match, the result is false.
            if (provider.getDeviceProviderTypes() != null && provider.getDeviceProviderTypes().contains(providerType)) {
                logger.debug("Found provider for provider.injectSharedClientSocket()");
                return provider.injectSharedClientSocket(sharedSocketData); 
            }
        }

        return false;
    }

    /**
     * Sent to every provider, not only the one that owns the selected device.
     */
    public void setDeviceSerialNumber(String deviceSerialNumber) {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.setDeviceSerialNumber(deviceSerialNumber);
        }
    }

    public void setConfigurationItem(String name, Integer value) {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.setConfigurationItem(name, value); 
        }
    }

    public void applicationMovingToBackground() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.applicationMovingToBackground();
        }
    }

    public void applicationMovingToForeground() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.applicationMovingToForeground();
        }
    }

    public void applicationWillTerminate() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.applicationWillTerminate();
        }
    }

    public void addStatusListener(ECLDeviceStatusListener listener) {
        // Duplicates are ignored. Only the list changes here: the currently selected device
        // receives this listener the next time setSelectedDevice switches to a different device.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(ECLDeviceStatusListener listener) {
        // The listener is taken off the list and detached from the current device.
        statusListeners.remove(listener);
        if (selectedDevice != null) {
            selectedDevice.removeStatusListener(listener);
        }
    }

    public void setCardReaderSerialNumberListener(ECLCardReaderSerialNumberListener listener) {
        this.serialNumberListener = listener;
        // Forwarded at once so the tracker uses the new listener for later selection changes.
        selectedDeviceListener.setSerialNumberListener(serialNumberListener);
  }
}
