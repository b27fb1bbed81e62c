/*
 * Finds payment terminals over USB, Bluetooth and TCP/IP through one lazily built
 * IngenicoRbaWrapper, and hands out card readers for the names a search reported. findDevice runs
 * on a daemon thread, records each found name in foundNames and posts every result and the final
 * done callback through the dispatcher. provide accepts only a name in foundNames or already in
 * cardReaders, and only once the wrapper exists, so a search or another wrapper call must come
 * first. The terminal configuration and bridge maintenance system are stored and applied when
 * getWrapper builds the wrapper, or pushed straight to it if it already exists. The TCP server
 * settings kept by startServer are reused by later server-mode searches, and every reader shares
 * the wrapper and the one connection proxy.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaDeviceFindListener;
import com.fenterio.terminal.ingenico.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetServerConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbSerialConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds payment terminals through the RBA wrapper and provides them as RBACardReader. The wrapper
 * drives process-wide singletons, so one wrapper serves every reader of this provider; it is built
 * on first use, because building it initializes the device SDK.
 */
class RBACardReaderProvider extends DeviceProviderDefaultImpl<ECLCardReaderInterface> implements DeviceProvider<ECLCardReaderInterface> {

    private static final Logger logger = LoggerFactory.getLogger(RBACardReaderProvider.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, RBACardReaderProvider.class.getName());

    private final ECLDispatcher dispatcher;
    private final Context context;
    private final boolean isAndroid;
    /**
     * The single proxy the wrapper reports connection events to; provide passes the same instance
     * to every RBACardReader it builds, so the wrapper and all readers share it.
     */
    private final RBAProxyConnectionListener connectionListener = new RBAProxyConnectionListener();
    /**
     * Guarded by the instance lock, through the synchronized provide and providedNames. The shown
     * code never removes an entry, so a name keeps the same reader.
     */
    private final Map<String, CardReader> cardReaders = new HashMap<>();
    /**
     * Synchronized because the search thread and the wrapper's find callback write to it while
     * provide reads it on other threads. It is cleared at the start of each findDevice, so provide
     * rejects names from earlier searches unless a reader was already built for them.
     */
    private final List<String> foundNames = Collections.synchronizedList(new ArrayList<>());

    /**
     * Null until getWrapper succeeds; a failed build leaves it null, so the next getWrapper call
     * tries again.
     */
    private IngenicoRbaWrapper wrapper;
    private IngenicoTerminalConfiguration terminalConfiguration;
    private BmsInterface bridgeMaintenanceSystem;
    private ECLStoreAndForwardAccountInterface storeAndForward;
    /**
     * Set only when startInetServer succeeds and cleared by stopTcpServerDeviceListener;
     * connectivitySettingsFor prefers it for a server-mode address, so a search goes through the
     * running server rather than through new settings.
     */
    private InetServerConnectivitySettings serverSettings;
    /**
     * Volatile because stopFindingDevice sets it on the caller's thread while the search thread
     * reads it between connection types.
     */
    private volatile boolean searchStopped;

    public RBACardReaderProvider(ECLDispatcher dispatcher, Context context, boolean isAndroid) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.isAndroid = isAndroid;
    }

    /**
     * Builds the wrapper on first use. Null when the device SDK cannot be initialized.
     */
    private synchronized IngenicoRbaWrapper getWrapper() {
        // Lazy build under the lock, so concurrent callers such as a search thread and startServer
        // get a single wrapper.
        if (wrapper == null) {
            try {
                wrapper = new IngenicoRbaWrapper(ECLCommerce.commerceFactories.getConnections(), context, isAndroid,
                        terminalConfiguration, ECLCommerce.commerceFactories.getNetworkManager(), null);
            } catch (IngenicoRbaInitializationException | LinkageError e) {
                // LinkageError also covers SDK classes or native libraries that fail to load. Null
                // is returned and nothing is cached, so each caller treats the SDK as unavailable
                // for this call only.
                commerceLogger.error("RBA SDK could not be initialized: {}", e.toString());
                return null;
            }
            // Without a connection listener the wrapper's connect never reaches the reader.
            wrapper.setWrapperConnectionListener(connectionListener);
            // Without a context, for example off Android, the OS attributes are not set.
            if (context != null) {
                wrapper.setAttributesForOS(context.getAttributesForOS());
            }
            // A bridge maintenance system given before the wrapper existed is applied here.
            if (bridgeMaintenanceSystem != null) {
                wrapper.setWrapperBridgeMaintenanceSystem(bridgeMaintenanceSystem);
            }
        }
        return wrapper;
    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {}

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {}

    @Override
    public synchronized void setTerminalConfiguration(ECLTerminalConfiguration configuration) {
        // The same conversion RBACardReader applies to the server configuration of a transaction.
        terminalConfiguration = configuration == null ? null : new IngenicoTerminalConfiguration(
                configuration.getLanguage() != null ? configuration.getLanguage().getLanguageCode() : null,
                configuration.getLanguage() != null ? configuration.getLanguage().getLanguageCode() : null,
                configuration.getCountryCode(), configuration.getCurrencyCode(),
                configuration.getDebitNetworkPreferences(), configuration.getSurchargePreference(),
                configuration.getServiceFeePreference(), configuration.getTerminalCardholderInputMode(),
                configuration.getPinlessDebitPreference());
        // With no wrapper yet, the stored configuration reaches it through the constructor in
        // getWrapper; a null configuration clears the stored value.
        if (wrapper != null) {
            wrapper.setTerminalConfiguration(terminalConfiguration);
        }
    }

    @Override
    public synchronized void setBridgeMaintenanceSystem(BmsInterface bmsInterface) {
        bridgeMaintenanceSystem = bmsInterface;
        // A null interface is stored but not pushed, so an existing wrapper keeps the one it had.
        if (wrapper != null && bmsInterface != null) {
            wrapper.setWrapperBridgeMaintenanceSystem(bmsInterface);
        }
    }

    @Override
    public void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward) {
        // Read by provide only when a reader is first built, so readers that already exist keep
        // the earlier value.
        this.storeAndForward = storeAndForward;
    }

    /**
     * Each enabled connection type is searched in turn on a thread of its own, because a wrapper
     * search waits for the terminal. Results and the end of the search go through the dispatcher.
     */
    @Override
    public void findDevice(final DeviceProviderSearchingListener listener, final EnumSet<ECLDeviceConnectionType> connectionType, final ECLConnectionCriteria connectionCriteria, boolean forceToDisconnect, int timeoutInSeconds) {
        // Reset before the thread starts, so a stop from an earlier search does not end this one
        // at once.
        searchStopped = false;
        foundNames.clear();
        Thread search = new Thread(() -> {
            // The wrapper is built on the search thread, so SDK initialization does not block the
            // caller. If it fails, only the done callback is posted.
            IngenicoRbaWrapper rbaWrapper = getWrapper();
            if (rbaWrapper != null && rbaWrapper.isDeviceConnected() && rbaWrapper.getCurrentConnectivitySettings() != null) {
                // The connected terminal is not searched again: a connect on its link would wait
                // for a signal that does not come.
                ECLConnectionType type = rbaWrapper.getCurrentConnectivitySettings().getECLConnectionType();
                // Reports the names of readers already built, with the type of the current link.
                // If the terminal is connected but no reader exists yet, nothing is found and only
                // done follows.
                for (String name : providedNames()) {
                    foundNames.add(name);
                    dispatcher.postRunnable(() -> listener.deviceProviderSearchFound(RBACardReaderProvider.this, name, type, ECLDeviceType.CARD_READER));
                }
            } else if (rbaWrapper != null) {
                // Connection types that have already produced a terminal during this search.
                EnumSet<ECLConnectionType> foundTypes = EnumSet.noneOf(ECLConnectionType.class);
                for (ConnectivitySettings settings : connectivitySettingsFor(connectionType, connectionCriteria)) {
                    if (searchStopped) {
                        break;
                    }
                    // One way of reaching the terminal per connection type is enough.
                    if (foundTypes.contains(settings.getECLConnectionType())) {
                        continue;
                    }
                    // If foundNames grew during this wrapper search, the type counts as found. For
                    // example, two settings of the same type: the first reports one terminal, the
                    // size goes from 0 to 1, and the second is skipped at the check above.
                    int foundBefore = foundNames.size();
                    // A new listener is set for each settings object, so the failure log names the
                    // connection method actually being tried.
                    rbaWrapper.setFindDevicesListener(new RbaDeviceFindListener() {
                        @Override
                        public void rbaDeviceFound(String address, ECLConnectionType type) {
                            foundNames.add(address);
                            dispatcher.postRunnable(() -> listener.deviceProviderSearchFound(RBACardReaderProvider.this, address, type, ECLDeviceType.CARD_READER));
                        }

                        @Override
                        public void rbaDeviceSearchFailed() {
                            commerceLogger.info("no terminal found with {}", settings.getConnectionMethod());
                        }
                    });
                    // The size check below runs after this returns, so only terminals reported
                    // before then mark their type as found.
                    rbaWrapper.findDevice(settings);
                    if (foundNames.size() > foundBefore) {
                        foundTypes.add(settings.getECLConnectionType());
                    }
                }
            }
            // Posted on every path, including a missing wrapper, a stop, or no settings, so the
            // caller always learns that the search ended.
            dispatcher.postRunnable(() -> listener.deviceProviderSearchDone(RBACardReaderProvider.this));
        }, "RBACardReaderSearch");
        // Daemon, so a search that is still waiting for a terminal does not keep the JVM alive.
        search.setDaemon(true);
        search.start();
    }

    /**
     * A copy taken under the instance lock, so the search thread can iterate it while provide adds
     * readers.
     */
    private synchronized List<String> providedNames() {
        return new ArrayList<>(cardReaders.keySet());
    }

    /**
     * The ways of reaching a terminal that the criteria allow: USB serial ports of the RBA device
     * groups, then USB found by the SDK; Bluetooth on Android; TCP/IP to the caller's address, or
     * through the listening server when the address is in server mode.
     */
    private List<ConnectivitySettings> connectivitySettingsFor(EnumSet<ECLDeviceConnectionType> connectionType, ECLConnectionCriteria criteria) {
        List<ConnectivitySettings> settings = new ArrayList<>();
        // With no criteria the list is empty, and findDevice then reports only done.
        if (criteria == null) {
            return settings;
        }
        EnumSet<ECLConnectionType> enabled = criteria.getEnabledConnectionTypes();
        // A transport needs both its type enabled in the criteria and its device class requested.
        // Serial settings go first, so a terminal found over serial makes the following settings
        // of the same type redundant.
        if (enabled.contains(ECLConnectionType.USB) && connectionType.contains(ECLDeviceConnectionType.WIRED)) {
            settings.add(new UsbSerialConnectivitySettings(false, null));
            settings.add(new UsbConnectivitySettings(true));
        }
        // Bluetooth is searched only on Android, where the context is passed to its settings.
        if (enabled.contains(ECLConnectionType.BT) && connectionType.contains(ECLDeviceConnectionType.WIRELESS) && isAndroid) {
            settings.add(new BluetoothConnectivitySettings(context));
        }
        ECLInetAddress inetAddress = criteria.getInetAddress();
        if (enabled.contains(ECLConnectionType.IP) && inetAddress != null && inetAddress.isValid()) {
            // A server-mode address uses the running server's settings if startServer succeeded;
            // otherwise new server settings are built from the criteria.
            if (inetAddress.serverMode) {
                settings.add(serverSettings != null ? serverSettings : new InetServerConnectivitySettings(inetAddress, criteria.getConnectionParameters()));
            } else {
                settings.add(new InetConnectivitySettings(inetAddress, criteria.getConnectionParameters()));
            }
        }
        return settings;
    }

    @Override
    public void findPairableDevice(DeviceProviderSearchingListener listener, int timeoutInSeconds) {
        // Pairable search is not supported: done is posted at once with no results.
        dispatcher.postRunnable(() -> listener.deviceProviderSearchDone(RBACardReaderProvider.this));
    }

    @Override
    public void stopFindingDevice() {
        // The flag is checked only between connection types; stopConnecting asks the wrapper to
        // end the attempt in progress so the loop reaches that check.
        searchStopped = true;
        if (wrapper != null) {
            wrapper.stopConnecting();
        }
    }

    @Override
    public void startTcpServerDeviceListener(ECLDeviceConnectionServerListener serverListener) {
        // Standalone listener: not hosted mode and not a control process.
        startServer(serverListener, false, false);
    }

    @Override
    public void startTcpServerDeviceListenerFromHostedModeControlProcess(ECLDeviceConnectionServerListener serverListener) {
        // Hosted mode, run by the control process.
        startServer(serverListener, true, true);
    }

    @Override
    public void startTcpServerDeviceListenerFromHostedModeTransactionProcess(ECLDeviceConnectionServerListener serverListener) {
        // Hosted mode, run by the transaction process.
        startServer(serverListener, true, false);
    }

    /**
     * Listens on the server-mode address of the caller's connection criteria. A terminal that
     * connects is reported to the listener and found by the next search.
     */
    private void startServer(ECLDeviceConnectionServerListener serverListener, boolean hostedMode, boolean controlProcess) {
        // The address comes from the global connection configuration, not from the criteria of a
        // search.
        ECLConnectionCriteria criteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        IngenicoRbaWrapper rbaWrapper = getWrapper();
        if (rbaWrapper == null) {
            // A missing SDK is reported as a card reader that is not connected.
            serverListener.serverStartDidFail(ECLDeviceProviderType.INGENICO_RBA_UPP, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected));
            return;
        }
        InetServerConnectivitySettings settings = new InetServerConnectivitySettings(criteria.getInetAddress(), criteria.getConnectionParameters(), serverListener);
        settings.setIsHostedMode(hostedMode);
        settings.setIsControlProcess(controlProcess);
        // Settings are kept only when the server starts, so a failed start leaves any earlier
        // server settings in place.
        if (rbaWrapper.startInetServer(settings)) {
            serverSettings = settings;
        } else {
            serverListener.serverStartDidFail(ECLDeviceProviderType.INGENICO_RBA_UPP, new ECLCommerceError(ECLCommerceError.Codes.ECLConnectionCriteriaInvalid));
        }
    }

    @Override
    public void stopTcpServerDeviceListener() {
        // The wrapper is told to stop only when this provider has a server recorded; stopping
        // clears the settings, so later server-mode searches build new ones.
        if (wrapper != null && serverSettings != null) {
            wrapper.stopInetServer();
            serverSettings = null;
        }
    }

    @Override
    public byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long otherProcessId) {
        IngenicoRbaWrapper rbaWrapper = getWrapper();
        // Null when the SDK cannot be initialized.
        return rbaWrapper == null ? null : rbaWrapper.duplicateAndCloseClientSocket(deviceSerialNumber, otherProcessId);
    }

    @Override
    public boolean closeClientSocket(String deviceSerialNumber) {
        IngenicoRbaWrapper rbaWrapper = getWrapper();
        // False when there is no wrapper, as well as when the wrapper reports failure.
        return rbaWrapper != null && rbaWrapper.closeClientSocket(deviceSerialNumber);
    }

    @Override
    public boolean injectSharedClientSocket(byte[] sharedSocketData) {
        IngenicoRbaWrapper rbaWrapper = getWrapper();
        return rbaWrapper != null && rbaWrapper.injectSharedClientSocket(sharedSocketData);
    }

    @Override
    public void setDeviceSerialNumber(String serialNumber) {
        IngenicoRbaWrapper rbaWrapper = getWrapper();
        if (rbaWrapper != null) {
            // The serial number is handed to the wrapper as the one it should expect; without a
            // wrapper the value is dropped.
            rbaWrapper.setExpectedCardReaderSerialNumber(serialNumber);
        }
    }

    @Override
    public void setConfigurationItem(String key, Integer value) {
        IngenicoRbaWrapper rbaWrapper = getWrapper();
        if (rbaWrapper != null) {
            rbaWrapper.setConfigurationItem(key, value);
        }
    }

    @Override
    public ECLCardReaderInterface getDefaultDevice() {
        // This provider offers no default reader; readers come only from provide.
        return null;
    }

    /**
     * Provides the reader for a terminal found by the last search. The same name always gets the
     * same reader, since every reader shares the one wrapper.
     */
    @Override
    public synchronized ECLCardReaderInterface provide(String name, EnumSet<ECLConnectionType> preferredConnections) {
        // Null unless the name was found by the latest search or already has a reader, a wrapper
        // exists, and at least one preferred connection type is supported by the RBA provider
        // type.
        if (name == null || wrapper == null || (!foundNames.contains(name) && !cardReaders.containsKey(name))
                || Collections.disjoint(preferredConnections, ECLDeviceProviderType.INGENICO_RBA_UPP.getSupportedConnectionTypes())) {
            return null;
        }
        // Built once per name; CardReader wraps the RBACardReader around the shared wrapper, the
        // current storeAndForward and the shared connection proxy.
        return cardReaders.computeIfAbsent(name, readerName ->
                new CardReader(dispatcher, new RBACardReader(dispatcher, wrapper, readerName, storeAndForward, connectionListener)));
    }

    @Override
    public void applicationMovingToBackground() {}

    @Override
    public void applicationMovingToForeground() {}

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        // The SDK is asked only once the wrapper has initialized it.
        return wrapper == null ? null : Collections.singletonList(new ECLVersionInfo("RBA SDK", IngenicoRbaWrapper.getRBAVersion()));
    }

    @Override
    public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
        // This provider handles only the RBA device provider type.
        return EnumSet.of(ECLDeviceProviderType.INGENICO_RBA_UPP);
    }
}
