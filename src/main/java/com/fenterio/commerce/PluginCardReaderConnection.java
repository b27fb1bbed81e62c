/*
 * Connects a card reader plugin to the card reader state machine. Requests go out through the
 * plugin's manager, on-demand and transaction interfaces, and the answers come back through three
 * listener objects registered on the plugin, plus one transaction flow listener for each
 * transaction. On-demand operations share one map from operation kind to the waiting state machine
 * listener. A request registers its listener before the plugin call is posted to the dispatcher,
 * and the matching success or failure callback removes that listener and notifies it. Connect,
 * disconnect and initialize keep their own waiting listeners, and a disconnect fails most pending
 * operations before the disconnect listeners are told. The transaction handlers first store the
 * newest state machine listener on the transaction, then pass the application's choice or the host
 * outcome to the plugin, which answers through the flow listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderAmountVerificationRequest;
import com.fenterio.commerce.cardreader.CardReaderMacValueCalculationRequest;
import com.fenterio.commerce.cardreader.CardReaderManagerInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginOnDemandInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.cardreader.CardReaderPublicKeysUpdateRequest;
import com.fenterio.commerce.cardreader.CardReaderSessionKeysLoadRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionAuthRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthConfirmation;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionMagStripeAuthRequest;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginConnectionListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginOperationListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginUpdateListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card reader implementation for a card reader plugin (CardReaderPluginInterface). Requests of the
 * state machine go to the plugin's manager, on-demand and transaction interfaces; the plugin's
 * connection, operation, update and transaction flow callbacks are reported back to the state
 * machine listener waiting for them.
 */
class PluginCardReaderConnection extends CardReaderImplInterfaceDefaultImplementation {

  private static final Logger logger = LoggerFactory.getLogger(PluginCardReaderConnection.class);
  /**
   * Every log call in the class goes through this logger, which is built from the slf4j logger and
   * the class name.
   */
  private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, PluginCardReaderConnection.class.getName());

  /**
   * Keys into the tag map of the card's EMV confirmation, read in
   * onEmvAuthConfirmationDataAvailable. The TSI and script results are copied onto an existing EMV
   * outcome. The AID and label are used only when the outcome has to be built from the
   * confirmation alone.
   */
  private static final String TSI_TAG = "9B";
  private static final String SCRIPT_RESULT_TAG = "9F5B";
  private static final String APPLICATION_AID_TAG = "4F";
  private static final String APPLICATION_LABEL_TAG = "50";

  /**
   * The on-demand operations and the update; each waits for its own plugin callbacks.
   */
  private enum Operation {
    /**
     * Each constant is a key in pendingOperations, so at most one listener per kind waits at a
     * time. Registering the same kind again replaces the earlier listener.
     * disconnectPendingOperations walks the constants in this declaration order, so disconnect
     * failures are reported in that order.
     */
    CARD_READ, CANCEL_CARD_READ, PIN, SIGNATURE, USER_INPUT, CONFIGURE, AMOUNT_VERIFICATION, FORM, KEYS_UPDATE,
    MAC_CALCULATION, SESSION_KEYS, DAILY_REBOOT_TIME, SHUTDOWN_TIMEOUT, TIME_ZONE, TMS_WINDOW, VOLUME,
    CLEAR_CONFIGURATION, RESET, REBOOT, DEVICE_STATUS, UPDATE
  }

  /**
   * On-demand requests and the start of a transaction are posted here rather than run on the
   * caller's thread.
   */
  private final ECLDispatcher dispatcher;
  /**
   * The plugin and the three interfaces taken from it are fixed for the life of this object. The
   * constructor reads each of them once.
   */
  private final CardReaderPluginInterface plugin;
  private final CardReaderManagerInterface manager;
  private final CardReaderPluginOnDemandInterface onDemand;
  private final CardReaderPluginTransactionInterface transactionInterface;
  private final String name;

  /**
   * Created once for each connection object. Every call to registerPluginListeners installs these
   * same instances on the plugin again.
   */
  private final CardReaderPluginConnectionListener connectionListener = new PluginConnectionListener();
  private final CardReaderPluginOperationListener operationListener = new PluginOperationListener();
  private final CardReaderPluginUpdateListener updateListener = new PluginUpdateListener();

  /**
   * A copy-on-write list, so onDeviceDisconnect and uponReconnectingDevice can walk it while
   * listeners are added or removed on other threads.
   */
  private final List<CardReaderImplInterface.DisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();
  /**
   * EnumMap is not thread-safe, so every access locks on the map itself: register, take, peek,
   * disconnectPendingOperations and onCardReaderOperationProgress.
   */
  private final Map<Operation, StateMachineStateListener> pendingOperations = new EnumMap<>(Operation.class);
  /**
   * Set by connect only when the device is not already connected. The connection callbacks clear
   * it with getAndSet(null), so only the first of onDeviceConnect, onDeviceConnectFailure or
   * onDeviceDisconnect reports to it.
   */
  private final AtomicReference<StateMachineStateListener> connectStateListener = new AtomicReference<>();
  /**
   * Set by disconnect. onDeviceDisconnect completes it and clears it, so a second disconnect
   * callback finds nothing to complete.
   */
  private final AtomicReference<StateMachineStateListener> disconnectStateListener = new AtomicReference<>();
  /**
   * Set by initialize; every later connect of the device (a reconnect) is reported to it until the
   * device goes away for good.
   */
  private volatile StateMachineStateListener initializeStateListener;

  /**
   * The last attributes reported by the plugin, with the plugin options applied. It is replaced on
   * connect, when an update needs certificate info, and after a full information read. The serial
   * number and certificate marker getters return null until it is first set.
   */
  private volatile ECLCardReaderAttributes cardReaderAttributes;
  /**
   * The reason given by the most recent onDeviceConnect. It stays null until the first connect.
   */
  private volatile ECLDeviceConnectionChangeReason connectedReason;
  /**
   * Set by canCancelTransactionWaitingOnMagStripeOutcome; used and cleared by
   * cancelCurrentTransaction.
   */
  private CardReaderPluginTransactionInterface.CancelAction cancelAction;

  /**
   * The listeners are registered at once, so plugin callbacks that arrive before connect or
   * initialize already reach this object.
   */
  PluginCardReaderConnection(ECLDispatcher dispatcher, CardReaderPluginInterface plugin, String name) {
    this.dispatcher = dispatcher;
    this.plugin = plugin;
    this.manager = plugin.getCardReaderManagerInterface();
    this.onDemand = plugin.getOnDemandInterface();
    this.transactionInterface = plugin.getTransactionInterface();
    this.name = name;
    registerPluginListeners();
  }

  /**
   * The plugin keeps one listener of each kind, so the connection in use registers itself again
   * when it connects and initializes.
   */
  private void registerPluginListeners() {
    plugin.setConnectionListener(connectionListener);
    plugin.setOperationListener(operationListener);
    plugin.setUpdateListener(updateListener);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getSerialNumber() {
    // Reading the volatile field once into a local makes the null check and the getter act on the
    // same attributes object, even if a callback replaces the field in between.
    final ECLCardReaderAttributes attributes = cardReaderAttributes;
    return attributes != null ? attributes.getSerialNumber() : null;
  }

  @Override
  public String getSslCertificateMarker() {
    final ECLCardReaderAttributes attributes = cardReaderAttributes;
    return attributes != null ? attributes.getSslCertificateMarker() : null;
  }

  @Override
  public void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> connectionParameters) {
    // This only passes the parameters to the manager. No connect listener is stored here, so
    // nothing reports completion through this call.
    manager.updateConnectionParameters(connectionParameters);
  }

  @Override
  public ECLDeviceConnectionChangeReason getConnectedReason() {
    return connectedReason;
  }

  @Override
  public boolean isConnectionSecured() {
    return manager.isConnectionSecured();
  }

  @Override
  public boolean isUpToDate() throws ECLCommerceException {
    return manager.isUpToDate();
  }

  @Override
  public void readerInitialized() {
    manager.cardReaderInitialized();
  }

  @Override
  public void setIsProduction(boolean isProduction) {
    manager.setIsProduction(isProduction);
  }

  @Override
  public void setPinEntryActivity(Activity activity) {
    manager.setPinEntryActivity(activity);
  }

  @Override
  public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {
    // The stored attributes are returned when present. Otherwise a full read is done with
    // reconnect allowed, and that read also stores its result for the next call.
    final ECLCardReaderAttributes attributes = cardReaderAttributes;
    if (attributes != null) {
      return attributes;
    }

    return getAttributesForInitializedCardReader(true, false);
  }

  @Override
  public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean reconnectCardReaderIfNeeded, boolean versionInfoOnly) {
    // The flag set starts empty, and each true argument adds one flag. For example, (true, false)
    // gives {RECONNECT_IF_NEEDED}, and (false, false) asks with no flags at all.
    final EnumSet<CardReaderManagerInterface.CardReaderInformationRetrievalFlag> flags =
        EnumSet.noneOf(CardReaderManagerInterface.CardReaderInformationRetrievalFlag.class);
    if (reconnectCardReaderIfNeeded) {
      flags.add(CardReaderManagerInterface.CardReaderInformationRetrievalFlag.RECONNECT_IF_NEEDED);
    }
    if (versionInfoOnly) {
      flags.add(CardReaderManagerInterface.CardReaderInformationRetrievalFlag.VERSION_INFO_ONLY);
    }

    // The manager may return null. withPluginOptions passes null through, so the field keeps its
    // earlier value and the caller gets null.
    final ECLCardReaderAttributes attributes = withPluginOptions(manager.getCardReaderInformation(flags));
    // Version information alone does not replace the attributes kept for this reader.
    if (attributes != null && !versionInfoOnly) {
      cardReaderAttributes = attributes;
    }
    return attributes;
  }

  /**
   * A plugin that uses the UI framework gets the UI_FRAMEWORK option, which makes the transaction
   * processor drive the transaction through the UI framework.
   */
  private ECLCardReaderAttributes withPluginOptions(ECLCardReaderAttributes attributes) {
    if (attributes == null) {
      return null;
    }

    // The options are copied into a new EnumSet, and a null set becomes an empty one. The result
    // is then set back on the attributes. For example, options {X} from a plugin that uses the UI
    // framework become {X, UI_FRAMEWORK}, while a null set from a plugin that does not use it
    // becomes empty.
    final EnumSet<ECLCardReaderOption> options = attributes.getOptions() == null
        ? EnumSet.noneOf(ECLCardReaderOption.class) : EnumSet.copyOf(attributes.getOptions());
    if (plugin.getPluginProperties().usesUiFramework()) {
      options.add(ECLCardReaderOption.UI_FRAMEWORK);
    }
    attributes.setOptions(options);
    return attributes;
  }

  @Override
  public void addDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
    // The contains check keeps duplicates out, so a listener added twice still hears each
    // disconnect or reconnect only once.
    if (!disconnectListeners.contains(listener)) {
      disconnectListeners.add(listener);
    }
  }

  @Override
  public void removeDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
    disconnectListeners.remove(listener);
  }

  @Override
  public void connect(StateMachineStateListener listener) {
    commerceLogger.info("PluginCardReaderConnection: connect {}", name);
    // The plugin holds one listener of each kind, and another connection object may have
    // registered its own since this one last did.
    registerPluginListeners();
    // An already connected device completes at once.
    if (manager.isConnected()) {
      listener.completed();
      return;
    }

    // The listener is stored before manager.connect, so a connect callback that fires during or
    // right after that call finds it.
    connectStateListener.set(listener);
    manager.connect(name);
  }

  @Override
  public void initialize(StateMachineStateListener listener) {
    commerceLogger.info("PluginCardReaderConnection: initialize {}", name);
    registerPluginListeners();
    // A new string manager is handed to the plugin on every initialize.
    plugin.setCommerceStringInterface(new StringManager());
    manager.startScheduledNotificationsForInitializedCardReader();
    // The listener is kept after it is completed below. A later onDeviceConnect with no pending
    // connect then completes it again, once for each reconnect.
    initializeStateListener = listener;
    // Initialize completes at once and does not wait for any plugin callback.
    listener.completed();
  }

  @Override
  public void disconnect(StateMachineStateListener listener) {
    commerceLogger.info("PluginCardReaderConnection: disconnect {}", name);
    // Completion waits for the plugin's disconnect callback.
    disconnectStateListener.set(listener);
    manager.disconnect();
  }

  @Override
  public void update(CardReaderStateMachine.UpdateListener listener, boolean force) {
    commerceLogger.info("PluginCardReaderConnection: update, force = {}", force);
    // The listener is registered before the manager is asked, so every update callback can find
    // it. Unlike on-demand operations, the update is started on the caller's thread, and force is
    // only logged.
    register(Operation.UPDATE, listener);
    manager.update();
  }

  // ---------------------------------------------------------------------------------------------
  // Transaction
  // ---------------------------------------------------------------------------------------------

  @Override
  public void startTransaction(CardReader cardReader, StateMachineTransactionStateListener listener,
      ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details) {
    commerceLogger.info("PluginCardReaderConnection: startTransaction");
    // The transaction carries the details and the state machine listener that the flow callbacks
    // report to. Later handler calls replace that listener.
    final PluginCardReaderTransaction transaction = new PluginCardReaderTransaction(details, listener);

    // The server's terminal configuration replaces the plugin's only when the server sends one.
    if (details.getServerTerminalConfiguration() != null) {
      plugin.setTerminalConfiguration(details.getServerTerminalConfiguration());
    }

    // Each transaction gets its own flow listener, bound to the card reader and to this
    // transaction, and it replaces the previous one on the plugin. Its isActive check drops
    // callbacks once another transaction is active.
    transactionInterface.setTransactionFlowListener(new PluginTransactionFlowListener(cardReader, transaction));
    transactionInterface.setUiFrameworkListener(uiFrameworkListener);

    // transactionStarted runs on the dispatcher before the plugin starts, so the state machine
    // knows of the transaction before any flow callback can reach it.
    dispatcher.postRunnable(() -> {
      transaction.getListener().transactionStarted(transaction);
      transactionInterface.startTransaction(details);
    });
  }

  @Override
  public void handleCardEligibilityLookupOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLCardEligibilityInfo eligibilityInfo) {
    ((PluginCardReaderTransaction) cardReaderTransaction).setListener(listener);
    // The cast assumes the transaction was created by startTransaction here. The listener is
    // swapped before the plugin hears the answer, so the flow callbacks that follow go to the
    // newest state machine listener.
    transactionInterface.sendCardEligibilityInfo(eligibilityInfo);
  }

  @Override
  public void handleErrorBeforeInteraction(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    endTransactionFromExternal(listener, cardReaderTransaction, error);
  }

  @Override
  public void handleEmvTransactionOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLEmvCardTransactionOutcome outcome) {
    commerceLogger.info("PluginCardReaderConnection: handleEmvTransactionOutcome");
    // The listener and the outcome are stored before the response is sent.
    // onEmvAuthConfirmationDataAvailable merges the card's result into this outcome, and
    // completion or failure reports it later.
    final PluginCardReaderTransaction transaction = (PluginCardReaderTransaction) cardReaderTransaction;
    transaction.setListener(listener);
    transaction.setOutcome(outcome);

    // The tag conversion differs for the AMEX provider, recorded on the details at the auth request.
    final boolean isAmex = transaction.getDetails().getApplicationProviderRid() == ECLEmvApplicationProviderRid.AMEX;
    // Entries with a null value are dropped. For example, a conversion giving {A: "x", B: null}
    // sends only {A: "x"} to the plugin.
    final Map<String, String> tags = new HashMap<>();
    for (Map.Entry<String, String> entry : EmvCardTransactionOutcomeTLVConversion.toMap(outcome, isAmex).entrySet()) {
      if (entry.getValue() != null) {
        tags.put(entry.getKey(), entry.getValue());
      }
    }

    // The response carries the host result, the auth code and the tags. fillAuthResponse then adds
    // the response flags, the account balance and the surcharge status.
    final CardReaderTransactionEmvAuthResponse response =
        new CardReaderTransactionEmvAuthResponse(outcome.getAuthorizationResult(), outcome.getAuthCode(), tags);
    fillAuthResponse(response, outcome);
    transactionInterface.sendEmvAuthResponse(response);
  }

  @Override
  public void handleEmvTransactionOutcomeError(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    endTransactionFromExternal(listener, cardReaderTransaction, error);
  }

  @Override
  public void handleEmvTransactionTransportCommunicationError(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    commerceLogger.info("PluginCardReaderConnection: handleEmvTransactionTransportCommunicationError");
    final PluginCardReaderTransaction transaction = (PluginCardReaderTransaction) cardReaderTransaction;
    // The card is told that the host could not be reached; the plugin then ends the transaction
    // with this outcome.
    final ECLEmvCardTransactionOutcome outcome = new ECLEmvCardTransactionOutcome.Builder()
        .error(new ECLConvergeError(ECLConvergeError.Codes.GatewayNotResponding))
        .build();
    // This built outcome is kept on the transaction, so the card confirmation and the later
    // completion work on it in place of a host outcome.
    transaction.setOutcome(outcome);
    transaction.setListener(listener);

    // Only this single fixed tag goes with the communication-error decline, and the auth code is
    // null.
    final Map<String, String> tags = new HashMap<>();
    tags.put("8A", "Z3");
    transactionInterface.sendEmvAuthResponse(new CardReaderTransactionEmvAuthResponse(
        ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR, null, tags));
  }

  @Override
  public void handleMagStripeTransactionOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLCardTransactionOutcome outcome) {
    commerceLogger.info("PluginCardReaderConnection: handleMagStripeTransactionOutcome");
    final PluginCardReaderTransaction transaction = (PluginCardReaderTransaction) cardReaderTransaction;
    transaction.setListener(listener);
    transaction.setOutcome(outcome);

    final CardReaderTransactionAuthResponse response =
        new CardReaderTransactionAuthResponse(outcome.getAuthorizationResult(), outcome.getAuthCode());
    fillAuthResponse(response, outcome);
    transactionInterface.sendAuthResponse(response);
  }

  /**
   * Used for both kinds of response, since the EMV response is passed in as its
   * CardReaderTransactionAuthResponse base. Each processing flag is added one at a time.
   */
  private static void fillAuthResponse(CardReaderTransactionAuthResponse response, ECLCardTransactionOutcome outcome) {
    for (ECLTransactionProcessingResponseFlag flag : outcome.getProcessingResponseFlags()) {
      response.addAuthorizationResponseFlag(flag);
    }
    response.setAccountBalance(outcome.getAccountBalance());
    response.setSurchargeStatus(outcome.getSurchargeStatus());
  }

  @Override
  public void handleMagStripeTransactionOutcomeError(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    // The listener hears of the failure and completes before the decline goes to the card reader.
    // The transaction's stored listener and outcome are left as they were.
    listener.transactionFailedFromExternal(cardReaderTransaction, error);
    listener.completed();

    // Every mag-stripe error is answered to the card reader as a decline.
    transactionInterface.sendAuthResponse(new CardReaderTransactionAuthResponse(ECLTransactionAuthorizationResult.DECLINED, null));
  }

  @Override
  public void handleEmvApplicationSelection(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLEmvApplication emvApplication) {
    ((PluginCardReaderTransaction) cardReaderTransaction).setListener(listener);
    // As in the other selection handlers, the listener is swapped first, so the plugin's next flow
    // callback goes to it.
    transactionInterface.sendEmvApplicationSelection(emvApplication);
  }

  @Override
  public void handleEmvApplicationSelectionError(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    endTransactionFromExternal(listener, cardReaderTransaction, error);
  }

  @Override
  public void handlePaymentTypeSelection(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLPaymentType paymentType) {
    // A null payment type becomes an invalid-payment-type error and ends the transaction through
    // the error path. Nothing is sent as a selection.
    if (paymentType == null) {
      handlePaymentTypeSelectionError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidPaymentType));
      return;
    }
    ((PluginCardReaderTransaction) cardReaderTransaction).setListener(listener);
    transactionInterface.sendPaymentTypeSelection(paymentType);
  }

  @Override
  public void handlePaymentTypeSelectionError(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    endTransactionFromExternal(listener, cardReaderTransaction, error);
  }

  @Override
  public void handleAccountTypeSelection(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLAccountType accountType) {
    // A null account type is handled the same way, with the invalid-account-type error.
    if (accountType == null) {
      handleAccountTypeSelectionError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidAccountType));
      return;
    }
    ((PluginCardReaderTransaction) cardReaderTransaction).setListener(listener);
    transactionInterface.sendAccountTypeSelection(accountType);
  }

  @Override
  public void handleAccountTypeSelectionError(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    endTransactionFromExternal(listener, cardReaderTransaction, error);
  }

  /**
   * The listener hears of the failure first; then the plugin ends its transaction with the error.
   */
  private void endTransactionFromExternal(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECCError error) {
    // The listener is told and completed first. After that, the plugin ends the transaction with
    // the error turned into a commerce error.
    listener.transactionFailedFromExternal(cardReaderTransaction, error);
    listener.completed();
    transactionInterface.endTransactionWithError(toCommerceError(error));
  }

  private static ECLCommerceError toCommerceError(ECCError error) {
    // An error that is not already an ECLCommerceError is replaced by a generic card reader error,
    // so the plugin always gets a commerce error. The listener above still receives the original
    // error.
    return error instanceof ECLCommerceError ? (ECLCommerceError) error : new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError);
  }

  @Override
  public void cancelTransactionWaitingForStartOnCardReader(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, boolean goToDisconnected) {
    commerceLogger.info("PluginCardReaderConnection: cancelTransactionWaitingForStartOnCardReader");
    // When goToDisconnected is set, the transaction fails with a disconnected error. Otherwise it
    // fails from outside as canceled. In both cases the plugin is ended with a canceled error.
    if (goToDisconnected) {
      listener.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
    } else {
      listener.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }
    listener.completed();
    transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
  }

  @Override
  public void cancelTransactionWaitingOnBinLookupOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
    // cancelWithoutWaitingForResponse is not used here. The cancel always fails the transaction
    // and ends the plugin's transaction at once.
    commerceLogger.info("PluginCardReaderConnection: cancelTransactionWaitingOnBinLookupOutcome");
    listener.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.completed();
    transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
  }

  @Override
  public void cancelTransactionWaitingOnEmvOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
    // EMV and mag-stripe waits share one cancel path, driven by what the plugin says it can do.
    cancelCurrentTransaction(listener, cardReaderTransaction, cancelWithoutWaitingForResponse);
  }

  @Override
  public void cancelTransactionWaitingOnMagStripeOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
    cancelCurrentTransaction(listener, cardReaderTransaction, cancelWithoutWaitingForResponse);
  }

  @Override
  public boolean canCancelTransactionWaitingOnMagStripeOutcome(CardReaderTransaction cardReaderTransaction,
      boolean cancelWithoutWaitingForResponse) {
    // The plugin decides what a cancel would do right now. Any answer other than UNABLE_TO_CANCEL
    // is stored and reported as true.
    final CardReaderPluginTransactionInterface.CancelAction action = transactionInterface.doWhatWithCancel(cancelWithoutWaitingForResponse);
    // The decision is kept for the cancel that follows, so the cancel carried out is the one
    // promised here.
    if (action != CardReaderPluginTransactionInterface.CancelAction.UNABLE_TO_CANCEL) {
      cancelAction = action;
      return true;
    }
    return false;
  }

  private void cancelCurrentTransaction(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
    // A decision stored by canCancelTransactionWaitingOnMagStripeOutcome is used as it stands.
    // Only when none is stored is the plugin asked here.
    if (cancelAction == null) {
      cancelAction = transactionInterface.doWhatWithCancel(cancelWithoutWaitingForResponse);
    }

    // UNABLE_TO_CANCEL leaves the listener and the plugin untouched; the card reader goes on.
    if (cancelAction == CardReaderPluginTransactionInterface.CancelAction.UNABLE_TO_CANCEL) {
      commerceLogger.info("PluginCardReaderConnection: unable to cancel");
    } else {
      // CANCEL_SIGNATURE finishes the transaction with a cancelled signature on its current
      // outcome, reported as completed. Any other action that can cancel fails the transaction as
      // canceled.
      if (cancelAction == CardReaderPluginTransactionInterface.CancelAction.CANCEL_SIGNATURE) {
        final ECLCardTransactionOutcome outcome = cardReaderTransaction.getOutcome();
        listener.signatureProvided(cardReaderTransaction, outcome, ECLSignatureData.createCancelledSignature());
        listener.transactionCompleted(cardReaderTransaction, outcome);
      } else {
        listener.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
      }
      // In both cancel branches the plugin is ended with a canceled error before the listener's
      // completed.
      transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
      listener.completed();
    }
    // The decision is cleared on every path, so the next cancel asks the plugin again.
    cancelAction = null;
  }

  @Override
  public void cancelTransactionAfterEmvAuthorization(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, boolean goToDisconnected) {
    commerceLogger.info("PluginCardReaderConnection: cancelTransactionAfterEmvAuthorization");
    // This is the outcome stored by the outcome handlers, and it may be null.
    final ECLCardTransactionOutcome outcome = cardReaderTransaction.getOutcome();

    // After EMV authorization a cancel keeps the outcome: an approval is reversed and the
    // transaction completes with a cancelled signature.
    if (goToDisconnected && outcome != null) {
      // The disconnected error is attached only when an outcome exists.
      outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
    }
    // Only an approved EMV outcome is reversed. Declined, mag-stripe or null outcomes pass on
    // unchanged.
    if (outcome instanceof ECLEmvCardTransactionOutcome && ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
      ((ECLEmvCardTransactionOutcome) outcome).reverse();
    }

    // The order is: cancelled signature to the listener, end of the plugin's transaction,
    // completion with the outcome, and then completed.
    listener.signatureProvided(cardReaderTransaction, outcome, ECLSignatureData.createCancelledSignature());
    transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.transactionCompleted(cardReaderTransaction, outcome);
    listener.completed();
  }

  @Override
  public void cancelTransactionAfterEmvAuthorizationWithOutcome(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction, ECLTransactionOutcome outcome) {
    commerceLogger.info("PluginCardReaderConnection: cancelTransactionAfterEmvAuthorizationWithOutcome");
    // The outcome handed in is reported in place of the one stored on the transaction.
    transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.transactionCompleted(cardReaderTransaction, outcome);
    listener.completed();
  }

  @Override
  public void cancelEmvApplicationSelection(StateMachineTransactionStateListener listener,
      CardReaderTransaction cardReaderTransaction) {
    commerceLogger.info("PluginCardReaderConnection: cancelEmvApplicationSelection");
    // Here the plugin is ended before the listener hears of the failure, the reverse of
    // endTransactionFromExternal.
    transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.completed();
  }

  @Override
  public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason,
      StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
    commerceLogger.info("PluginCardReaderConnection: restartCardRead {}", restartCardReadReason);
    ((PluginCardReaderTransaction) cardReaderTransaction).setListener(listener);
    // The listener is swapped before the restart, so the card-read callbacks that follow go to the
    // caller of this method.
    transactionInterface.restartCardRead(restartCardReadReason);
  }

  // ---------------------------------------------------------------------------------------------
  // On-demand operations
  // ---------------------------------------------------------------------------------------------

  private void register(Operation operation, StateMachineStateListener listener) {
    // A listener already waiting for the same operation kind is replaced and will not be notified.
    synchronized (pendingOperations) {
      pendingOperations.put(operation, listener);
    }
  }

  /**
   * Removing the listener means a second callback for the same operation finds null and is
   * ignored.
   */
  private StateMachineStateListener take(Operation operation) {
    synchronized (pendingOperations) {
      return pendingOperations.remove(operation);
    }
  }

  /**
   * The listener is left in place, for progress callbacks that may be followed by more progress or
   * by the final result.
   */
  private StateMachineStateListener peek(Operation operation) {
    synchronized (pendingOperations) {
      return pendingOperations.get(operation);
    }
  }

  /**
   * When nothing waits, for example because a disconnect has already failed the operation, the
   * callback is dropped.
   */
  private void complete(Operation operation) {
    final StateMachineStateListener listener = take(operation);
    if (listener != null) {
      listener.completed();
    }
  }

  /**
   * Like complete, this does nothing when no listener waits, and the listener is removed before it
   * is told.
   */
  private void fail(Operation operation, ECCError error) {
    final StateMachineStateListener listener = take(operation);
    if (listener != null) {
      listener.failed(error);
    }
  }

  /**
   * Registers the listener for the operation and asks the plugin on the dispatcher.
   */
  private void start(Operation operation, StateMachineStateListener listener, Runnable request) {
    // The listener is registered before the request is posted, so a callback can never arrive
    // ahead of its listener.
    register(operation, listener);
    dispatcher.postRunnable(request);
  }

  /**
   * A disconnect ends the operations waiting on the card reader. An update and a configuration
   * go on, since the card reader restarts during them.
   */
  private void disconnectPendingOperations() {
    // The listeners are collected under the lock and notified after it is released, so none of
    // their code runs while the map is held.
    final List<StateMachineStateListener> failed = new ArrayList<>();
    StateMachineStateListener configuring;
    synchronized (pendingOperations) {
      // A pending configuration stays registered. It gets the update-reboot progress in place of a
      // failure and still waits for its own completed or failed callback.
      configuring = pendingOperations.get(Operation.CONFIGURE);
      for (Operation operation : Operation.values()) {
        // For example, with CARD_READ, PIN and UPDATE pending, CARD_READ and PIN are removed and
        // failed in that order, while UPDATE stays registered.
        if (operation != Operation.UPDATE && operation != Operation.CONFIGURE && pendingOperations.containsKey(operation)) {
          failed.add(pendingOperations.remove(operation));
        }
      }
    }
    if (configuring != null) {
      configuring.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
    }
    for (StateMachineStateListener listener : failed) {
      listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
    }
  }

  @Override
  public void retrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> validEntryTypes) {
    // The entry types are captured by the lambda and handed to the plugin when the dispatcher runs
    // it.
    start(Operation.CARD_READ, listener, () -> onDemand.startCardRead(validEntryTypes));
  }

  @Override
  public void cancelRetrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener) {
    // The cancel waits under its own kind. The card read's listener stays registered until its own
    // callback or a disconnect.
    start(Operation.CANCEL_CARD_READ, listener, onDemand::cancelCardRead);
  }

  @Override
  public void retrievePin(CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData) {
    start(Operation.PIN, listener, () -> onDemand.startPinEntry(cardData));
  }

  @Override
  public void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener listener) {
    start(Operation.SIGNATURE, listener, onDemand::startSignatureCapture);
  }

  @Override
  public void retrieveUserInput(CardReaderStateMachine.RetrieveUserInputStateListener listener, ECLCardReaderUserInputType userInputType) {
    start(Operation.USER_INPUT, listener, () -> onDemand.startUserInput(userInputType));
  }

  @Override
  public void configureCardReader(StateMachineStateListener listener, ECLCardReaderConfiguration configuration) {
    // Of the on-demand operations, only CONFIGURE survives a disconnect, as handled in
    // disconnectPendingOperations.
    start(Operation.CONFIGURE, listener, () -> onDemand.configureCardReader(configuration));
  }

  @Override
  public void confirmAmount(CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount,
      ECLTransactionType transactionType, boolean resetCardReader) {
    // The amount, the transaction type and the reset flag travel together in one request object.
    start(Operation.AMOUNT_VERIFICATION, listener,
        () -> onDemand.startAmountVerification(new CardReaderAmountVerificationRequest(amount, transactionType, resetCardReader)));
  }

  @Override
  public void showForm(StateMachineStateListener listener, ECLCardReaderInterface.Form form) {
    start(Operation.FORM, listener, () -> onDemand.showForm(form));
  }

  @Override
  public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String marker) {
    // While this waits, update progress from the update listener reaches it as well.
    start(Operation.KEYS_UPDATE, listener,
        () -> onDemand.performPublicKeysUpdate(new CardReaderPublicKeysUpdateRequest(publicKeys, marker)));
  }

  @Override
  public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded,
      CardReaderStateMachine.CalculateMacValueStateListener listener) {
    // macType is not passed to the plugin. The result always comes back typed as CANADA in
    // onMacValueCalculationDataAvailable.
    requestMacValue(macData, isDataPreEncoded, listener);
  }

  /**
   * Validation waits in the same MAC_CALCULATION slot as a calculation, so one replaces the other.
   * The adapter passes every lifecycle call through unchanged and turns the calculated value into
   * a boolean.
   */
  @Override
  public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded,
      ECCSensitiveDataInterface macValue, CardReaderStateMachine.ValidateMacValueStateListener listener) {
    // The card reader calculates the MAC of the data; it is valid when it matches the given one.
    requestMacValue(macData, isDataPreEncoded, new CardReaderStateMachine.CalculateMacValueStateListener() {
      @Override
      public void calculatedMacValue(ECLMacValueData calculated) {
        // The result is false when the values differ or either is missing. A plugin failure
        // reaches the listener through failed, not as false.
        listener.validatedMacValue(macValuesMatch(calculated, macValue));
      }

      @Override
      public void started() {
        listener.started();
      }

      @Override
      public void completed() {
        listener.completed();
      }

      @Override
      public void alreadyThere() {
        listener.alreadyThere();
      }

      @Override
      public void inProgress() {
        listener.inProgress();
      }

      @Override
      public void failed(ECCError error) {
        listener.failed(error);
      }

      @Override
      public void progress(ECLTransactionProgress progress) {
        listener.progress(progress);
      }
    });
  }

  private void requestMacValue(ECCSensitiveDataInterface macData, boolean isDataPreEncoded,
      CardReaderStateMachine.CalculateMacValueStateListener listener) {
    start(Operation.MAC_CALCULATION, listener, () -> {
      // The raw MAC data is read when the dispatcher runs this request, not when the method is
      // called.
      final CardReaderMacValueCalculationRequest request = new CardReaderMacValueCalculationRequest(macData.getDataInRawForm(), isDataPreEncoded);
      onDemand.calculateMacValue(request);
      // The raw copy of the MAC data is not needed once the plugin has taken the request.
      request.cleanupMacData();
    });
  }

  /**
   * Surrounding whitespace and letter case are ignored; a missing or empty value never matches.
   */
  private static boolean macValuesMatch(ECLMacValueData calculated, ECCSensitiveDataInterface expected) {
    // Any missing calculated data or expected value gives false before any string is touched.
    if (calculated == null || calculated.getMacValue() == null || expected == null) {
      return false;
    }
    final String calculatedMac = calculated.getMacValue().getData();
    final String expectedMac = expected.getData();
    // An empty calculated value gives false. An empty expected value against a non-empty
    // calculated one compares unequal below anyway.
    if (calculatedMac == null || expectedMac == null || calculatedMac.isEmpty()) {
      return false;
    }
    // MessageDigest.isEqual compares the two byte arrays as a whole rather than stopping at the
    // first difference. For example, " ab12 " and "AB12" both become "AB12" and match.
    return MessageDigest.isEqual(calculatedMac.trim().toUpperCase(Locale.US).getBytes(StandardCharsets.UTF_8),
        expectedMac.trim().toUpperCase(Locale.US).getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
    // When a type appears more than once, the last key of that type wins, and a missing type stays
    // null. For example, [MAC a, MAC b] gives mac b and pin null.
    String macSessionKey = null;
    String pinSessionKey = null;
    for (ECLSessionKey sessionKey : sessionKeys) {
      if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_MAC) {
        macSessionKey = sessionKey.getSessionKey().getData();
      } else if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_PIN) {
        pinSessionKey = sessionKey.getSessionKey().getData();
      }
    }
    // The keys are taken from the list now, on the caller's thread, and only sending the request
    // is posted.
    final CardReaderSessionKeysLoadRequest request = new CardReaderSessionKeysLoadRequest(macSessionKey, pinSessionKey);
    start(Operation.SESSION_KEYS, listener, () -> onDemand.loadSessionKeys(request));
  }

  @Override
  public void clearSessionKeys() {
    // This runs at once on the caller's thread, with no listener and no callback.
    onDemand.clearSessionKeys();
  }

  @Override
  public void setDailyRebootTime(ECLTime eclTime, StateMachineStateListener listener) {
    // The device setting operations below follow the same pattern. Each one registers under its
    // own kind and finishes on its own completed or failure callback.
    start(Operation.DAILY_REBOOT_TIME, listener, () -> onDemand.setDailyRebootTime(eclTime));
  }

  @Override
  public ECLTime getDailyRebootTime() {
    // The getters call the plugin directly and return its answer on the caller's thread.
    return onDemand.getDailyRebootTime();
  }

  @Override
  public void setShutdownTimeout(int timeout, StateMachineStateListener listener) {
    start(Operation.SHUTDOWN_TIMEOUT, listener, () -> onDemand.setShutdownTimeout(timeout));
  }

  @Override
  public void updateTimeZone(ECLTimeZone eclTimeZone, StateMachineStateListener listener) {
    start(Operation.TIME_ZONE, listener, () -> onDemand.updateTimeZone(eclTimeZone));
  }

  @Override
  public void setTmsUpdateCheckTimeWindow(ECLTime eclTime, int window, StateMachineStateListener listener) {
    start(Operation.TMS_WINDOW, listener, () -> onDemand.setTmsUpdateCheckTimeWindow(eclTime, window));
  }

  @Override
  public void updateVolume(ECLVolumeLevel eclVolumeLevel, StateMachineStateListener listener) {
    start(Operation.VOLUME, listener, () -> onDemand.updateVolume(eclVolumeLevel));
  }

  @Override
  public ECLVolumeLevel getVolume() {
    return onDemand.getVolume();
  }

  @Override
  public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> configurationTypes, StateMachineStateListener listener) {
    start(Operation.CLEAR_CONFIGURATION, listener, () -> onDemand.clearFenterioConfiguration(configurationTypes));
  }

  @Override
  public void reset(StateMachineStateListener listener) {
    start(Operation.RESET, listener, onDemand::resetDeviceState);
  }

  @Override
  public void reboot(StateMachineStateListener listener) {
    // A reboot does not finish through complete. onRebootDeviceStarting removes the listener
    // without notifying it.
    start(Operation.REBOOT, listener, onDemand::rebootDevice);
  }

  @Override
  public void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener listener) {
    // The status comes back through onDeviceStatusCompleted, which converts it into a
    // CardReaderDeviceStatus.
    start(Operation.DEVICE_STATUS, listener, onDemand::getDeviceStatus);
  }

  @Override
  public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation languageInformation) {
    // The language calls go straight to the manager and return its result. No operation is
    // registered for them.
    return manager.setCurrentLanguage(languageInformation);
  }

  @Override
  public ECLLanguageInformation resetCurrentLanguage() {
    return manager.resetCurrentLanguage();
  }

  @Override
  public void currentLanguageNotNeededAnymore() {
    manager.currentLanguageNotNeededAnymore();
  }

  // ---------------------------------------------------------------------------------------------
  // Plugin listeners
  // ---------------------------------------------------------------------------------------------

  /**
   * The transaction of this card reader; it carries the state machine listener the plugin's
   * transaction flow reports to.
   */
  private static final class PluginCardReaderTransaction extends CardReaderTransaction {
    /**
     * The handle methods swap the listener while the flow callbacks read it, possibly on other
     * threads. The volatile field makes each read see the latest swap.
     */
    private volatile StateMachineTransactionStateListener listener;

    PluginCardReaderTransaction(ECLCardReaderTransactionDetails details, StateMachineTransactionStateListener listener) {
      super(details);
      this.listener = listener;
    }

    StateMachineTransactionStateListener getListener() {
      return listener;
    }

    void setListener(StateMachineTransactionStateListener listener) {
      this.listener = listener;
    }
  }

  private final class PluginConnectionListener implements CardReaderPluginConnectionListener {

    @Override
    public void onDeviceConnect(ECLCardReaderAttributes attributes, ECLDeviceConnectionChangeReason reason) {
      commerceLogger.info("PluginCardReaderConnection: onDeviceConnect {}", reason);
      // The attributes and the reason are stored before any listener is told, so code run on
      // completion already sees the new values.
      cardReaderAttributes = withPluginOptions(attributes);
      connectedReason = reason;

      // getAndSet means a pending connect completes only once. Only when no connect waits does the
      // initialize listener hear of the connect.
      final StateMachineStateListener listener = connectStateListener.getAndSet(null);
      if (listener != null) {
        listener.completed();
      } else if (initializeStateListener != null) {
        // A reconnect of an initialized card reader.
        initializeStateListener.completed();
      }
    }

    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
      commerceLogger.info("PluginCardReaderConnection: onDeviceConnectFailure {}", error);
      // A failure with no pending connect is only logged. The initialize listener is not told.
      final StateMachineStateListener listener = connectStateListener.getAndSet(null);
      if (listener != null) {
        listener.failed(error);
      }
    }

    @Override
    public void onDeviceDisconnect(boolean unexpectedExit, ECLDeviceConnectionChangeReason reason) {
      commerceLogger.info("PluginCardReaderConnection: onDeviceDisconnect, unexpected = {}, reason = {}", unexpectedExit, reason);
      // A disconnect while a connect is pending fails that connect with a disconnected error.
      final StateMachineStateListener connecting = connectStateListener.getAndSet(null);
      if (connecting != null) {
        connecting.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
      }
      final StateMachineStateListener disconnecting = disconnectStateListener.getAndSet(null);
      if (disconnecting != null) {
        disconnecting.completed();
      }
      // After an unexpected exit the plugin may reconnect the card reader.
      if (!unexpectedExit) {
        // After an expected disconnect, later connects no longer complete the initialize listener.
        initializeStateListener = null;
      }

      // The pending operations are failed before the disconnect listeners hear of the disconnect.
      disconnectPendingOperations();
      for (CardReaderImplInterface.DisconnectListener listener : disconnectListeners) {
        listener.onDisconnect(reason);
      }
    }

    @Override
    public void uponReconnectingDevice(ECLConnectionType connectionType) {
      commerceLogger.info("PluginCardReaderConnection: uponReconnectingDevice {}", connectionType);
      // get rather than getAndSet, because the connect is still waiting and only receives progress
      // here.
      final StateMachineStateListener connecting = connectStateListener.get();
      if (connecting != null) {
        connecting.progress(ECLTransactionProgress.PIN_PAD_RECONNECT);
      }
      for (CardReaderImplInterface.DisconnectListener listener : disconnectListeners) {
        listener.onReconnectingDevice();
      }
    }

    @Override
    public void onDeviceReconnectFailure() {
      commerceLogger.info("PluginCardReaderConnection: onDeviceReconnectFailure");
      // After a failed reconnect, a later connect no longer reports to the initialize listener.
      initializeStateListener = null;
    }
  }

  private final class PluginUpdateListener implements CardReaderPluginUpdateListener {

    @Override
    public void onCardReaderUpdateRequiresCertificateInfo(ECLCardReaderAttributes attributes) {
      // The attributes are refreshed before the update listener is asked. The cast holds because
      // update registers an UpdateListener under UPDATE.
      cardReaderAttributes = withPluginOptions(attributes);
      final StateMachineStateListener listener = peek(Operation.UPDATE);
      if (listener != null) {
        ((CardReaderStateMachine.UpdateListener) listener).requiresCertificateInfo();
      }
    }

    @Override
    public void onCardReaderUpdateGeneralProgress(ECLTransactionProgress progress) {
      // General progress goes to both a running update and a running keys update, since each may
      // be waiting.
      final StateMachineStateListener update = peek(Operation.UPDATE);
      if (update != null) {
        update.progress(progress);
      }
      final StateMachineStateListener keysUpdate = peek(Operation.KEYS_UPDATE);
      if (keysUpdate != null) {
        keysUpdate.progress(progress);
      }
    }

    @Override
    public void onCardReaderUpdateIncrementalProgress(int iteration, ECLCardReaderUpdateOperation operation) {
      // Incremental progress reaches the two kinds through different methods, and the casts match
      // the types registered by update and updateKeys.
      final StateMachineStateListener update = peek(Operation.UPDATE);
      if (update != null) {
        ((CardReaderStateMachine.UpdateListener) update).cardReaderUpdateProgress(iteration, operation);
      }
      final StateMachineStateListener keysUpdate = peek(Operation.KEYS_UPDATE);
      if (keysUpdate != null) {
        ((CardReaderStateMachine.UpdateKeysStateListener) keysUpdate).deviceUpdateProgress(iteration, operation);
      }
    }

    @Override
    public void onCardReaderUpdateCompleted() {
      complete(Operation.UPDATE);
    }

    @Override
    public void onCardReaderUpdateFailure(ECLCommerceError error) {
      fail(Operation.UPDATE, error);
    }
  }

  private final class PluginOperationListener implements CardReaderPluginOperationListener {

    @Override
    public void onCardReadDataAvailable(ECLCardData cardData) {
      // A card read callback with no pending read is ignored.
      final CardReaderStateMachine.RetrieveCardDataStateListener listener =
          (CardReaderStateMachine.RetrieveCardDataStateListener) take(Operation.CARD_READ);
      if (listener == null) {
        return;
      }
      // The reader is back in its state before the data is dispatched, so an operation the
      // application starts from the result is not refused as in progress.
      listener.completed();
      // Card data of any other type is dropped after completion, and only completed is reported.
      if (cardData instanceof ECLEmvCardData) {
        listener.providedEMVCardData((ECLEmvCardData) cardData);
      } else if (cardData instanceof ECLMagStripeCardData) {
        listener.providedMagStripeCardData((ECLMagStripeCardData) cardData);
      }
    }

    @Override
    public void onCardReadFailure(ECLCommerceError error) {
      fail(Operation.CARD_READ, error);
    }

    @Override
    public void onCancelCardReadCompleted() {
      complete(Operation.CANCEL_CARD_READ);
    }

    @Override
    public void onCancelCardReadFailure(ECLCommerceError error) {
      fail(Operation.CANCEL_CARD_READ, error);
    }

    @Override
    public void onPinEntryDataAvailable(ECLCardReaderPin pin) {
      // Unlike the card read, the PIN is delivered before completed.
      final CardReaderStateMachine.RetrievePinStateListener listener =
          (CardReaderStateMachine.RetrievePinStateListener) take(Operation.PIN);
      if (listener != null) {
        listener.providedPin(pin);
        listener.completed();
      }
    }

    @Override
    public void onPinEntryFailure(ECLCommerceError error) {
      fail(Operation.PIN, error);
    }

    @Override
    public void onAmountVerificationAvailable(boolean result) {
      final CardReaderStateMachine.ConfirmAmountStateListener listener =
          (CardReaderStateMachine.ConfirmAmountStateListener) take(Operation.AMOUNT_VERIFICATION);
      if (listener != null) {
        listener.providedResult(result);
        listener.completed();
      }
    }

    @Override
    public void onAmountVerificationFailure(ECLCommerceError error) {
      fail(Operation.AMOUNT_VERIFICATION, error);
    }

    @Override
    public void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) {
      final CardReaderStateMachine.RetrieveSignatureStateListener listener =
          (CardReaderStateMachine.RetrieveSignatureStateListener) take(Operation.SIGNATURE);
      if (listener != null) {
        listener.providedSignature(signatureData);
        listener.completed();
      }
    }

    @Override
    public void onSignatureCaptureFailure(ECLCommerceError error) {
      fail(Operation.SIGNATURE, error);
    }

    @Override
    public void onCardReaderOperationProgress(ECLTransactionProgress progress) {
      // A snapshot of every pending listener is taken under the lock. Each one, including UPDATE
      // and KEYS_UPDATE, then gets the progress outside the lock.
      final List<StateMachineStateListener> listeners;
      synchronized (pendingOperations) {
        listeners = new ArrayList<>(pendingOperations.values());
      }
      for (StateMachineStateListener listener : listeners) {
        listener.progress(progress);
      }
    }

    @Override
    public void onEmvPublicKeysUpdateCompleted(ECLCardReaderKeysResult result) {
      final CardReaderStateMachine.UpdateKeysStateListener listener =
          (CardReaderStateMachine.UpdateKeysStateListener) take(Operation.KEYS_UPDATE);
      if (listener != null) {
        listener.updatedKeys(result);
        listener.completed();
      }
    }

    @Override
    public void onEmvPublicKeysUpdateFailure(ECLCommerceError error) {
      fail(Operation.KEYS_UPDATE, error);
    }

    @Override
    public void onDeviceStatusCompleted(ECLDeviceStatusResponse status) {
      final CardReaderStateMachine.DeviceStatusStateListener listener =
          (CardReaderStateMachine.DeviceStatusStateListener) take(Operation.DEVICE_STATUS);
      if (listener != null) {
        // Four fields of the plugin's response are copied into the state machine's device status
        // type.
        listener.providedDeviceStatus(new CardReaderDeviceStatus(status.getConnectionState(), status.getBatteryChargeLevel(),
            status.getBatteryChargeLevelState(), status.getBatteryChargingState()));
        listener.completed();
      }
    }

    @Override
    public void onDeviceStatusFailure(ECLCommerceError error) {
      fail(Operation.DEVICE_STATUS, error);
    }

    /**
     * Removing the REBOOT listener here also keeps disconnectPendingOperations from failing it
     * when the card reader goes down.
     */
    @Override
    public void onRebootDeviceStarting() {
      // The reboot ends with the card reader's disconnect, not with a callback here.
      take(Operation.REBOOT);
    }

    @Override
    public void onRebootDeviceFailure(ECLCommerceError error) {
      fail(Operation.REBOOT, error);
    }

    @Override
    public void onResetDeviceStateCompleted() {
      complete(Operation.RESET);
    }

    @Override
    public void onResetDeviceStateFailure(ECLCommerceError error) {
      fail(Operation.RESET, error);
    }

    @Override
    public void onShowFormCompleted() {
      complete(Operation.FORM);
    }

    @Override
    public void onShowFormFailure(ECLCommerceError error) {
      fail(Operation.FORM, error);
    }

    @Override
    public void onMacValueCalculationDataAvailable(String macValue, String macKsn) {
      final CardReaderStateMachine.CalculateMacValueStateListener listener =
          (CardReaderStateMachine.CalculateMacValueStateListener) take(Operation.MAC_CALCULATION);
      if (listener != null) {
        // The MAC value is always wrapped, while the KSN is wrapped only when present and is null
        // otherwise.
        listener.calculatedMacValue(new ECLMacValueData(ECLMacValueData.MacType.CANADA,
            new ECCSensitiveData(macValue), macKsn != null ? new ECCSensitiveData(macKsn) : null));
        listener.completed();
      }
    }

    @Override
    public void onMacValueCalculationFailure(ECLCommerceError error) {
      fail(Operation.MAC_CALCULATION, error);
    }

    @Override
    public void onSetDailyRebootTimeCompleted() {
      complete(Operation.DAILY_REBOOT_TIME);
    }

    @Override
    public void onSetDailyRebootTimeFailure(ECLCommerceError error) {
      fail(Operation.DAILY_REBOOT_TIME, error);
    }

    @Override
    public void onSetShutdownTimeoutCompleted() {
      complete(Operation.SHUTDOWN_TIMEOUT);
    }

    @Override
    public void onSetShutdownTimeoutFailure(ECLCommerceError error) {
      fail(Operation.SHUTDOWN_TIMEOUT, error);
    }

    @Override
    public void onConfigureCardReaderCompleted() {
      // A configuration may finish here after a disconnect, having earlier received only the
      // update-reboot progress.
      complete(Operation.CONFIGURE);
    }

    @Override
    public void onConfigureCardReaderFailure(ECLCommerceError error) {
      fail(Operation.CONFIGURE, error);
    }

    @Override
    public void onUpdateTimeZoneCompleted() {
      complete(Operation.TIME_ZONE);
    }

    @Override
    public void onUpdateTimeZoneFailure(ECLCommerceError error) {
      fail(Operation.TIME_ZONE, error);
    }

    @Override
    public void onSetTmsUpdateCheckTimeWindowCompleted() {
      complete(Operation.TMS_WINDOW);
    }

    @Override
    public void onSetTmsUpdateCheckTimeWindowFailure(ECLCommerceError error) {
      fail(Operation.TMS_WINDOW, error);
    }

    @Override
    public void onSessionKeysLoadCompleted() {
      // Session key loading reports loadedSessionKeys before completed and carries no data.
      final CardReaderStateMachine.LoadSessionKeysStateListener listener =
          (CardReaderStateMachine.LoadSessionKeysStateListener) take(Operation.SESSION_KEYS);
      if (listener != null) {
        listener.loadedSessionKeys();
        listener.completed();
      }
    }

    @Override
    public void onSessionKeysLoadFailure(ECLCommerceError error) {
      fail(Operation.SESSION_KEYS, error);
    }

    @Override
    public void onUserInputCompleted(String userInput) {
      final CardReaderStateMachine.RetrieveUserInputStateListener listener =
          (CardReaderStateMachine.RetrieveUserInputStateListener) take(Operation.USER_INPUT);
      if (listener != null) {
        // The input string goes to the listener as received, before completed.
        listener.providedUserInput(userInput);
        listener.completed();
      }
    }

    @Override
    public void onUserInputFailure(ECLCommerceError error) {
      fail(Operation.USER_INPUT, error);
    }

    @Override
    public void onUpdateVolumeCompleted() {
      complete(Operation.VOLUME);
    }

    @Override
    public void onUpdateVolumeFailure(ECLCommerceError error) {
      fail(Operation.VOLUME, error);
    }

    @Override
    public void onClearFenterioConfigurationCompleted() {
      complete(Operation.CLEAR_CONFIGURATION);
    }

    @Override
    public void onClearFenterioConfigurationFailure(ECLCommerceError error) {
      fail(Operation.CLEAR_CONFIGURATION, error);
    }
  }

  /**
   * Reports the plugin's transaction flow of one transaction to its state machine listener, as long
   * as that transaction is the card reader's active one.
   */
  private final class PluginTransactionFlowListener implements CardReaderPluginTransactionFlowListener {
    /**
     * The card reader whose active transaction decides whether this listener's callbacks are still
     * passed on.
     */
    private final CardReader cardReader;
    private final PluginCardReaderTransaction transaction;

    PluginTransactionFlowListener(CardReader cardReader, PluginCardReaderTransaction transaction) {
      this.cardReader = cardReader;
      this.transaction = transaction;
    }

    private boolean isActive() {
      // An identity comparison. Once another transaction, or none, is active, every callback of
      // this listener is dropped.
      return cardReader.getActiveTransaction() == transaction;
    }

    @Override
    public void onCardReaderLanguageChanged(ECLLanguageInformation languageInformation) {
      if (isActive()) {
        // The reported language is replaced by its fallback before the listener hears of it.
        transaction.getListener().cardReaderLanguageChanged(ECLLanguageUtils.getFallbackLanguage(languageInformation));
      }
    }

    @Override
    public void onSessionKeysRequired(EnumSet<ECLSessionKeyType> sessionKeys) {
      if (isActive()) {
        // Like each request callback here, this goes to whichever listener the last handle call
        // stored on the transaction.
        transaction.getListener().needsConfigurationSessionKeys(transaction, sessionKeys);
      }
    }

    @Override
    public void onEmvApplicationSelectionRequired(List<ECLEmvApplication> emvApplications) {
      if (isActive()) {
        transaction.getListener().needsApplicationSelection(transaction, emvApplications);
      }
    }

    @Override
    public void onPaymentTypeSelectionRequired(EnumSet<ECLPaymentType> paymentTypes) {
      if (isActive()) {
        transaction.getListener().needsPaymentTypeSelection(transaction, paymentTypes);
      }
    }

    @Override
    public void onAccountTypeSelectionRequired(EnumSet<ECLAccountType> accountTypes) {
      if (isActive()) {
        transaction.getListener().needsAccountTypeSelection(transaction, accountTypes);
      }
    }

    @Override
    public void onCardEligibilityLookupRequired(ECLCardEligibilityLookupData lookupData, EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
      if (isActive()) {
        transaction.getListener().providedCardEligibilityData(transaction, lookupData, lookupTypes);
      }
    }

    @Override
    public void onAuthRequestDataAvailable(CardReaderTransactionMagStripeAuthRequest authRequest) {
      if (isActive()) {
        commerceLogger.info("PluginCardReaderConnection: onAuthRequestDataAvailable");
        // Mag-stripe requests carry no reader language, so only the request's own language can
        // change the details.
        applyAuthRequest(authRequest, null);
        transaction.getListener().providedMagStripeCardData(transaction, authRequest.getMagStripeCardData());
      }
    }

    @Override
    public void onEmvAuthRequestDataAvailable(CardReaderTransactionEmvAuthRequest authRequest, ECLLanguageInformation languageInfo, boolean isOffline) {
      if (isActive()) {
        commerceLogger.info("PluginCardReaderConnection: onEmvAuthRequestDataAvailable, offline = {}", isOffline);
        final ECLEmvCardData cardData = authRequest.getEmvCardData();
        applyAuthRequest(authRequest, languageInfo);
        // The provider RID is recorded so that handleEmvTransactionOutcome can choose the AMEX tag
        // conversion.
        transaction.getDetails().setApplicationProviderRid(cardData.getApplicationProviderRid());
        transaction.getListener().providedEMVCardData(transaction, cardData);
      }
    }

    /**
     * Copies what the card reader decided during the card read onto the transaction details.
     * Values the request leaves unset keep what the details hold.
     */
    private void applyAuthRequest(CardReaderTransactionAuthRequest authRequest, ECLLanguageInformation readerLanguage) {
      final ECLCardReaderTransactionDetails details = transaction.getDetails();
      // The request's language is preferred, then the reader's. For example, with no request
      // language and a reader language given, the reader's language is used; with neither, the
      // details keep their language.
      if (authRequest.getTransactionLanguage() != null) {
        details.setTransactionLanguage(authRequest.getTransactionLanguage());
      } else if (readerLanguage != null) {
        details.setTransactionLanguage(readerLanguage);
      }
      if (authRequest.getExtraChargeInfo() != null) {
        details.setExtraChargeInfo(authRequest.getExtraChargeInfo());
      }
      // UNSET counts as no decision and leaves the details as they are.
      if (authRequest.getDccDecision() != null && authRequest.getDccDecision() != ECLDccDecision.UNSET) {
        details.setDccDecision(authRequest.getDccDecision());
      }
      if (authRequest.getAvsZip() != null) {
        details.setAvsZipCode(authRequest.getAvsZip());
      }
      // The bypass flags are only ever set here. A false value leaves whatever the details already
      // hold.
      if (authRequest.isBypassSurcharge()) {
        details.setBypassCreditSurcharge("Y");
      }
      if (authRequest.isBypassDcc()) {
        details.setBypassDcc(true);
      }
    }

    @Override
    public void onEmvAuthConfirmationDataAvailable(CardReaderTransactionEmvAuthConfirmation confirmation, ECLLanguageInformation languageInfo, boolean isOffline) {
      if (!isActive()) {
        return;
      }
      commerceLogger.info("PluginCardReaderConnection: onEmvAuthConfirmationDataAvailable, offline = {}", isOffline);
      final Map<String, String> tags = confirmation.getMapEmvTagToValue();
      final String tsi = tags.get(TSI_TAG);
      // Worked cases: host approved and card declined with reversal allowed gives a reversal
      // carrying the card's result. Without reversal allowed, it stays approved. A full online
      // approval takes the card's result, while partial or offline approvals keep their own.
      ECLTransactionAuthorizationResult cardResult = confirmation.getCardAuthorizationResult();
      ECLCardTransactionOutcome outcome = transaction.getOutcome();

      if (outcome instanceof ECLEmvCardTransactionOutcome) {
        final ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
        // The host approved but the card did not: the approval is reversed when the transaction
        // allows it, otherwise the host approval stands.
        if (outcome.isApproved() && cardResult != ECLTransactionAuthorizationResult.APPROVED) {
          if (transaction.getDetails().isReverseAllowed()) {
            // The reversal carries the card's result as its reason.
            emvOutcome.reverse(cardResult);
          } else {
            outcome.updateResult(ECLTransactionAuthorizationResult.APPROVED);
          }
        } else if (outcome.isApproved() && !outcome.isPartialOrOfflineApproval()) {
          // For example, a host approval the card also approves is set to APPROVED again, while a
          // partial approval keeps its result.
          outcome.updateResult(cardResult);
        }
        emvOutcome.setIccFinalTsi(tsi);
        emvOutcome.setIccIssuerScriptResults(tags.get(SCRIPT_RESULT_TAG));
      } else if (outcome == null) {
        // Without a host outcome the card's confirmation becomes the outcome.
        final ECLEmvCardTransactionOutcome emvOutcome = new ECLEmvCardTransactionOutcome(cardResult, new Date(), tsi);
        // The AID and label come from the confirmation's tags and may be null when the card sent
        // none.
        emvOutcome.setApplicationAid(tags.get(APPLICATION_AID_TAG)).setApplicationName(tags.get(APPLICATION_LABEL_TAG));
        emvOutcome.setCardEntryType(confirmation.getCardEntryType());
        outcome = emvOutcome;
        transaction.setOutcome(outcome);
      } else {
        // An outcome of another type is left unchanged but is still passed to the listener below.
        commerceLogger.warn("PluginCardReaderConnection: outcome not for emv");
      }

      // A language sent with the confirmation overrides the language set at the auth request.
      if (languageInfo != null) {
        transaction.getDetails().setTransactionLanguage(languageInfo);
      }
      // The listener gets the merged outcome, or the one built from the card when the host gave
      // none.
      transaction.getListener().providedAuthorizationConfirmation(transaction, outcome);
    }

    @Override
    public void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) {
      if (isActive()) {
        // The signature goes out with the transaction's current outcome, which may be null before
        // any authorization.
        transaction.getListener().signatureProvided(transaction, transaction.getOutcome(), signatureData);
      }
    }

    @Override
    public void onSignatureRequired(ECLSignatureRequestReason reason) {
      if (!isActive()) {
        return;
      }
      // A capture cancelled on the card reader is reported as a cancelled signature.
      if (reason == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
        transaction.getListener().signatureProvided(transaction, transaction.getOutcome(), ECLSignatureData.createCancelledSignature());
      } else {
        transaction.getListener().signatureRequired(transaction, transaction.getOutcome(), reason);
      }
    }

    @Override
    public void onTransactionCompleted() {
      if (isActive()) {
        final StateMachineTransactionStateListener listener = transaction.getListener();
        // The outcome stored by the handlers or by the confirmation is reported, followed by
        // completed.
        listener.transactionCompleted(transaction, transaction.getOutcome());
        listener.completed();
      }
    }

    @Override
    public void onTransactionFailure(ECLCommerceError error) {
      if (!isActive()) {
        return;
      }
      commerceLogger.info("PluginCardReaderConnection: onTransactionFailure {}", error);
      final StateMachineTransactionStateListener listener = transaction.getListener();
      final ECLCardTransactionOutcome outcome = transaction.getOutcome();
      // With an outcome the error is attached, an approved EMV outcome is reversed and the
      // transaction completes with it; without one the transaction fails.
      if (outcome != null) {
        // The error is attached even to a declined outcome, and only an approved EMV outcome is
        // reversed.
        outcome.setError(error);
        if (outcome instanceof ECLEmvCardTransactionOutcome && ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
          ((ECLEmvCardTransactionOutcome) outcome).reverse();
        }
        listener.transactionCompleted(transaction, outcome);
      } else {
        listener.transactionFailed(transaction, error);
      }
      listener.completed();
    }

    @Override
    public void onTransactionProgress(ECLTransactionProgress progress) {
      // Progress the state machine reports itself for the transaction is not passed twice.
      if (isActive() && progress != null && !CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(progress)) {
        transaction.getListener().progress(progress);
      }
    }

    @Override
    public void onGratuityEntered(ECLMoney amount) {
      if (isActive()) {
        // The gratuity amount from the card reader is passed on together with the transaction.
        transaction.getListener().gratuityAmountProvided(transaction, amount);
      }
    }
  }
}
