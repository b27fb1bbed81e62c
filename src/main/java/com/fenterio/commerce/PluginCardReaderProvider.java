/*
 * Adapts a card-reader plugin to the device provider contract. The constructor checks that the
 * plugin exposes its manager, transaction and on-demand interfaces, initializes it, and hands over
 * EMV configuration streams when a loader is given. findDevice runs the plugin search on the
 * dispatcher and records each reported name in cardReaderNames. createCardReader and provide only
 * build readers for names in that set, so a search must come first. Configuration setters and TCP
 * server operations are forwarded to the plugin. The server operations do nothing when the plugin
 * has no server interface.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderConfigurationLoaderInterface;
import com.fenterio.commerce.cardreader.CardReaderConnectionMethod;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginTcpIpServerInterface;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginSearchListener;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Context;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PluginCardReaderProvider extends DeviceProviderDefaultImpl<ECLCardReaderInterface> {

  private static final Logger logger = LoggerFactory.getLogger(PluginCardReaderProvider.class);
  private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, PluginCardReaderProvider.class.getName());

  private final ECLDispatcher dispatcher;
  private final Context context;
  private final boolean android;
  private final CardReaderPluginInterface plugin;

  /**
   * The most recent reader handed out by createCardReader; each successful call replaces it.
   */
  private CardReader cardReader;

  /**
   * Taken from the plugin at construction. It decides the supported connection types, names the
   * provider in logs and toString, and is passed on server-start failures.
   */
  ECLDeviceProviderType deviceProviderType;

  /**
   * Names reported by the current search. Cleared at the start of every findDevice and checked by
   * createCardReader.
   */
  Set<String> cardReaderNames = new HashSet<>();

  PluginCardReaderProvider(
    ECLDispatcher dispatcher,
    Context context,
    boolean isAndroid,
    CardReaderPluginInterface plugin,
    CardReaderConfigurationLoaderInterface configLoader) {

    // These checks throw NullPointerException before anything is stored or initialized, so later
    // methods call the manager interface without null checks.
    Objects.requireNonNull(plugin);
    Objects.requireNonNull(plugin.getCardReaderManagerInterface());
    Objects.requireNonNull(plugin.getTransactionInterface());
    Objects.requireNonNull(plugin.getOnDemandInterface());

    this.dispatcher = dispatcher;
    this.context = context;
    this.android = isAndroid;
    this.plugin = plugin;
    this.deviceProviderType = plugin.getDeviceProviderType();

    // The plugin is initialized before it is given the EMV configuration streams.
    plugin.initialize(context, isAndroid);

    // Without a loader, no EMV configuration is passed. The streams themselves are forwarded
    // without checks, including null ones.
    if (configLoader != null) {
      InputStream emvContactConfiguration = configLoader.getEmvContactConfigurationStream();
      InputStream emvContactlessConfiguration = configLoader.getEmvContactlessConfigurationStream();
      commerceLogger.debug("PluginCardReaderProvider ({}): providing configurations - EMV contact: {}, EMV contactless: {}",
        deviceProviderType, emvContactConfiguration, emvContactlessConfiguration);
      plugin.getCardReaderManagerInterface().setEmvConfiguration(
        emvContactConfiguration,
        emvContactlessConfiguration);
    }
  }

  @Override
  public String toString() {
    return this.getClass().getName() + "(" + deviceProviderType + ")@" + this.hashCode();
  }

  @Override
  public void findDevice(
    DeviceProviderSearchingListener listener,
    EnumSet<ECLDeviceConnectionType> connection,
    ECLConnectionCriteria connectionCriteria,
    boolean forceToDisconnect,
    int timeoutInSeconds) {

    // Cleared on the caller's thread before the search is queued, so names from an earlier search
    // stop being accepted at once.
    cardReaderNames.clear();

    this.dispatcher.postRunnable(() -> {

      // Build set of CardReaderConnectionMethod values from criteria
      EnumSet<CardReaderConnectionMethod> connectionMethods = EnumSet.noneOf(CardReaderConnectionMethod.class);

      // Connection types with no case here add nothing. If none map, the plugin is asked to search
      // with an empty set.
      for (ECLConnectionType connectionType : connectionCriteria.getEnabledConnectionTypes()) {

        switch (connectionType) {

          case USB:
            connectionMethods.add(CardReaderConnectionMethod.USB);
            break;

          case BT:
            connectionMethods.add(CardReaderConnectionMethod.BLUETOOTH);
            break;

          case IP:
            connectionMethods.add(CardReaderConnectionMethod.INET);
            break;

          case PERIPHERAL:
            connectionMethods.add(CardReaderConnectionMethod.PERIPHERAL);
            break;

          case AUDIO:
            connectionMethods.add(CardReaderConnectionMethod.AUDIO);
            break;
        }
      }

      // Search for card-reader Plugin devices accordingly
      plugin.getCardReaderManagerInterface().findDevices(
        connectionMethods,
        new CardReaderPluginSearchListener() {

          @Override
          public void cardReaderFound(
            String name,
            CardReaderConnectionMethod connectionMethod) {

            // The name is recorded before the listener is told, so a provide call made from inside
            // the listener finds it.
            cardReaderNames.add(name);

            listener.deviceProviderSearchFound(
              PluginCardReaderProvider.this,
              name,
              connectionMethod.getConnectionType(),
              ECLDeviceType.CARD_READER);
          }

          @Override
          public void cardReaderSearchDone() {
            listener.deviceProviderSearchDone(PluginCardReaderProvider.this);
          }
        });
    });
  }

  @Override
  public void findPairableDevice(
    DeviceProviderSearchingListener listener,
    int timeoutInSeconds) {

    // Reports completion on the dispatcher without any device having been found.
    dispatcher.postRunnable(() -> {
      // No pairing support here
      listener.deviceProviderSearchDone(PluginCardReaderProvider.this);
    });
  }

  @Override
  public void stopFindingDevice() {
    plugin.getCardReaderManagerInterface().stopFindingDevices();
  }

  /**
   * This provider has no default card reader.
   *
   * @return always null
   */
  public ECLCardReaderInterface getDefaultCardReader() {
    return null;
  }


  /**
   * Creates a card reader for a device found by the last search, if one of the
   * requested connection types is supported by this provider.
   *
   * @param name       of the card reader
   * @param connection the ECLConnectionType possibilities
   * @return card reader instance for the name or null
   */
  public ECLCardReaderInterface createCardReader(String name, EnumSet<ECLConnectionType> connection) {
    // Both conditions must hold: at least one requested type must be among the provider type's
    // supported types, and the name must come from the last search. For example, {BT} against a
    // provider supporting {USB, BT} passes the first test, while {AUDIO} alone would not.
    if (!Collections.disjoint(connection, this.deviceProviderType.getSupportedConnectionTypes())
      && this.cardReaderNames.contains(name)) {
      // A new reader and connection are built on every call, even for a name asked for before.
      this.cardReader = new CardReader(
        this.dispatcher,
        new PluginCardReaderConnection(
          this.dispatcher,
          this.plugin,
          name));
      return this.cardReader;
    } else {
      return null;
    }
  }

  @Override
  public void applicationMovingToBackground() {

  }

  @Override
  public void applicationMovingToForeground() {

  }

  @Override
  public List<ECLVersionInfo> getVersionInfos() {
    return null;
  }

  @Override
  public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
    this.plugin.setTerminalConfiguration(terminalConfiguration);
  }

  @Override
  public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
    this.plugin.setPersistentSettings(persistentSettings);
  }

  @Override
  public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener){
    this.plugin.getCardReaderManagerInterface().setDailyRebootNotificationListener(listener);
  }

  @Override
  public void setDeviceSerialNumber(String deviceSerialNumber) {
    this.plugin.getCardReaderManagerInterface().setExpectedCardReaderSerialNumber(deviceSerialNumber);
  }

  @Override
  public void setConfigurationItem(String configurationItem, Integer value) {
    this.plugin.getCardReaderManagerInterface().setConfigurationItem(configurationItem, value);
  }

  @Override
  public void setBridgeMaintenanceSystem(BmsInterface bmsInterface) {
    this.plugin.getCardReaderManagerInterface().setBridgeMaintenanceSystem(bmsInterface);
  }

  /**
   * The three listener entry points differ only in the flags they pass: plain is (false, false),
   * the hosted control process is (true, true) and the hosted transaction process is (true,
   * false).
   */
  @Override
  public void startTcpServerDeviceListener(ECLDeviceConnectionServerListener serverListener) {
    startInetServer(false, false, serverListener);
  }

  @Override
  public void startTcpServerDeviceListenerFromHostedModeControlProcess(ECLDeviceConnectionServerListener serverListener) {
    startInetServer(true, true, serverListener);
  }

  @Override
  public void startTcpServerDeviceListenerFromHostedModeTransactionProcess(ECLDeviceConnectionServerListener serverListener) {
    startInetServer(true, false, serverListener);
  }

  /**
   * Starts the plugin's TCP/IP server with the configured connection criteria. A plugin without a
   * server interface is left alone, like a provider without a server.
   */
  private void startInetServer(boolean isHostedMode, boolean isControlProcess, ECLDeviceConnectionServerListener serverListener) {
    CardReaderPluginTcpIpServerInterface server = this.plugin.getTcpIpServerInterface();
    // Without a server interface, the listener gets no callback at all, neither success nor
    // failure.
    if (server == null) {
      return;
    }
    // Both flags are set before startInetServer, so the server has them when it starts.
    server.setIsHostedMode(isHostedMode);
    server.setIsControlProcess(isControlProcess);
    // The criteria come from the global connection configuration, not from a search. A false
    // return is reported as ECLCardReaderStartServerFailure on the caller's thread.
    if (!server.startInetServer(ECLConnectionConfiguration.getInstance().getConnectionCriteria(), serverListener)) {
      serverListener.serverStartDidFail(this.deviceProviderType, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderStartServerFailure));
    }
  }

  @Override
  public void stopTcpServerDeviceListener() {
    CardReaderPluginTcpIpServerInterface server = this.plugin.getTcpIpServerInterface();
    if (server != null) {
      server.stopInetServer();
    }
  }

  @Override
  public byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long otherProcessId) {
    CardReaderPluginTcpIpServerInterface server = this.plugin.getTcpIpServerInterface();
    // Null when the plugin has no server interface.
    return server != null ? server.duplicateAndCloseClientSocket(deviceSerialNumber, otherProcessId) : null;
  }

  @Override
  public boolean closeClientSocket(String deviceSerialNumber) {
    CardReaderPluginTcpIpServerInterface server = this.plugin.getTcpIpServerInterface();
    // False both when there is no server interface and when the server reports failure.
    return server != null && server.closeClientSocket(deviceSerialNumber);
  }

  @Override
  public boolean injectSharedClientSocket(byte[] sharedSocketData) {
    CardReaderPluginTcpIpServerInterface server = this.plugin.getTcpIpServerInterface();
    return server != null && server.injectSharedClientSocket(sharedSocketData);
  }

  @Override
  public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
    // Always exactly one type, the one taken from the plugin.
    return EnumSet.of(this.deviceProviderType);
  }


  /**
   * Provides a card reader for a found device.
   *
   * @param id         name of the device
   * @param connection the ECLConnectionType possibilities
   * @return device instance for the name or null
   */
  @Override
  public ECLCardReaderInterface provide(String id, EnumSet<ECLConnectionType> connection) {
    return this.createCardReader(id, connection);
  }

  /**
   * Returns the default device of this provider.
   *
   * @return always null
   */
  @Override
  public ECLCardReaderInterface getDefaultDevice() {
    return this.getDefaultCardReader();
  }
}
