/*
 * Loads device plugins and payment-host plugins described in JSON classpath resources, creates
 * them by reflection and keeps the results as shared state that the getters return. loadPlugins
 * drives the flow. It filters the device definitions for one gateway type by platform into
 * per-kind lists, then turns those lists into provider instances held in insertion-ordered sets.
 * It then reads the host account creator definitions into a map keyed by gateway type and builds
 * the creator that matches. The host definition chosen there is what loadVersionInfo later reads,
 * so that method only yields a value after loadPlugins has found a host definition. The dispatcher
 * and context handed to provider constructors come from getDispatcher and getContext.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderConfigurationLoaderInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.ApiUsageType;
import com.fenterio.commerce.datatype.annotation.CsdkApiUsage;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.databind.ObjectMapper;

import nornelin.content.Activity;
import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;
import nornelin.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommerceFactoryDefaultImplementation implements CommerceFactory {
    private static final Logger logger = LoggerFactory.getLogger(CommerceFactoryDefaultImplementation.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CommerceFactoryDefaultImplementation.class.getName());

    /**
     * The leading slash makes Class.getResourceAsStream resolve this from the classpath root
     * rather than from this class's package; the configured file names behave the same way when
     * they start with one.
     */
    private static final String caBundlePath = "/cacert.pem";
    /**
     * Cached bundle bytes; this stays null until a read succeeds, so a failed load is retried on
     * the next call.
     */
    private byte caBundleContents[];

    private final String devicePluginConfigFileName;
    private final String hostAccountCreatorConfigFileName;
    private final List<DevicePluginDefinition> cardReaderDefinitions;
    private final List<DevicePluginDefinition> cardReaderPluginDefinitions;
    /**
     * Both card reader definition kinds feed this one set; LinkedHashSet keeps providers in load
     * order and drops any provider equal to one already held.
     */
    private final Set<DeviceProvider<ECLCardReaderInterface>> cardReaderProviders;
    private final List<DevicePluginDefinition> printerDefinitions;
    private final List<DevicePluginDefinition> checkReaderDefinitions;
    private final Set<DeviceProvider<ECLPrinterInterface>> printerProviders;
    private final Set<DeviceProvider<ECLCheckReaderInterface>> checkReaderProviders;
    private final boolean isAndroid;
    /**
     * Gateway types whose device plugins have already been loaded; add returning false is what
     * stops a second load of the same type.
     */
    private final Set<ECLPaymentGatewayType> devicePluginGatewayTypes = new HashSet<>();
    /**
     * Replaced on each parse of the host file that yields a plugin list; stays null if the file
     * never parses or never lists plugins.
     */
    private Map<ECLPaymentGatewayType, HostAccountCreatorPluginDefinition> hostAccountCreatorDefinitionsByGateway;
    /**
     * Keeps the definition from the last gateway type that had one; a later lookup that finds
     * nothing does not clear it.
     */
    private HostAccountCreatorPluginDefinition selectedHostAccountCreatorDefinition;
    private AccountCreator accountCreator;
    private ECLVersionInfo versionInfo;

    /**
     * Uses the default host plugin resource name, otherwise the same as the three-argument
     * constructor.
     */
    public CommerceFactoryDefaultImplementation(String devicePluginConfigurationResourceFileName, boolean isAndroid) {
        this(devicePluginConfigurationResourceFileName, "/hostAccountCreatorPlugin.json", isAndroid);
    }

    /**
     * Only stores names and creates empty collections; no resource is read and no plugin is built
     * until loadPlugins.
     */
    public CommerceFactoryDefaultImplementation(String devicePluginConfigurationResourceFileName, String hostAccountCreatorPluginConfigurationResourceFileName, boolean isAndroid) {
        this.cardReaderDefinitions = new ArrayList<>();
        this.cardReaderPluginDefinitions = new ArrayList<>();
        this.cardReaderProviders = new LinkedHashSet<>();
        this.printerDefinitions = new ArrayList<>();
        this.checkReaderDefinitions = new ArrayList<>();
        this.printerProviders = new LinkedHashSet<>();
        this.checkReaderProviders = new LinkedHashSet<>();

        this.devicePluginConfigFileName = devicePluginConfigurationResourceFileName;
        this.hostAccountCreatorConfigFileName = hostAccountCreatorPluginConfigurationResourceFileName;
        this.isAndroid = isAndroid;
    }

    @Override
    public void loadPlugins(ECLPaymentGatewayType paymentGatewayType) {
        // Order matters: device definitions must be collected before providers are built from
        // them, and the host map must be filled before the gateway plugin is looked up in it. The
        // device plugins of a gateway type are loaded once, so every account of that type shares
        // one provider for each definition.
        if (this.devicePluginGatewayTypes.add(paymentGatewayType)) {
            loadDevicePlugins(paymentGatewayType);
            registerDeviceProviders();
        }
        // Runs on every call, so the host map and the account creator follow the most recent
        // gateway type even when its device plugins were loaded earlier.
        loadHostAccountCreatorPlugins();
        loadPaymentGatewayPlugin(paymentGatewayType);
    }

    private void loadDevicePlugins(ECLPaymentGatewayType paymentGatewayType) {
        // Providers are built from these lists, so they hold only this gateway type's definitions.
        this.cardReaderDefinitions.clear();
        this.cardReaderPluginDefinitions.clear();
        this.printerDefinitions.clear();
        this.checkReaderDefinitions.clear();
        // Any exception from opening or parsing the resource, including a missing resource, is
        // caught below, which leaves the lists empty or only partly filled if the loop stops
        // midway.
        try (InputStream inputStream = CommerceFactoryDefaultImplementation.class.getResourceAsStream(this.devicePluginConfigFileName)) {
            ObjectMapper mapper = new ObjectMapper();
            DevicePluginPlaceHolder pluginPlaceHolder = mapper.readValue(inputStream, DevicePluginPlaceHolder.class);
            if (pluginPlaceHolder != null) {
                List<DevicePluginDefinition> pluginDefinitions = pluginPlaceHolder.getPlugins();
                if (pluginDefinitions != null && !pluginDefinitions.isEmpty()) {
                    for (DevicePluginDefinition pluginDefinition : pluginDefinitions) {
                        // A definition that lists several gateway types is picked up for each of
                        // them, once per first load of that type.
                        if (pluginDefinition.getPaymentGatewayTypes().contains(paymentGatewayType)) {
                            // Example: with isAndroid true, definitions marked All or Android pass
                            // and Windows ones are skipped; with isAndroid false, All and Windows
                            // pass and Android ones are skipped.
                            if (pluginDefinition.getOperatingSystem() == PluginOperatingSystem.All
                                    || (this.isAndroid && pluginDefinition.getOperatingSystem() == PluginOperatingSystem.Android)
                                    || (!this.isAndroid && pluginDefinition.getOperatingSystem() == PluginOperatingSystem.Windows)) {
                                // Types outside these four cases match no label and are dropped
                                // without a log line.
                                switch (pluginDefinition.getType()) {
                                    case CardReader:
                                        this.cardReaderDefinitions.add(pluginDefinition);
                                        break;
                                    case CardReaderPlugin:
                                        this.cardReaderPluginDefinitions.add(pluginDefinition);
                                        break;
                                    case Printer:
                                        this.printerDefinitions.add(pluginDefinition);
                                        break;
                                    case CheckReader:
                                        this.checkReaderDefinitions.add(pluginDefinition);
                                        break;
                                }    // switch
                            }
                        }
                    }   // for
                }
            }
        } catch (Exception e) {
            commerceLogger.error("failed to parse device plugin configuration resource file {}", this.devicePluginConfigFileName);
        }
    }


    /**
     * The card reader set receives directly built providers first and wrapped plugins after them.
     * The provider sets are not cleared here, so providers from gateway types loaded earlier
     * remain alongside the new ones.
     */
    private void registerDeviceProviders() {
        loadDeviceProviders(this.cardReaderDefinitions,this.cardReaderProviders, "Card Reader");
        loadCardReaderPlugins(this.cardReaderPluginDefinitions, this.cardReaderProviders);
        loadDeviceProviders(this.printerDefinitions,this.printerProviders, "Printer");
        loadDeviceProviders(this.checkReaderDefinitions,this.checkReaderProviders, "Checker Reader");
    }

    /**
     * Each class is loaded with initialize set to false, so static initializers do not run at
     * lookup. It is then built through one of two constructors: (dispatcher, context, isAndroid)
     * when no factory class name is given, otherwise (dispatcher, context, factory name,
     * isAndroid).
     */
    private <T extends ECLDeviceInterface> void loadDeviceProviders(List<DevicePluginDefinition> devicePluginDefinitions, Set<DeviceProvider<T>> providers, String deviceType) {
        if (!devicePluginDefinitions.isEmpty()) {
            ClassLoader classLoader = getClass().getClassLoader();
            for (DevicePluginDefinition pluginDefinition: devicePluginDefinitions) {
                try {
                    Class<?> pluginProviderClass = Class.forName(pluginDefinition.getRootImplementationClass(), false, classLoader);
                    String rootFactoryImplementationClassName = pluginDefinition.getRootFactoryImplementationClass();
                    Object newPluginInstance;
                    if (ECLStringUtil.isNullOrEmpty(rootFactoryImplementationClassName, true)) {
                        Constructor pluginProviderConstructor = pluginProviderClass.getDeclaredConstructor(ECLDispatcher.class, Context.class, boolean.class);
                        newPluginInstance = pluginProviderConstructor.newInstance(getDispatcher(), getContext(), this.isAndroid);
                    } else {
                        Constructor pluginProviderConstructor = pluginProviderClass.getDeclaredConstructor(ECLDispatcher.class, Context.class, String.class, boolean.class);
                        newPluginInstance = pluginProviderConstructor.newInstance(getDispatcher(), getContext(), rootFactoryImplementationClassName, this.isAndroid);
                    }
                    // An instance that is not a DeviceProvider is dropped without a log line; the
                    // cast below is unchecked, so the element type T is not verified at runtime.
                    if (newPluginInstance instanceof DeviceProvider) {
                        providers.add((DeviceProvider<T>) newPluginInstance);
                        commerceLogger.info("loaded {} plugin {}", deviceType, pluginDefinition.getRootImplementationClass());
                    }
                } catch (Exception e) {
                    commerceLogger.warn("failed to load {} plugin {} ", deviceType, pluginDefinition.getRootImplementationClass());
                }
            }
        }
    }

    /**
     * Plugins here are built through their no-argument constructor and must implement
     * CardReaderPluginInterface; otherwise the cast throws and the entry is skipped with a
     * warning.
     */
    private <T extends ECLDeviceInterface> void loadCardReaderPlugins(List<DevicePluginDefinition> devicePluginDefinitions, Set<DeviceProvider<T>> providers) {
        if (!devicePluginDefinitions.isEmpty()) {
            ClassLoader classLoader = getClass().getClassLoader();
            for (DevicePluginDefinition pluginDefinition: devicePluginDefinitions) {
                try {
                    Class<?> pluginClass = Class.forName(pluginDefinition.getRootImplementationClass(), false, classLoader);
                    Constructor pluginConstructor = pluginClass.getDeclaredConstructor();
                    CardReaderPluginInterface newPluginInstance = (CardReaderPluginInterface)  pluginConstructor.newInstance();
                    CardReaderConfigurationLoaderInterface configLoader = null;
                    // The configuration loader is optional; when no class is named, the provider
                    // receives null.
                    if (!ECLStringUtil.isNullOrEmpty(pluginDefinition.getConfigurationLoaderClass(), false)) {
                        Class<?> configurationLoaderClass = Class.forName(pluginDefinition.getConfigurationLoaderClass(), false, classLoader);
                        Constructor configLoaderConstructor = configurationLoaderClass.getDeclaredConstructor();
                        configLoader = (CardReaderConfigurationLoaderInterface) configLoaderConstructor.newInstance();
                    }
                    // Each plugin gets its own provider built with this factory's dispatcher,
                    // context and platform flag.
                    DeviceProvider<T> provider = (DeviceProvider<T>) new PluginCardReaderProvider(getDispatcher(), getContext(), this.isAndroid, newPluginInstance, configLoader);
                    providers.add(provider);
                    commerceLogger.info("loaded card reader plugin {}", pluginDefinition.getRootImplementationClass());
                } catch (Exception e) {
                    commerceLogger.warn("failed to load card reader plugin {} ", pluginDefinition.getRootImplementationClass());
                }
            }
        }
    }

    /**
     * Unlike the device plugins, this file is read again on every loadPlugins call.
     */
    private void loadHostAccountCreatorPlugins() {
        try (InputStream inputStream = CommerceFactoryDefaultImplementation.class.getResourceAsStream(this.hostAccountCreatorConfigFileName)) {
            ObjectMapper mapper = new ObjectMapper();
            HostAccountCreatorPluginPlaceHolder pluginPlaceHolder = mapper.readValue(inputStream, HostAccountCreatorPluginPlaceHolder.class);
            if (pluginPlaceHolder != null) {
                List<HostAccountCreatorPluginDefinition> hostAccountCreatorPluginDefinitionsForPlaceHolder = pluginPlaceHolder.getHostPlugins();
                if (hostAccountCreatorPluginDefinitionsForPlaceHolder != null) {
                    // The map is swapped only once a list is known. A failed parse or a missing
                    // list keeps the previous map, while an empty list gives an empty map.
                    this.hostAccountCreatorDefinitionsByGateway = new HashMap<>();
                    for (HostAccountCreatorPluginDefinition hostAccountCreatorPluginDefinition : hostAccountCreatorPluginDefinitionsForPlaceHolder) {
                        // Only definitions with loading order 1 are kept; if two of them share a
                        // gateway type, the later one in the file replaces the earlier.
                        if (hostAccountCreatorPluginDefinition.getLoadingOrder() == 1) {
                            this.hostAccountCreatorDefinitionsByGateway.put(hostAccountCreatorPluginDefinition.getPaymentGatewayType(), hostAccountCreatorPluginDefinition);
                            commerceLogger.info("loaded host plugin definition for {}", hostAccountCreatorPluginDefinition.getPaymentGatewayType());
                        }
                    }   // for
                }
            }
        } catch (Exception e) {
            commerceLogger.error("failed to parse host plugin configuration resource file {}", this.hostAccountCreatorConfigFileName);
        }
    }

    private void loadPaymentGatewayPlugin(ECLPaymentGatewayType paymentGatewayType) {
        // Cleared first, so a missing definition, a failed load or a class that is not an
        // AccountCreator all leave getAccountCreator returning null.
        this.accountCreator = null;
        if (this.hostAccountCreatorDefinitionsByGateway != null && !this.hostAccountCreatorDefinitionsByGateway.isEmpty()) {
            HostAccountCreatorPluginDefinition hostAccountCreatorPluginDefinition = hostAccountCreatorDefinitionsByGateway.get(paymentGatewayType);
            if (hostAccountCreatorPluginDefinition != null) {
                this.selectedHostAccountCreatorDefinition = hostAccountCreatorPluginDefinition;
                try {
                    ClassLoader classLoader = getClass().getClassLoader();
                    Class<?> hostPlatformPluginClass = Class.forName(hostAccountCreatorPluginDefinition.getHostAccountCreatorClass(), false, classLoader);
                    Constructor pluginConstructor = hostPlatformPluginClass.getDeclaredConstructor();
                    Object newPluginInstance = pluginConstructor.newInstance();
                    if (newPluginInstance instanceof AccountCreator) {
                        this.accountCreator = (AccountCreator)newPluginInstance;
                        commerceLogger.info("loadPaymentGatewayPlugin created account creator for {}", paymentGatewayType);
                    }
                } catch (Exception e) {
                    commerceLogger.error("loadPaymentGatewayPlugin {} class not found", paymentGatewayType);
                }
            }
        }
    }

    /**
     * Cached after the first success, so a later loadPlugins for another gateway does not change
     * the value. It calls a static no-argument getVersionInfo on the class named by the selected
     * host definition, passing null as the target object.
     */
    protected ECLVersionInfo loadVersionInfo() {
        if (this.versionInfo == null) {
            try {
                ClassLoader classLoader = getClass().getClassLoader();
                Class<?> hostAccountVersionInfoClass = Class.forName(this.selectedHostAccountCreatorDefinition.getHostAccountVersionInfoClass(), false, classLoader);
                Method method = hostAccountVersionInfoClass.getMethod("getVersionInfo");
                this.versionInfo = (ECLVersionInfo) method.invoke(null);
            } catch (Exception e) {
                // no host plugin or no static getVersionInfo(): version info stays unset
            }
        }
        return this.versionInfo;
    }

    /**
     * Picks the platform-specific store-and-forward factory by name; getStoreAndForward looks it
     * up by reflection.
     */
    private String getStoreAndForwardClassName() {
        return this.isAndroid ? "com.fenterio.commerce.saf.StoreAndForwardFactoryAndroid"
                : "com.fenterio.commerce.saf.StoreAndForwardFactory";
    }

    /**
     * Returns the live set, so callers see providers added by later loadPlugins calls.
     */
    @Override
    public Set<DeviceProvider<ECLCardReaderInterface>> getCardReaders() {
        return this.cardReaderProviders;
    }

    @Override
    public Set<DeviceProvider<ECLPrinterInterface>> getPrinters() {
        return this.printerProviders;
    }

    @Override
    public Set<DeviceProvider<ECLCheckReaderInterface>> getCheckReaders() {
        return this.checkReaderProviders;
    }

    @Override
    public Base64 getBase64() {
        return null;
    }

    @Override
    public void injectTransport(Transport transport) {

    }

    @Override
    public AccountCreator getAccountCreator() {
        // Null until loadPlugins finds and builds a creator for the requested gateway, and reset
        // to null at the start of each host plugin load.
        return this.accountCreator;
    }

    @Override
    public Connections getConnections() {
        return null;
    }

    @Override
    public NetworkManager getNetworkManager() {
        return null;
    }

    /**
     * Returns null, not the value cached by loadVersionInfo.
     */
    @Override
    public Set<List<ECLVersionInfo>> getVersionInfo() {
        return null;
    }

    @CsdkApiUsage(apiType = ApiUsageType.TEST)
    public Map<ECLPaymentGatewayType, HostAccountCreatorPluginDefinition> getHostAccountCreatorPluginDefinitions() {
        // Null until a host file parse has produced a plugin list; after that the caller gets a
        // read-only view of the current map.
        if (this.hostAccountCreatorDefinitionsByGateway == null) {
            return null;
        }
        return Collections.unmodifiableMap(this.hostAccountCreatorDefinitionsByGateway);
    }

    @Override
    public ECLStoreAndForwardFactoryInterface getStoreAndForward() {
        // A new factory instance is created on every call; nothing is cached.
        try {
            ClassLoader classLoader = getClass().getClassLoader();
            Class<?> safClass = Class.forName(getStoreAndForwardClassName(), false, classLoader);

            Constructor safConstructor = safClass.getDeclaredConstructor();
            Object safInstance = safConstructor.newInstance();

            // A class that loads but does not implement the expected interface is logged as not
            // usable, and null is returned.
            if (safInstance instanceof ECLStoreAndForwardFactoryInterface) {
                return (ECLStoreAndForwardFactoryInterface)safInstance;
            }

            commerceLogger.info("storeAndForward not usable");
        } catch (Exception e) {
            // Any failure, not only a missing class, ends here with this message and a null
            // result.
            commerceLogger.info("storeAndForward class not found");
        }
        return null;
    }

    @Override
    public byte[] getDefaultTrustedCaCertificateBundle() {
        if (caBundleContents == null) {
            try (InputStream inputStream = CommerceFactoryDefaultImplementation.class.getResourceAsStream(caBundlePath); ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                byte []buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1. For a 2500-byte file, that is
                // chunks of 1024, 1024 and 452 bytes.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                byte []fileContents = outputStream.toByteArray();
                caBundleContents = fileContents;
            } catch (IOException | NullPointerException e) {
                commerceLogger.error("Failed to load included trusted CA certificate bundle from resource " + caBundlePath);
            }
        }
        return caBundleContents;
    }

    @Override
    public Activity getPinEntryActivity() {
        return null;
    }

    @Override
    public void setPinEntryActivity(Activity pinEntryActivity) {

    }
}
