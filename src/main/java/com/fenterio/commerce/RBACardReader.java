/*
 * Connects the commerce card reader state machine to an RBA terminal wrapper: it sends connect,
 * update, transaction and utility requests to the wrapper and turns the wrapper's callbacks into
 * calls on state-machine listeners. One-shot operations first register a listener on the shared
 * operation, update or connection proxy, then post the wrapper call to the dispatcher, and that
 * listener removes itself once it reports a result or failure. A transaction gets a new default
 * transaction flow whose listener turns EMV and mag-stripe card data into commerce card data. The
 * handle* and cancel* methods carry host outcomes, selections and cancellations back into that
 * same flow. Cached reader attributes, the last connection reason, a pending cancel decision and
 * the last transaction listener are state shared between these paths.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoRestartCardReadReason;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import nornelin.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of card reader for RBA.
 */
class RBACardReader extends CardReaderImplInterfaceDefaultImplementation {

  /**
   * Every device request goes through this wrapper. The constructor and readConfiguration check it
   * for null; the other methods call it directly, so they need a real wrapper.
   */
  private final IngenicoRbaWrapper wrapper;
  /**
   * Fan-out point for the wrapper's operation callbacks. Each one-shot request adds an
   * RBATransactionListener here and removes it on its own success or failure. reset and several
   * settings calls clear every registered listener on success.
   */
  private final RBAProxyOperationsListener operationListener;
  /**
   * Shared connection proxy supplied by the creator. connect, initialize, disconnect and the
   * disconnect listeners attach adapters to it, and those adapters decide for themselves when to
   * detach.
   */
  private final RBAProxyConnectionListener connectionListener;
  /**
   * Fan-out point for device update callbacks. update and updateKeys add listeners to it, and
   * those listeners remove themselves when they finish.
   */
  private final RBAProxyUpdateListener updateListener;
  /**
   * Runs posted work. Most wrapper requests are posted here only after the listener for their
   * result has been registered on the operation proxy.
   */
  private final ECLDispatcher dispatcher;
  /**
   * Last known attributes of the reader. They are set by device-connect callbacks, by
   * certificate-info requests during an update and by full attribute reads, and stay null until
   * one of these happens. The serial number, certificate marker, extra-charge choice and signature
   * capability are all read from this cache.
   */
  private ECLCardReaderAttributes cardReaderAttributes;
  private final String readerName;
  /**
   * Passed to every transaction flow created in startTransactionInternal.
   */
  private final ECLStoreAndForwardAccountInterface storeAndForward;

  /**
   * Maps each caller's DisconnectListener to the adapter made for it. The map stops the same
   * listener from being added twice and lets removal find the adapter to detach.
   */
  private final HashMap<CardReaderImplInterface.DisconnectListener, RBAConnectionListener> disconnectListeners;

  /**
   * Cancel decision stored by canCancelTransactionWaitingOnMagStripeOutcome and used by
   * cancelCurrentTransaction, which then clears it. Null means no decision is waiting, so the
   * cancel path asks the flow for one itself.
   */
  private DefaultTransactionFlow.CancelAction cancelAction;
  /**
   * Reason given with the latest device-connect callback. It is volatile so that a read on another
   * thread sees the most recent write from the connection callbacks.
   */
  private volatile ECLDeviceConnectionChangeReason connectedReason = null;

  private static final Logger LOGGER = LoggerFactory.getLogger(RBACardReader.class);
  private static final CommerceLogger LOG = CommerceLogger.getLogger(LOGGER, RBACardReader.class.getName());

  /**
   * Base64 encoder from the commerce factories. buildMacData uses it to encode the text part of
   * the Interac MAC input.
   */
  private static final Base64 BASE64 = ECLCommerce.commerceFactories.getBase64();
  /**
   * Non-EMV tag id whose hex value is decoded into the terminal's confirmation response code in
   * toAuthorizationResult.
   */
  private static final String CONFIRMATION_RESPONSE_CODE_TAG = IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId();
  /**
   * Both tags are read from the confirmation TLV and copied onto an existing EMV outcome as its
   * final TSI and issuer script results.
   */
  private static final String TSI_TAG = "9B";
  private static final String SCRIPT_RESULT_TAG = "9F5B";

  /**
   * UTF-8 is used to decode hex tag values, to turn the MAC input into bytes and to compare MAC
   * strings byte for byte.
   */
  private static final Charset CHARSET = StandardCharsets.UTF_8;
  /**
   * Used when setDailyRebootTime gets null. Its hour and minute are formatted as "0400" for the
   * wrapper.
   */
  private static final ECLTime DEFAULT_REBOOT_TIME = new ECLTime(4, 0);

  /**
   * Listener that last got non-commerce progress during a transaction. It is kept so that status
   * updates arriving after the transaction is no longer active still reach someone.
   */
  private StateMachineTransactionStateListener currentTransactionListener;

  /**
   * Keeps the collaborators, creates fresh operation and update fan-outs, and registers them with
   * the wrapper when one is given. initialize registers the same two objects again, so calling
   * both steps does no harm.
   */
  RBACardReader(ECLDispatcher dispatcher,
      IngenicoRbaWrapper rbaWrapper,
      String name,
      ECLStoreAndForwardAccountInterface storeAndForward,
      RBAProxyConnectionListener rbaProxyConnectionListener) {
    this.dispatcher = dispatcher;
    this.wrapper = rbaWrapper;
    this.readerName = name;
    this.storeAndForward = storeAndForward;
    // The operation and update proxies belong to this reader; only the connection proxy is shared
    // with the creator.
    this.operationListener = new RBAProxyOperationsListener();
    this.connectionListener = rbaProxyConnectionListener;
    this.updateListener = new RBAProxyUpdateListener();
    this.disconnectListeners = new HashMap<>();
    this.cancelAction = null;

    if (rbaWrapper != null) {
      LOG.info("setting RBA operation listener to {}", operationListener);
      rbaWrapper.setWrapperOperationListener(operationListener);
      LOG.info("setting RBA update listener to {}", updateListener);
      rbaWrapper.setWrapperUpdateListener(updateListener);
    }
  }

  /**
   * Passes the question straight to the wrapper, which owns the transport.
   */
  public boolean isConnectionSecured() {
    return wrapper.isConnectionSecured();
  }

  /**
   * Wraps the caller's listener in a connection adapter and remembers the pair. Adding a listener
   * that is already mapped does nothing, so each caller gets at most one adapter.
   */
  public void addDisconnectListener(final CardReaderImplInterface.DisconnectListener listener) {
    if (disconnectListeners.containsKey(listener)) {
      return;
    }

    RBAConnectionListenerAdapter rbaConnectionListener = new RBAConnectionListenerAdapter() {
      @Override
      public void onReconnectingDevice(ECLConnectionType connectionType) {
        listener.onReconnectingDevice();
      }

      @Override
      public void onDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason) {
        // Operation listeners still waiting on the device are failed with
        // ECLCardReaderDisconnected before the caller hears of the disconnect. Pending one-shot
        // requests therefore end before the caller reacts.
        operationListener.notifyDisconnected(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
        listener.onDisconnect(reason);
      }
    };

    LOG.info("adding {} to RBA proxy connection listener", rbaConnectionListener);
    connectionListener.addConnectionListener(rbaConnectionListener);

    disconnectListeners.put(listener, rbaConnectionListener);
  }

  /**
   * Holds the reason from the last device-connect callback seen by connect or by the
   * initialization watcher; null until then.
   */
  public ECLDeviceConnectionChangeReason getConnectedReason() {
    return connectedReason;
  }

  /**
   * Returns true, which tells the state machine that status can be requested while a card read is
   * running.
   */
  public boolean supportStatusDuringCardRead() {
    return true;
  }

  /**
   * Detaches the adapter that addDisconnectListener made for this listener and drops the mapping,
   * so the listener can be added again later.
   */
  public void removeDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
    RBAConnectionListener rbaConnectionListener = disconnectListeners.get(listener);

    if (connectionListener != null) {
      LOG.info("removing {} to RBA proxy connection listener", rbaConnectionListener);
      connectionListener.removeConnectionListener(rbaConnectionListener);
    }

    disconnectListeners.remove(listener);
  }

  public String getName() {
    return readerName;
  }

  /**
   * Both accessors read the cached attributes and return null until they have been filled.
   */
  public String getSerialNumber() {
    return cardReaderAttributes != null ? cardReaderAttributes.getSerialNumber() : null;
  }

  public String getSslCertificateMarker() {
    return cardReaderAttributes != null ? cardReaderAttributes.getSslCertificateMarker() : null;
  }

  /**
   * Hands the new keystore connection parameters to the wrapper, which owns the SSL connection;
   * this method changes no local state.
   */
  public void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> connectionParameters) {
    wrapper.updateSslConnectionParameters(connectionParameters);
  }

  /**
   * Prefers the cached attributes. Otherwise it reads them from the device with reconnect allowed
   * and with full information, and that read also fills the cache.
   */
  public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {
    if (cardReaderAttributes != null) {
      return cardReaderAttributes;
    }

    return getAttributesForInitializedCardReader(true, false);
  }

  /**
   * Blocks the caller while RetrieveIngenicoDeviceTask fetches device information, which can take
   * up to that task's timeout. The result is then converted. A version-only read returns fresh
   * attributes but leaves the cache alone, because it holds only part of the data.
   */
  public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean reconnectCardReaderIfNeeded, boolean versionInfoOnly) {
    LOG.info("RBACardReader: getAttributesForInitializedCardReader: versionInfoOnly? " + versionInfoOnly);
    IngenicoDeviceInformation ingenicoDeviceInformation = new RetrieveIngenicoDeviceTask(wrapper).retrieveDeviceInformation(reconnectCardReaderIfNeeded, versionInfoOnly);
    ECLCardReaderAttributes newCardReaderAttributes = RBADeviceInformationToCardReaderAttributes.convert(ingenicoDeviceInformation);

    // Do not update the class' variable if only applications and terminal versions were requested.
    if ((newCardReaderAttributes != null) && (!versionInfoOnly)) {
      cardReaderAttributes = newCardReaderAttributes;
    }

    return newCardReaderAttributes;
  }

  /**
   * A wrapper exception is turned into a commerce error, and only that error's code is thrown on
   * as an ECLCommerceException.
   */
  public boolean isUpToDate() throws ECLCommerceException {
    try {
      return wrapper.isUpToDate();
    } catch (IngenicoRbaWrapperException ingenicoRbaWrapperException) {
      ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperException.getError());
      throw new ECLCommerceException(error.getCode());
    }
  }

  public void readerInitialized() {
    wrapper.readerInitialized();
  }

  /**
   * Completes at once if the device is already connected. Otherwise it registers a one-shot
   * adapter before calling wrapper.connect, so that a fast connect callback cannot be missed. The
   * adapter reports reconnecting as PIN_PAD_RECONNECT progress and detaches after the first
   * connect, failure or disconnect.
   */
  public void connect(final StateMachineStateListener listener) {
    LOG.info("RBACardReader: connect");
    if (wrapper.isDeviceConnected()) {
      listener.completed();
      return;
    }

    connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
      @Override
      public void onReconnectingDevice(ECLConnectionType connectionType) {
        listener.progress(ECLTransactionProgress.PIN_PAD_RECONNECT);
      }

      @Override
      public void onDeviceConnect(ECLCardReaderAttributes readerAttributes, ConnectivitySettings deviceConnectionSetting, ECLDeviceConnectionChangeReason reason) {
        // The attributes and reason are stored before completed() is called, so the listener can
        // read them when it is told.
        RBACardReader.this.cardReaderAttributes = readerAttributes;
        connectedReason = reason;
        listener.completed();
        connectionListener.removeConnectionListener(this);
      }

      @Override
      public void onDeviceConnectFailure(ECLCommerceError error) {
        listener.failed(error);
        connectionListener.removeConnectionListener(this);
      }

      @Override
      public void onDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason) {
        // A disconnect during connect counts as a failure with ECLCardReaderDisconnected, even if
        // the wrapper plans to reconnect.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
        connectionListener.removeConnectionListener(this);
      }
    });

    wrapper.connect(this.readerName);
  }

  /**
   * Registers the operation and update proxies with the wrapper again, then sets the device update
   * listener and the string interface, then starts watching for connections, and then completes
   * straight away without waiting for the device.
   */
  public void initialize(final StateMachineStateListener listener) {
    LOG.info("RBACardReader: initialize");

    LOG.info("setting RBA operation listener to {}", operationListener);
    wrapper.setWrapperOperationListener(operationListener);
    LOG.info("setting RBA update listener to {}", updateListener);
    wrapper.setWrapperUpdateListener(updateListener);
    // The state machine's initialization listener tells the caller of updates the device asks for.
    wrapper.setWrapperDeviceUpdateListener((DeviceUpdateListener) listener);

    // Initialize Ingenico commerce string interface with our string manager.
    wrapper.setCommerceStringInterface(new StringManager());

    // The connection watcher is installed before completed() is called, so a connect callback that
    // follows cannot go unobserved.
    listenForInitialization(listener);
    listener.completed();
  }

  /**
   * Starts the wrapper's scheduled notifications and attaches an adapter that stays for as long as
   * the device keeps reconnecting. Every later device connect refreshes the attributes and the
   * reason and calls completed() on the same listener again, so that listener must accept repeated
   * completion.
   */
  private void listenForInitialization(final StateMachineStateListener listener) {
    LOG.info("starting scheduled notifications in wrapper");
    wrapper.startScheduledNotificationsForInitializedCardReader();

    LOG.info("setting RBA connection listener to {}", connectionListener);
    connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
      @Override
      public void onDeviceConnect(ECLCardReaderAttributes readerAttributes, ConnectivitySettings deviceConnectionSetting, ECLDeviceConnectionChangeReason reason) {
        RBACardReader.this.cardReaderAttributes = readerAttributes;
        connectedReason = reason;
        listener.completed();
      }

      @Override
      public void onDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason) {
        // A disconnect that will be followed by a reconnect keeps the watcher attached. Only a
        // final disconnect, or a failed reconnect, detaches it.
        if (!willReconnect) {
          connectionListener.removeConnectionListener(this);
        }
      }

      @Override
      public void onDeviceReconnectFailure() {
        connectionListener.removeConnectionListener(this);
      }
    });
  }

  /**
   * Completion comes from the disconnect callback, not from the return of wrapper.disconnect. The
   * adapter completes the listener on the first disconnect and then detaches.
   */
  public void disconnect(final StateMachineStateListener listener) {
    LOG.info("RBACardReader: disconnect");

    connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
      @Override
      public void onDisconnect(boolean willReconnect, ECLDeviceConnectionChangeReason reason) {
        listener.completed();
        connectionListener.removeConnectionListener(this);
      }
    });
    wrapper.disconnect();
  }

  /**
   * Maps the wrapper's update and reboot callbacks onto commerce progress values and forwards
   * percentage progress unchanged. The adapter reports exactly one success or failure and then
   * removes itself. The force flag is only logged here; the wrapper call takes no arguments.
   */
  public void update(final CardReaderStateMachine.UpdateListener listener, boolean force) {
    LOG.info("RBACardReader: update, force = {}", force);

    updateListener.addUpdateListener(new RBAUpdateListener() {
      @Override
      public void onDeviceRebootAfterFenterioUpdate() {
        listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
      }

      @Override
      public void onDeviceRebootAfterCertificateUpdate() {
        listener.progress(ECLTransactionProgress.CERTIFICATE_UPDATE_REBOOT);
      }

      @Override
      public void onDeviceRebootAfterEMVKeyUpdate() {
        listener.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
      }

      @Override
      public void onDeviceRebootAfterFirmwareUpdate() {
        listener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_REBOOT);
      }

      @Override
      public void onDeviceRebootAfterFirmwarePatch() {
        listener.progress(ECLTransactionProgress.FIRMWARE_PATCH_REBOOT);
      }

      @Override
      public void onDeviceRequiresCertificateInfo(ECLCardReaderAttributes cardReaderAttributes) {
        // A certificate-info request refreshes the cached attributes first, so the state machine
        // can read current device data while it answers.
        RBACardReader.this.cardReaderAttributes = cardReaderAttributes;
        listener.requiresCertificateInfo();
      }

      @Override
      public void onDeviceUpdateProgress(int percentComplete, ECLCardReaderUpdateOperation currentProgress) {
        listener.cardReaderUpdateProgress(percentComplete, currentProgress);
      }

      @Override
      public void onDeviceUpdateProgress(ECLTransactionProgress progress) {
        listener.progress(progress);
      }

      // Only firmware, firmware patch and the vendor update type produce a start progress; other
      // update types are ignored here.
      @Override
      public void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType eclType) {
        if (eclType == ECLCommerceCardReaderUpdateType.FIRMWARE) {
          listener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_STARTED);
        } else if (eclType == ECLCommerceCardReaderUpdateType.FIRMWARE_PATCH) {
          listener.progress(ECLTransactionProgress.FIRMWARE_PATCH_STARTED);
        } else if (eclType == ECLCommerceCardReaderUpdateType.FENTERIO) {
          listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_STARTED);
        }
      }

      @Override
      public void onDeviceUpdateFailure(ECLCommerceError commerceError) {
        listener.failed(commerceError);
        updateListener.removeUpdateListener(this);
      }

      @Override
      public void onDeviceUpdateSuccess() {
        listener.completed();
        updateListener.removeUpdateListener(this);
      }
    });

    wrapper.doDeviceUpdate();
  }

  /**
   * Setting up the transaction may throw; such an exception is caught and logged here, and this
   * method makes no listener call for it.
   */
  public void startTransaction(final CardReader cardReader,
      final StateMachineTransactionStateListener listener,
      final ECLUiFrameworkListener uiFrameworkListener,
      final ECLCardReaderTransactionDetails details) {
    try {
      startTransactionInternal(cardReader, listener, details);
    } catch (final Exception e) {
      LOG.error("startTrans", e);
    }
  }

  /**
   * Turns the host's card eligibility answer into the wrapper's lookup outcome. The extra-charge
   * part is built whenever the host returned one. The DCC part is built only when a DCC token is
   * present. Either part may be null, and the flow always gets one combined outcome.
   */
  public void handleCardEligibilityLookupOutcome(final StateMachineTransactionStateListener listener,
      final CardReaderTransaction cardReaderTransaction,
      final ECLCardEligibilityInfo cardEligibilityInfo) {
    LOG.info("RBACardReader: handleCardEligibilityLookupOutcome");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;

    IngenicoExtraChargeLookupOutcome ingenicoExtraChargeLookupOutcome = null;
    IngenicoDccLookupOutcome ingenicoDccLookupOutcome = null;

    final ECLExtraChargeLookupOutcome extraChargeLookupOutcome = cardEligibilityInfo.getExtraChargeInfo();
    if (extraChargeLookupOutcome != null) {
      ingenicoExtraChargeLookupOutcome = new IngenicoExtraChargeLookupOutcome(extraChargeLookupOutcome.getExtraChargeType(),
          extraChargeLookupOutcome.isAllowExtraCharge(),
          extraChargeLookupOutcome.getExtraChargePercent(),
          extraChargeLookupOutcome.getExtraChargeAmountInternal(),
          extraChargeLookupOutcome.getTotalAmount(),
          extraChargeLookupOutcome.getCustomAttributes());
    }

    final ECLDccEligibilityInfo dccEligibilityInfo = cardEligibilityInfo.getDccEligibilityInfo();
    if (dccEligibilityInfo != null) {
      // Without a token there is no DCC offer: the DCC outcome stays null even though eligibility
      // info exists.
      if (!ECLStringUtil.isNullOrEmpty(dccEligibilityInfo.getDccToken(), true)) {
        ingenicoDccLookupOutcome = new IngenicoDccLookupOutcome(true,
            dccEligibilityInfo.getMerchantCurrency(),
            dccEligibilityInfo.getMerchantAmount(),
            dccEligibilityInfo.getCardholderCurrency(),
            dccEligibilityInfo.getCardholderAmount(),
            dccEligibilityInfo.getDccConversionRate().doubleValue(),
            dccEligibilityInfo.getDccMarkupPercent().doubleValue(),
            dccEligibilityInfo.getDccAmount().getBaseAmount());
      }
    }

    rbaCardReaderTransaction.getTransactionFlow().handleCardEligibilityLookupOutcome(new IngenicoCardEligibilityLookupOutcome(ingenicoExtraChargeLookupOutcome, ingenicoDccLookupOutcome));
  }

  /**
   * Creates the transaction record, pushes the server terminal configuration to the wrapper and
   * creates a new flow with its listener. It then fills the flow properties and finally posts
   * transactionStarted and the flow start to the dispatcher, so both run after this method
   * returns. The flow listener's callbacks drive the rest of the transaction through the state
   * listener.
   */
  private void startTransactionInternal(final CardReader cardReader, final StateMachineTransactionStateListener listener,
                                        final ECLCardReaderTransactionDetails details) {
    LOG.info("RBACardReader: _startTransaction");
    final RBACardReaderTransaction readerTransaction = new RBACardReaderTransaction(details);
    readerTransaction.setListener(listener);

    final ECLTerminalConfiguration serverTerminalConfiguration = details.getServerTerminalConfiguration();
    if (serverTerminalConfiguration != null) {
      // The terminal configuration is replaced only when the server sent one; otherwise the
      // wrapper keeps its previous configuration. The language code is passed for both of the
      // first two parameters.
      wrapper.setTerminalConfiguration(new IngenicoTerminalConfiguration(
          serverTerminalConfiguration.getLanguage().getLanguageCode(),
          serverTerminalConfiguration.getLanguage().getLanguageCode(),
          serverTerminalConfiguration.getCountryCode(), serverTerminalConfiguration.getCurrencyCode(),
          serverTerminalConfiguration.getDebitNetworkPreferences(), serverTerminalConfiguration.getSurchargePreference(),
          serverTerminalConfiguration.getServiceFeePreference(),
          serverTerminalConfiguration.getTerminalCardholderInputMode(),
          serverTerminalConfiguration.getPinlessDebitPreference()));
    }

    // Each transaction gets its own flow, stored on the transaction record so that the later
    // handle* and cancel* calls can reach it.
    final DefaultTransactionFlow transactionFlow = wrapper.createDefaultTransactionFlow();
    transactionFlow.setStoreAndForward(storeAndForward);
    readerTransaction.setTransactionFlow(transactionFlow);

    // Most callbacks act only while the card reader has an active transaction. Each fetches the
    // listener from readerTransaction at the moment of use, because handleEmvTransactionOutcome
    // and the transport-error handler may swap it.
    transactionFlow.setTransactionFlowListener(new IngenicoDefaultTransactionFlowListener() {
      // During an active transaction, progress the commerce state machine handles itself is
      // dropped, and other progress goes to the transaction's current listener, which is
      // remembered. With no active transaction, progress, including an unmapped null, goes to the
      // last remembered listener if there is one.
      public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
        ECLTransactionProgress progress = RBAWrapperStatusToTransactionProgress.convert(statusUpdate);
        LOG.info("TransactionFlowListener: onStatusUpdate - {}", progress);

        if (null != cardReader.getActiveTransaction()) {
          if (progress != null) {
            boolean isProgressHandledByCommerce = CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(progress);
            if (!isProgressHandledByCommerce) {
              StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
              if (currentTransactionListener != transactionListener) {
                currentTransactionListener = transactionListener;
              }

              currentTransactionListener.progress(progress);
            }
          }
        } else if (currentTransactionListener != null) {
          currentTransactionListener.progress(progress);
        }
      }

      // This callback does not check for an active transaction; the eligibility data always goes
      // to the listener with the transaction.
      public void onCardEligibilityLookupRequestDataAvailable(ECLCardEligibilityLookupData cardEligibilityLookupData,
                                                              EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
        StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
        transactionListener.providedCardEligibilityData(readerTransaction, cardEligibilityLookupData, lookupTypes);
      }

      public void onEmvExtApplicationSelectionRequired(List<ECLEmvApplication> emvApplications) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onEmvExtApplicationSelectionRequired");
          StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          transactionListener.needsApplicationSelection(readerTransaction, emvApplications);
        }
      }

      // Each wrapper payment type is mapped one to one. Types with no commerce match are dropped,
      // and a null set gives an empty set, which is still sent to the listener.
      public void onExtPaymentTypeSelectionRequired(EnumSet<IngenicoPaymentType> paymentTypes) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onExtPaymentTypeSelectionRequired");

          // translate the payment types!
          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          final EnumSet<ECLPaymentType> eclPaymentTypes = EnumSet.noneOf(ECLPaymentType.class);
          if (paymentTypes != null) {
            for (final IngenicoPaymentType ingenicoPaymentType : paymentTypes) {
              switch (ingenicoPaymentType) {
                case DEBIT:
                  eclPaymentTypes.add(ECLPaymentType.DEBIT);
                  break;

                case CREDIT:
                  eclPaymentTypes.add(ECLPaymentType.CREDIT);
                  break;

                case EBT_CASH_BENEFIT:
                  eclPaymentTypes.add(ECLPaymentType.EBT_CASH_BENEFIT);
                  break;

                case EBT_FOOD_STAMP:
                  eclPaymentTypes.add(ECLPaymentType.EBT_FOOD_STAMP);
                  break;

                case STORE_CHARGE:
                  eclPaymentTypes.add(ECLPaymentType.STORE_CHARGE);
                  break;

                case LOYALTY:
                  eclPaymentTypes.add(ECLPaymentType.LOYALTY);
                  break;

                case PAYPAL:
                  eclPaymentTypes.add(ECLPaymentType.PAYPAL);
                  break;

                default:
                  break;
              }
            }
          }

          // send it up!
          transactionListener.needsPaymentTypeSelection(readerTransaction, eclPaymentTypes);
        }
      }

      // Only checking and savings are carried over. Any other account type, or a null set, leaves
      // the set empty before it is passed up.
      public void onExtAccountTypeSelectionRequired(EnumSet<IngenicoAccountType> accountTypes) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onExtAccountTypeSelectionRequired");

          // translate the account types!
          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          final EnumSet<ECLAccountType> eclAccountTypes = EnumSet.noneOf(ECLAccountType.class);

          if (accountTypes != null) {
            for (final IngenicoAccountType ingenicoAccountType : accountTypes) {
              switch (ingenicoAccountType) {
                case CHECKING:
                  eclAccountTypes.add(ECLAccountType.CHECKING);
                  break;

                case SAVINGS:
                  eclAccountTypes.add(ECLAccountType.SAVINGS);
                  break;

                default:
                  break;
              }
            }
          }

          // send it up!
          transactionListener.needsAccountTypeSelection(readerTransaction, eclAccountTypes);
        }
      }

      // Copies every TLV tag into a map, adds values the wrapper keeps outside the tag list, and
      // sets Interac-specific tags. It then runs post-processing, which may first compute a
      // Canadian MAC and so finish later. The completion callback builds ECLEmvCardData and hands
      // it to the listener, while translation failures and AAC declines end the flow instead.
      public void onEmvAuthRequestDataAvailable(final IngenicoEmvAuthorizationRequest emvAuthorizationRequest) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onEmvAuthRequestDataAvailable");

          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          final IngenicoTransactionType ingenicoTransactionType = emvAuthorizationRequest.getTransactionType();

          final ECLCardEntryType cardEntryType = toCardEntryType(emvAuthorizationRequest.getCardSource());
          final ECLLanguageInformation transactionLanguage = emvAuthorizationRequest.getTransactionLanguage();
          final IngenicoTerminalConfiguration terminalConfiguration = wrapper.getTerminalConfiguration();
          final ECLPosEntryCapability posEntryCapability = toPosEntryCapability(terminalConfiguration);

          // A contactless-to-contact fallback overrides the entry mode the wrapper reported.
          final ECLPosEntryMode posEntryMode = emvAuthorizationRequest.isEmvContactFallback()
              ? ECLPosEntryMode.EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP
              : emvAuthorizationRequest.getPosEntryMode();

          final IngenicoTlvData requestTlv = emvAuthorizationRequest.getTlvData();
          final Set<String> tags = requestTlv.getEmvTags();

          // The map starts with the tag list. The extra values below and the Interac tags are then
          // written into the same map, which is what gets translated and sent.
          final HashMap<String, String> tlvData = new HashMap<>(tags.size());
          for (String tag : tags) {
            final String value = requestTlv.getEmvTagValue(tag);
            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - tag={}, value={}", tag, value);
            tlvData.put(tag, value);
          }

          // check if there are any other tags that weren't in tag list (i.e. wrapper stores these separately)
          if (requestTlv.getEncryptionKsn() != null) {
            // The encryption KSN goes under "C0", the combined encrypted track under "D0" and the
            // EMV key date under "40", each only when the wrapper has a value.
            tlvData.put("C0", requestTlv.getEncryptionKsn());
            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added ksn tag");
          }
          if (requestTlv.getTrackAllEncrypted() != null) {
            tlvData.put("D0", requestTlv.getTrackAllEncrypted());
            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added track data tag");
          }
          if (requestTlv.getEmvKeyDate() != null) {
            tlvData.put("40", requestTlv.getEmvKeyDate());
            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV key date tag");
          }

          final String encryptedPinBlock = requestTlv.getEncryptedPinBlock();
          final String encryptedPinBlockKsn = requestTlv.getEncryptedPinBlockKsn();

          // try adding online PIN block when it's available
          if (encryptedPinBlock != null) {
            // The PIN block goes under "99". Its KSN goes under "C1", and only when a PIN block
            // exists, so a KSN alone is never added.
            tlvData.put("99", encryptedPinBlock);
            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV PIN Block");
            if (encryptedPinBlockKsn != null) {
              tlvData.put("C1", encryptedPinBlockKsn);
              LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV PIN Block KSN");
            }
          }

          // check AID for CA Processing
          final ECLEmvApplicationProviderRid applicationProvider = determineProvider(requestTlv);
          final ECLAccountType debitAccountType = requestTlv.getInteracCardAccountTypeForCommerce();

          // For Interac the account type is written to "5F57" ("00" for checking, "01" for
          // savings, removed otherwise), the processing code to "37" and the STAN to "38". The
          // Canadian MAC input in postProcessEmvAuthRequest reads "37" and "38" back.
          if (applicationProvider == ECLEmvApplicationProviderRid.INTERAC) {
            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - CA Interac Processing");

            switch (debitAccountType) {
              case CHECKING:
                tlvData.put("5F57", "00");
                break;

              case SAVINGS:
                tlvData.put("5F57", "01");
                break;

              default:
                tlvData.remove("5F57"); // we definitely don't want an invalid account type tag
                break;
            }

            final ECLInteracProcessingCode processingCode;
            // Only sales and returns get a real processing code. Any other transaction type is
            // sent with UNKNOWN's code.
            if (ingenicoTransactionType == IngenicoTransactionType.SALE) {
              processingCode = ECLInteracProcessingCode.getSaleProcessingCode(debitAccountType, cardEntryType, false);
            } else if (ingenicoTransactionType == IngenicoTransactionType.RETURN) {
              processingCode = ECLInteracProcessingCode.getReturnProcessingCode(debitAccountType, cardEntryType);
            } else {
              processingCode = ECLInteracProcessingCode.UNKNOWN;
            }

            tlvData.put("37", processingCode.getCode());
            tlvData.put("38", details.getSystemTraceAuditNumber());
          }

          // The listener below may run before postProcessEmvAuthRequest returns, or later from the
          // MAC calculation callback. The captured locals must therefore stay valid after this
          // method has finished.
          postProcessEmvAuthRequest(terminalConfiguration, cardEntryType, applicationProvider, tlvData, new PostProcessEmvAuthRequestTlvDataListener() {
            @Override
            public void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String, String> tlvDataMap) {
              String tlvDataInString;
              try {
                // A TLV map that cannot be turned into a string ends the transaction with
                // ECLCardReaderEmvTlvTranslationFailure and a general wrapper error.
                tlvDataInString = TlvDictionaryTranslator.translateToString(tlvDataMap);
              } catch (TlvDictionaryTranslator.TlvJniInitializationException e) {
                LOG.info("failed to translate tlv data from outcome");
                failTransaction(readerTransaction, transactionFlow, ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure, IngenicoRbaWrapperError.GeneralError.GeneralError);
                return;
              }

              // A first generate AC of AAC on a non-refund means the card declined. The
              // transaction fails as ECLTransactionDeclined and the flow is ended with
              // CardDeclined, before any card data is passed up.
              if (isFirstGenAacForNonRefund(tlvDataMap, readerTransaction, cardEntryType) && !ECLTransactionType.isRefund(details.getType())) {
                LOG.info("First Gen AC is AAC for Non-Refund transaction");
                failTransaction(readerTransaction, transactionFlow, ECLCommerceError.Codes.ECLTransactionDeclined, IngenicoRbaWrapperError.CardReadError.CardDeclined);

                return;
              }

              // The card data carries both the translated TLV string and the map it came from.
              final ECLEmvCardData cardData = new ECLEmvCardData(applicationProvider, cardEntryType, posEntryCapability, posEntryMode, tlvDataInString, tlvDataMap);
              // Every cardholder verification capability value is advertised for EMV card data.
              cardData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));
              cardData.setTerminalOutputCapabilities(emvAuthorizationRequest.getTerminalOutputCapabilities());
              readerTransaction.getDetails().setTransactionLanguage(transactionLanguage);

              readerTransaction.getDetails().setApplicationProviderRid(applicationProvider);
              readerTransaction.getDetails().setDccDecision(emvAuthorizationRequest.getDccDecision());
              final ECLTerminalCardholderInputMode terminalCardholderInputMode = readerTransaction.getDetails().getTerminalCardholderInputMode();

              // The account type, KSN and combined track are set on the card data whether or not
              // the Interac path ran.
              cardData.setAccountType(debitAccountType);
              cardData.setKsn(requestTlv.getEncryptionKsn());
              cardData.setEncryptedCombineTrackData(requestTlv.getTrackAllEncrypted());

              // check if there's a PIN block to pass along
              if (encryptedPinBlock != null) {
                final ECLCardReaderPin cardReaderPin = new ECLCardReaderPin(toEncryptionMethod(requestTlv.getPinEncryptionMethod()), encryptedPinBlockKsn, encryptedPinBlock);
                cardData.setCardReaderPin(cardReaderPin);
              }

              // Readers where useExtraChargeInfo is true give the flow's extra-charge info to the
              // transaction details. Otherwise the card data carries lookup data from the
              // encrypted track and PIN block, with confirmation IN_POS, so the POS does the
              // extra-charge lookup.
              if (useExtraChargeInfo(terminalCardholderInputMode)) {
                readerTransaction.getDetails().setExtraChargeInfo(emvAuthorizationRequest.getExtraChargeInfo());
              } else {
                cardData.setExtraChargeLookupData(new ECLCardEligibilityLookupData(ECLCardEligibilityLookupData.ExtraChargeLookupDataType.ENCRYPTED_TRACK_DATA, requestTlv.getEncryptionKsn(),
                    requestTlv.getTrackAllEncrypted(),
                    emvAuthorizationRequest.getTrackDataFormat(),
                    ECLExtraChargeType.NONE, ECLExtraChargeConfirmationOption.IN_POS, encryptedPinBlock, encryptedPinBlockKsn, posEntryMode, cardEntryType));

                cardData.setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption.IN_POS);
              }

              cardData.setEmvCardEntryType(emvAuthorizationRequest.getEmvCardEntryType());
              // The bypass flags are only ever switched on here; see applyBypassCreditSurcharge
              // and applyBypassDcc.
              applyBypassCreditSurcharge(readerTransaction, emvAuthorizationRequest.getBypassSurcharge());
              applyBypassDcc(readerTransaction, emvAuthorizationRequest.isBypassDcc());
              cardData.setIsEmvContactFallback(emvAuthorizationRequest.isEmvContactFallback());
              applyCardReadCapabilities(emvAuthorizationRequest, cardData);

              LOG.debug("onPostProcessEmvAuthRequestTlvDataCompleted: Card Entry Type = {}", cardEntryType.toString());
              LOG.debug("onPostProcessEmvAuthRequestTlvDataCompleted: TLV Data = {}", tlvDataInString);

              transactionListener.providedEMVCardData(readerTransaction, cardData);
            }

            // A failed MAC calculation fails the transaction and completes the listener with the
            // calculator's error.
            @Override
            public void onPostProcessEmvAuthRequestTlvDataFailed(ECCError eccError) {
              transactionListener.transactionFailed(readerTransaction, eccError);
              transactionListener.completed();
            }

            @Override
            public void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress) {
              transactionListener.progress(progress);
            }
          });
        }
      }

      // Only a Canadian terminal with an Interac application where requiresMacCalculation holds
      // computes a MAC. The MAC goes into "36" and its KSN into "39". Every other path completes
      // at once with the map unchanged.
      private void postProcessEmvAuthRequest(final IngenicoTerminalConfiguration terminalConfiguration,
          final ECLCardEntryType cardEntryType,
          final ECLEmvApplicationProviderRid applicationProvider,
          final HashMap<String, String> tlvDataMap,
          final PostProcessEmvAuthRequestTlvDataListener listener) {

        if (terminalConfiguration.getCountryCode() == ECLCountryCode.CA) {
          // for Canadian INTERAC transactions, check if we need to do a mac value calculation
          if (applicationProvider == ECLEmvApplicationProviderRid.INTERAC
                  && requiresMacCalculation(cardEntryType, terminalConfiguration)) {

            // The MAC input is taken from the tags already placed in the map, so this step must
            // run after "37" and "38" are set.
            final ECCSensitiveDataInterface macData = buildMacData(terminalConfiguration,
                    tlvDataMap.get("37"), // processing code
                    tlvDataMap.get("9F02"), // amount
                    tlvDataMap.get("38"), // STAN
                    tlvDataMap.get("57")); // track 2

            // The data is passed as pre-encoded because buildMacData already Base64-encodes the
            // text part.
            calculateMacValue(ECLMacValueData.MacType.CANADA, macData, true, new CardReaderStateMachine.CalculateMacValueStateListener() {
              @Override
              public void calculatedMacValue(ECLMacValueData macValueData) {
                tlvDataMap.put("36", macValueData.getMacValue().getData());

                ECCSensitiveDataInterface macKsn = macValueData.getMacKsn();
                // The MAC KSN tag is written only when the calculation returned a non-empty KSN.
                if (macKsn != null) {
                  String macKsnData = macKsn.getData();
                  if (macKsnData != null && !macKsnData.isEmpty()) {
                    tlvDataMap.put("39", macKsnData);
                  }
                }
                listener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvDataMap);
              }

              // The state-machine lifecycle callbacks have nothing to do here; only the result,
              // failure and progress are passed on.
              public void started() {

              }

              @Override
              public void completed() {

              }

              public void alreadyThere() {

              }

              public void inProgress() {

              }

              @Override
              public void failed(ECCError eccError) {
                listener.onPostProcessEmvAuthRequestTlvDataFailed(eccError);
              }

              public void progress(ECLTransactionProgress progress) {
                listener.onPostProcessEmvAuthRequestTlvDataProgress(progress);
              }
            });
          } else {
            // no need to do a mac value calculation
            listener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvDataMap);
          }
        } else {
          // this is not a CA transaction, no mac calculation needed
          listener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvDataMap);
        }
      }

      // Reconciles the terminal's confirmation result with the host outcome already stored on the
      // transaction, or creates an outcome when none exists. The listener is called with the
      // outcome whether or not TLV data came back.
      public void onEmvAuthConfirmationDataAvailable(final IngenicoEmvAuthorizationConfirmation authorizationResult) {
        if (null != cardReader.getActiveTransaction()) {
          final IngenicoTlvData tlv = authorizationResult.getTlvData();
          ECLCardTransactionOutcome outcome = readerTransaction.getOutcome();

          if (tlv != null) {
            LOG.debug("tlv: {}", tlvToString(tlv));
            final String tsi = tlv.getEmvTagValue(TSI_TAG);
            // The terminal's own verdict, taken from the non-EMV confirmation response code;
            // UNKNOWN when that tag is missing.
            ECLTransactionAuthorizationResult emvAuthResult = toAuthorizationResult(tlv);

            if (outcome != null) {
              if (outcome instanceof ECLEmvCardTransactionOutcome) {
                final ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;

                // Host approved but the card did not: the outcome is reversed with the card's
                // result if the transaction allows reversal. Otherwise the card's result is
                // replaced by APPROVED, so the host approval stands.
                if (outcome.isApproved() && emvAuthResult != ECLTransactionAuthorizationResult.APPROVED) {
                  if (readerTransaction.getDetails().isReverseAllowed()) {
                    emvOutcome.reverse(emvAuthResult);
                  } else {
                    emvAuthResult = ECLTransactionAuthorizationResult.APPROVED;
                    outcome.updateResult(emvAuthResult);
                  }
                } else if (outcome.isApproved() && (ECLTransactionAuthorizationResult.APPROVED != emvAuthResult || !outcome.isPartialOrOfflineApproval())) {
                  outcome.updateResult(emvAuthResult);
                }

                emvOutcome.setIccFinalTsi(tsi);
                final String scriptResult = tlv.getEmvTagValue(SCRIPT_RESULT_TAG);
                emvOutcome.setIccIssuerScriptResults(scriptResult);
              } else {
                LOG.warn("outcome not for emv");
              }
            } else {
              // With no host outcome yet, one is built from the terminal's verdict and the
              // confirmation TLV: AID, label, Interac account type and masked PAN.
              outcome = new ECLEmvCardTransactionOutcome(emvAuthResult, new Date(), tsi);
              ((ECLEmvCardTransactionOutcome) outcome).setApplicationAid(tlv.getApplicationAid())
                  .setApplicationName(tlv.getApplicationLabel())
                  .setDebitAccountType(tlv.getInteracCardAccountTypeForCommerce())
                  .setApplicationPan(tlv.getMaskedPan());
              outcome.setCardEntryType(toCardEntryType(authorizationResult.getCardSource()));
              readerTransaction.setOutcome(outcome);
            }
          } else {
            // Without TLV data the outcome goes to the listener exactly as stored, which may be
            // null.
            LOG.warn("NULL tlv data");
          }

          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          transactionListener.providedAuthorizationConfirmation(readerTransaction, outcome);
        }
      }

      // Legacy Base64 data is passed through and 3-byte ASCII is labelled SIG_BIN_2. Any other
      // format asks the POS for a signature with DEVICE_CAPTURE_DATA_FORMAT_NOT_SUPPORTED instead.
      public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onSignatureCaptureDataAvailable");
          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          final IngenicoSignatureCaptureDataFormat format = ingenicoSignatureCaptureResponse.getDataFormat();
          String data = ingenicoSignatureCaptureResponse.getSignatureData();
          ECLSignatureData signatureData = null;
          if (format == IngenicoSignatureCaptureDataFormat.LEGACY_BASE_64) {
            // Pass through
            signatureData = new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, data);
          } else if (format == IngenicoSignatureCaptureDataFormat.BYTE_3_ASCII) {
            signatureData = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2, data);
          }

          if (signatureData != null) {
            transactionListener.signatureProvided(readerTransaction, readerTransaction.getOutcome(), signatureData);
          } else {
            transactionListener.signatureRequired(readerTransaction, readerTransaction.getOutcome(), ECLSignatureRequestReason.DEVICE_CAPTURE_DATA_FORMAT_NOT_SUPPORTED);
          }
        }
      }

      // Reasons are mapped one to one, and unmatched ones become UNKNOWN. A cancelled device
      // capture is reported as a cancelled signature rather than as a new signature request.
      public void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onSignatureRequired");

          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          ECLSignatureRequestReason eclSignatureRequestReason;
          switch (signatureRequestReason) {
            case CVM_REQUIRED_DEVICE_CAPTURE_ERROR:
              eclSignatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
              break;

            case CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED:
              eclSignatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
              break;

            case CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED:
              eclSignatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED;
              break;

            default:
              eclSignatureRequestReason = ECLSignatureRequestReason.UNKNOWN;
              break;
          }

          if (eclSignatureRequestReason == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
            transactionListener.signatureProvided(readerTransaction, readerTransaction.getOutcome(), ECLSignatureData.createCancelledSignature());
          } else {
            transactionListener.signatureRequired(readerTransaction, readerTransaction.getOutcome(), eclSignatureRequestReason);
          }
        }
      }

      public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse ingenicoGratuityEntryResponse) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onGratuityEntryAvailable");
          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          final ECLMoney gratuity = ingenicoGratuityEntryResponse.getGratuityAmount();
          transactionListener.gratuityAmountProvided(readerTransaction, gratuity);
        }
      }

      // Stricter than the other callbacks: it fires only when this exact transaction is the active
      // one, so a finished flow cannot complete a newer transaction.
      public void onEmvTransactionCompleted() {
        if (readerTransaction == cardReader.getActiveTransaction()) {
          StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          transactionListener.transactionCompleted(readerTransaction, readerTransaction.getOutcome());
          transactionListener.completed();
        }
      }

      // With an outcome, the error is attached, an approved EMV outcome is reversed, and the
      // outcome goes out as completed. Without one, the transaction is reported as failed. The
      // listener is completed in both cases.
      public void onEmvTransactionFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.debug("RBACardReader.onEmvTransactionFailed error: {}", ingenicoRbaWrapperError);
          final ECCError error = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
          final ECLCardTransactionOutcome outcome = readerTransaction.getOutcome();
          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();

          if (outcome != null) {
            outcome.setError(error);

            // reverse an approved EMV outcome
            if (outcome instanceof ECLEmvCardTransactionOutcome) {
              final ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
              if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                emvOutcome.reverse();
              }
            }

            transactionListener.transactionCompleted(readerTransaction, outcome);
          } else {
            transactionListener.transactionFailed(readerTransaction, error);
          }

          transactionListener.completed();
        }
      }

      // Ignored responses are only logged.
      public void onIgnoredCardEligibilityLookupOutcome() {
        LOG.debug("Extra Charge lookup Outcome not accepted");
      }

      public void onIgnoredEmvExtApplicationSelectionResponse() {
        LOG.debug("EMV External Application Selection Response Not Accepted");
      }

      public void onIgnoredExtPaymentTypeSelectionResponse() {
        LOG.debug("External Payment Type Selection Response Not Accepted");
      }

      public void onIgnoredExtAccountTypeSelectionResponse() {
        LOG.debug("External Account Type Selection Response Not Accepted");
      }

      public void onIgnoredAuthResponse() {
        LOG.debug("auth response not accepted");
      }

      public void onIgnoredEmvTransactionStart() {
        LOG.debug("start txn not accepted");
      }

      public void onIgnoredEmvTransactionEnd() {
        LOG.debug("end txn not accepted");
      }

      // The reader's language is reduced to its fallback before the listener sees it.
      public void onLanguageChangedOnCardReader(ECLLanguageInformation eclLanguage) {
        if (null != cardReader.getActiveTransaction()) {
          LOG.info("RBACardReader(TransactionFlowListener): onLanguageChangedOnCardReader");
          StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          if (transactionListener != null) {
            transactionListener.cardReaderLanguageChanged(ECLLanguageUtils.getFallbackLanguage(eclLanguage));
          }
        }
      }

      // Not gated on an active transaction, so finalization reaches the transaction's listener
      // even after the card reader has moved on.
      public void transactionFinalized() {
        LOG.debug("transaction finalized");
        StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
        transactionListener.transactionFinalized(readerTransaction);
      }

      // Builds ECLMagStripeCardData from the wrapper's card data, PIN data and request fields,
      // records language, AVS zip and DCC decision on the transaction details, and passes the card
      // data up.
      public void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest authorizationRequest) {
        if (null != cardReader.getActiveTransaction()) {
          // convert IngenicoCardData to MagCardData!

          final IngenicoCardData cardData = authorizationRequest.getCardData();
          final ECLCardEntryType cardEntryType = toCardEntryType(cardData.getCardSource());
          final IngenicoTerminalConfiguration terminalConfiguration = wrapper.getTerminalConfiguration();
          final ECLPosEntryCapability posEntryCapability = toPosEntryCapability(terminalConfiguration);
          final ECLPosEntryMode posEntryMode = authorizationRequest.getPosEntryMode();
          // Card presence is worked out from the entry mode rather than taken from the request.
          final ECLMagStripeCardData magStripeCardData = new ECLMagStripeCardData(cardEntryType, posEntryCapability, posEntryMode,
              ECLPosEntryModeUtil.determineCardPresenceFromEntryMode(posEntryMode));
          // Only a DEBIT payment type gives a debit card; every other payment type, null included,
          // is treated as credit.
          magStripeCardData.setCardType(toCardType(authorizationRequest.getPaymentType()));
          magStripeCardData.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
          magStripeCardData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));
          magStripeCardData.setTerminalOutputCapabilities(authorizationRequest.getTerminalOutputCapabilities());
          applyCardReadCapabilities(authorizationRequest, magStripeCardData);

          final IngenicoPinData pinData = authorizationRequest.getPinData();
          String encryptedPinBlock = null;
          String encryptedPinBlockKsn = null;

          // A PIN block is attached only when the wrapper returned PIN data; its method is mapped
          // by toEncryptionMethod.
          if (pinData != null) {
            encryptedPinBlock = pinData.getPinData();
            encryptedPinBlockKsn = pinData.getKsn();
            final ECLEncryptionMethod method = toEncryptionMethod(pinData.getEncryptionMethod());
            magStripeCardData.setCardReaderPin(new ECLCardReaderPin(method, encryptedPinBlockKsn, encryptedPinBlock));
          }

          magStripeCardData.setFallback(cardData.isSwipeFallback());
          magStripeCardData.setEncryptedCombineTrackData(cardData.getTrackAllEncrypted());
          magStripeCardData.setEncryptedTrack1Data(cardData.getTrack1encrypted());
          magStripeCardData.setTrack1Data(cardData.getTrack1());
          magStripeCardData.setEncryptedTrack2Data(cardData.getTrack2encrypted());
          final String expiryDateString = cardData.getExpirationDate();
          // A null expiry leaves the card data's default in place instead of writing null.
          if (expiryDateString != null) {
            magStripeCardData.setExpirationDate(expiryDateString);
          }
          magStripeCardData.setFirstName(cardData.getCardholderFirstName());
          magStripeCardData.setLastName(cardData.getCardholderLastName());
          magStripeCardData.setKsn(cardData.getEncryptionKsn());
          magStripeCardData.setMaskedPan(cardData.getPan());
          magStripeCardData.setServiceCode(cardData.getServiceCode());
          magStripeCardData.setEncryptedCvv(cardData.getCvv());

          // Only checking and savings set an account type; other values leave it unset.
          if (authorizationRequest.getAccountType() != null) {
            switch (authorizationRequest.getAccountType()) {
              case CHECKING:
                magStripeCardData.setAccountType(ECLAccountType.CHECKING);
                break;

              case SAVINGS:
                magStripeCardData.setAccountType(ECLAccountType.SAVINGS);
                break;

              default:
                break;
            }
          }

          readerTransaction.getDetails().setTransactionLanguage(authorizationRequest.getTransactionLanguage());
          readerTransaction.getDetails().setAvsZipCode(authorizationRequest.getAvsZip());
          readerTransaction.getDetails().setDccDecision(authorizationRequest.getDccDecision());

          final ECLTerminalCardholderInputMode terminalCardholderInputMode = readerTransaction.getDetails().getTerminalCardholderInputMode();
          // Same extra-charge choice as on the EMV path, with the lookup data built from this card
          // data's KSN and combined encrypted track.
          if (useExtraChargeInfo(terminalCardholderInputMode)) {
            readerTransaction.getDetails().setExtraChargeInfo(authorizationRequest.getExtraChargeInfo());
          } else {
            magStripeCardData.setExtraChargeLookupData(new ECLCardEligibilityLookupData(ECLCardEligibilityLookupData.ExtraChargeLookupDataType.ENCRYPTED_TRACK_DATA, magStripeCardData.getKsn(),
                magStripeCardData.getEncryptedCombineTrackData(),
                authorizationRequest.getTrackDataFormat(),
                ECLExtraChargeType.NONE, ECLExtraChargeConfirmationOption.IN_POS, encryptedPinBlock, encryptedPinBlockKsn, posEntryMode, cardEntryType));

            magStripeCardData.setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption.IN_POS);
          }

          applyBypassCreditSurcharge(readerTransaction, authorizationRequest.getBypassSurcharge());

          final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
          transactionListener.providedMagStripeCardData(readerTransaction, magStripeCardData);
        }
      }

      // Session-key needs are passed on without checking for an active transaction.
      public void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
        final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
        transactionListener.needsConfigurationSessionKeys(readerTransaction, sessionKeyTypes);
      }
    });

    // The flow properties are copied from the transaction details; the flow reads them when
    // startTransaction runs on the dispatcher.
    final IngenicoTransactionFlowProperties transactionFlowProperties = new IngenicoTransactionFlowProperties();
    transactionFlowProperties.setOrigin(details.getOrigin());
    transactionFlowProperties.setSkipAmountOnCardEntryPrompt(details.getSkipAmountOnCardEntryPrompt());
    transactionFlowProperties.setSupportedCardReaderModes(toCardReaderModes(details));
    transactionFlowProperties.setTransactionBaseAmount(details.getTotal());
    transactionFlowProperties.setTransactionType(toTransactionType(details.getType()));
    transactionFlowProperties.setRequireAvsForManualKeyTransaction(details.getRequireAvsForManualKeyTransaction());
    final String tryCreditSurchargeBypass = details.getBypassCreditSurcharge();
    // Bypass is requested only for the value "Y" in any case: "y" gives true, while "N", "" and
    // null give false.
    transactionFlowProperties.setBypassSurchargeIfAllowed(tryCreditSurchargeBypass != null && "Y".compareToIgnoreCase(tryCreditSurchargeBypass) == 0);
    transactionFlowProperties.setDccSupported(details.isDccSupported());

    // EBT-only transactions restrict the allowed payment types to that EBT type
    if (details.getAllowedCards().equals(EnumSet.of(ECLCardType.EBT_FOOD_STAMP))) {
      transactionFlowProperties.setAllowedPaymentTypes(EnumSet.of(IngenicoPaymentType.EBT_FOOD_STAMP));
    } else if (details.getAllowedCards().equals(EnumSet.of(ECLCardType.EBT_CASH_BENEFIT))) {
      transactionFlowProperties.setAllowedPaymentTypes(EnumSet.of(IngenicoPaymentType.EBT_CASH_BENEFIT));
    }

    transactionFlowProperties.setOriginalTransactionAid(details.getOriginalTransactionAid());
    transactionFlowProperties.setCardPresent(details.getCardPresent());
    transactionFlowProperties.setReverseAllowed(details.isReverseAllowed());
    transactionFlowProperties.setAvsZip(details.getAvsZipCode());
    transactionFlowProperties.setTimeZone(details.getTimeZone());

    if (details.isGratuitySupported()) {
      transactionFlowProperties.setUseGratuityFlow(true);
      transactionFlowProperties.setGratuityCustomEntryAllowed(details.isGratuityCustomAmountAllowed());
      transactionFlowProperties.setGratuityQuickValues(details.getGratuityQuickValues());
    }

    transactionFlowProperties.setCashbackSupported(details.isCashbackSupported());
    transactionFlowProperties.setCashBackLimit(details.getCashbackLimit());

    // Each allowed card is converted; cards with no wrapper payment type are skipped. The result
    // is added to the set the properties already hold.
    if (!details.getAllowedCards().isEmpty()) {
      for (final ECLCardType commerceType : details.getAllowedCards()) {
        final IngenicoPaymentType ingenicoType = RBAWrapperPaymentTypeToTenderType.convert(commerceType);

        if (ingenicoType == null) {
          continue;
        }

        transactionFlowProperties.getAllowedPaymentTypes().add(ingenicoType);
      }
    }

    // If the transaction specifies that signatures are required for non emv credit cards, add the rule
    if (details.isNonEmvCreditSignatureRequired()) {
      // The non-EMV credit signature rule is added only when the details ask for it; otherwise no
      // rule is added here.
      transactionFlowProperties.addTransactionFlowSignatureRule(new IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED));
    }
    transactionFlowProperties.setSignatureOption(details.getSignatureOption());

    // start the transaction flow
    dispatcher.postRunnable(() -> {
      // Inform commerce transaction started
      final StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
      transactionListener.transactionStarted(readerTransaction);

      transactionFlow.startTransaction(transactionFlowProperties);
    });
  }

  /**
   * Reports the failure to the listener and completes it before ending the flow with the wrapper
   * error, so the listener is done before the flow reacts.
   */
  private void failTransaction(RBACardReaderTransaction readerTransaction, DefaultTransactionFlow transactionFlow, ECLCommerceError.Codes commerceError,
      IngenicoRbaWrapperError ingenicoRbaWrapperError) {
    StateMachineTransactionStateListener transactionListener = readerTransaction.getListener();
    transactionListener.transactionFailed(readerTransaction, new ECLCommerceError(commerceError));
    transactionListener.completed();
    transactionFlow.endTransactionWithError(ingenicoRbaWrapperError);
  }

  /**
   * An s3000 model, in any letter case, always returns false, which sends extra-charge handling to
   * the POS. On other models it is true unless the input mode is IN_POS, and a null mode also
   * gives true. It reads the cached attributes, so they must have been filled by then.
   */
  private boolean useExtraChargeInfo(ECLTerminalCardholderInputMode terminalCardholderInputMode) {
    if (cardReaderAttributes.getModel().compareToIgnoreCase("s3000") == 0) {
      return false;
    }
    
    return terminalCardholderInputMode != ECLTerminalCardholderInputMode.IN_POS;
  }

  /**
   * Contact EMV always needs a MAC. Any other entry needs one only when the terminal uses DUKPT
   * PIN encryption, and a null configuration counts as not DUKPT.
   */
  private boolean requiresMacCalculation(ECLCardEntryType cardEntryType, IngenicoTerminalConfiguration terminalConfiguration) {
    if (cardEntryType == ECLCardEntryType.EMV_CONTACT) {
      return true;
    }

    if ((terminalConfiguration != null) && (terminalConfiguration.getPinEncryptionMethod() == PinEncryptionMethod.DUKPT)) {
      return true;
    }

    return false;
  }

  /**
   * When the reader cannot take a PIN, the card data says PIN_INCAPABLE with no length capability.
   * Otherwise only the length capability is copied, and the entry capability keeps its default.
   */
  private void applyCardReadCapabilities(IngenicoTransactionFlowAuthorizationRequestBase authorizationRequest, ECLCardData cardData) {
    if (!authorizationRequest.supportPinEntryOnCardReader()) {
      cardData.setPinEntryCapability(ECLCardReaderPinEntryCapability.PIN_INCAPABLE);
      cardData.setPinLengthCapability(ECLCardReaderPinLengthCapability.NONE);
    } else {
      cardData.setPinLengthCapability(authorizationRequest.getPinLengthCapability());
    }

    cardData.setMposAcceptanceDevice(authorizationRequest.getMPosAcceptanceDeviceMode());

    cardData.setTrackDataFormat(authorizationRequest.getTrackDataFormat());
  }

  /**
   * Renders TLV data for debug logging only. A null input, or any translation error, gives null
   * instead of an exception.
   */
  private String tlvToString(IngenicoTlvData tlv) {
    if (tlv == null) {
      return null;
    }

    final Set<String> tags = tlv.getEmvTags();

    final Map<String, String> tempTags = new HashMap<>();
    for (String tag : tags) {
      tempTags.put(tag, tlv.getEmvTagValue(tag));
    }

    // trying to translate, ignoring errors along the way.
    try {
      return TlvDictionaryTranslator.translateToString(tempTags);
    } catch (Exception e) {

    }

    return null;
  }

  private ECLCardType toCardType(IngenicoPaymentType paymentType) {
    if (paymentType == IngenicoPaymentType.DEBIT) {
      return ECLCardType.DEBIT;
    }

    return ECLCardType.CREDIT;
  }

  /**
   * Used only by retrieveCardData. Both swipe sources become SWIPED, or MSR fallback when the
   * swipe was a fallback. Chip contact becomes the CVV/iCVV mode, or the contactless fallback
   * mode. Unlisted sources become NO_MATCH.
   */
  private ECLPosEntryMode toPosEntryMode(IngenicoCardData rbaCardData) {
    if (rbaCardData == null) {
      return null;
    }

    ECLPosEntryMode posEntryMode;
    switch (rbaCardData.getCardSource()) {
      case MSD_PROXIMITY:
        posEntryMode = ECLPosEntryMode.MSD_PROXIMITY;
        break;

      case MANUAL_ENTRY:
        posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN;
        break;

      case SWIPE:
      case SWIPE2:
        posEntryMode = rbaCardData.isSwipeFallback() ? ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK
            : ECLPosEntryMode.SWIPED;
        break;

      case CHIP_PROXIMITY:
        posEntryMode = ECLPosEntryMode.EMV_CHIP_PROXIMITY;
        break;

      case CHIP_CONTACT:
      case QUICK_CHIP_CONTACT:
        posEntryMode = rbaCardData.isEmvContactFallback() ? ECLPosEntryMode.EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP
            : ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;
        break;

      default:
        posEntryMode = ECLPosEntryMode.NO_MATCH;
        break;
    }

    return posEntryMode;
  }

  /**
   * Quick chip is treated as ordinary contact EMV. SWIPE2 isn't listed, so it falls to UNKNOWN
   * here, while toPosEntryMode does list it.
   */
  private ECLCardEntryType toCardEntryType(IngenicoCardSource rbaSource) {
    switch (rbaSource) {
      case MSD_PROXIMITY:
        return ECLCardEntryType.MSD_PROXIMITY;

      case MANUAL_ENTRY:
        return ECLCardEntryType.MANUALLY_ENTERED;

      case SWIPE:
        return ECLCardEntryType.SWIPE;

      case CHIP_PROXIMITY:
        return ECLCardEntryType.EMV_PROXIMITY;

      case CHIP_CONTACT:
      case QUICK_CHIP_CONTACT:
        return ECLCardEntryType.EMV_CONTACT;

      case MOBILE:
        return ECLCardEntryType.MOBILE;

      default:
        return ECLCardEntryType.UNKNOWN;
    }

  }

  /**
   * Adds a wrapper reader mode for each entry type the details support; an unsupported type is
   * simply absent from the set.
   */
  private CardReaderModes toCardReaderModes(ECLCardReaderTransactionDetails details) {
    final Set<IngenicoCardReaderMode> modes = new HashSet<>();
    if (details.doesSupportEntryMode(ECLCardEntryType.SWIPE)) {
      modes.add(IngenicoCardReaderMode.SWIPE);
    }

    if (details.doesSupportEntryMode(ECLCardEntryType.MSD_PROXIMITY)) {
      modes.add(IngenicoCardReaderMode.MSD_PROXIMITY);
    }

    if (details.doesSupportEntryMode(ECLCardEntryType.EMV_CONTACT)) {
      modes.add(IngenicoCardReaderMode.CHIP_CONTACT);
    }

    if (details.doesSupportEntryMode(ECLCardEntryType.EMV_PROXIMITY)) {
      modes.add(IngenicoCardReaderMode.CHIP_PROXIMITY);
    }

    if (details.doesSupportEntryMode(ECLCardEntryType.MANUALLY_ENTERED)) {
      modes.add(IngenicoCardReaderMode.MANUAL_ENTRY);
    }

    if (details.doesSupportEntryMode(ECLCardEntryType.MOBILE)) {
      modes.add(IngenicoCardReaderMode.MOBILE);
    }

    return new CardReaderModes(modes);
  }

  /**
   * The response code tag is hex-decoded to text and looked up. APPROVED and COMPLETED both give
   * APPROVED, DECLINED gives DECLINED and ERROR gives SYSTEM_ERROR. A missing tag, or any other
   * code, leaves UNKNOWN.
   */
  private ECLTransactionAuthorizationResult toAuthorizationResult(final IngenicoTlvData tlv) {
    ECLTransactionAuthorizationResult authorizationResult = ECLTransactionAuthorizationResult.UNKNOWN;
    String responseCodeString = hexToString(tlv.getNonEmvTagValue(CONFIRMATION_RESPONSE_CODE_TAG));

    if (null != responseCodeString) {
      final IngenicoConfirmationResponseCode responseCode = IngenicoConfirmationResponseCode.getByCode(responseCodeString);

      switch (responseCode) {
        case APPROVED:
          LOG.debug("approved");
          authorizationResult = ECLTransactionAuthorizationResult.APPROVED;
          break;

        case DECLINED:
          LOG.debug("declined");
          authorizationResult = ECLTransactionAuthorizationResult.DECLINED;
          break;

        case COMPLETED:
          authorizationResult = ECLTransactionAuthorizationResult.APPROVED;
          break;

        case ERROR:
          LOG.debug("error");
          authorizationResult = ECLTransactionAuthorizationResult.SYSTEM_ERROR;
          break;

        default:
          break;
      }
    }

    return authorizationResult;
  }

  /**
   * Only master session and DUKPT carry over; null or any other method gives UNKNOWN.
   */
  private ECLEncryptionMethod toEncryptionMethod(final IngenicoPinEntryEncryptionMethod method) {
    if (method != null) {
      switch (method) {
        case MASTER_SESSION:
          return ECLEncryptionMethod.MASTER_SESSION;

        case DUKPT:
          return ECLEncryptionMethod.DUKPT;

        default:
          return ECLEncryptionMethod.UNKNOWN;
      }
    }

    return ECLEncryptionMethod.UNKNOWN;
  }

  /**
   * Decodes a hex string into bytes and reads them as UTF-8, so "4142" gives "AB". Null in gives
   * null out.
   */
  private String hexToString(final String hexString) {
    String convertedString = null;
    if (hexString != null) {
      final byte[] hexBytes = HexDataUtil.hexStringToByteArray(hexString);
      convertedString = new String(hexBytes, CHARSET);
    }

    return convertedString;
  }

  /**
   * Reports the external failure and completes the listener, then ends the flow with the mapped
   * wrapper error so the terminal leaves the transaction.
   */
  public void handleErrorBeforeInteraction(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
    LOG.debug("RBACardReader: handleErrorBeforeInteraction");

    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, error);
    listener.completed();

    // map the ECCError to a wrapper error
    final IngenicoRbaWrapperError wrapperError = toWrapperError(error);
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(wrapperError);
  }

  /**
   * Stores the host outcome and the current listener, runs the MAC pre-check, and then sends the
   * terminal an EMV response. The response is built from the outcome's TLV map, response flags and
   * surcharge status. A failed pre-check reports the outcome or error instead and cancels the
   * flow.
   */
  public void handleEmvTransactionOutcome(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECLEmvCardTransactionOutcome outcome) {

    LOG.info("RBACardReader: handleEmvTransactionOutcome");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    // Later flow callbacks fetch the listener and outcome from the transaction, so both are
    // replaced before the terminal is answered.
    rbaCardReaderTransaction.setListener(listener);
    rbaCardReaderTransaction.setOutcome(outcome);

    preProcessEmvOutcome(cardReaderTransaction, outcome, new PreProcessEmvTransactionOutcomeListener() {
      @Override
      public void onPreProcessEmvTransactionOutcomeCompleted() {
        final IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(outcome.getAuthorizationResult());

        // Whether the application is AMEX changes how the outcome is turned into TLV tags.
        final boolean isAmex = cardReaderTransaction.getDetails().getApplicationProviderRid() == ECLEmvApplicationProviderRid.AMEX;
        final Map<String, String> tlvData = EmvCardTransactionOutcomeTLVConversion.toMap(outcome, isAmex);

        for (final String key : tlvData.keySet()) {
          final String value = tlvData.get(key);
          // Tags with null values are left out of the response rather than sent empty.
          if (value != null) {
            response.putEmvTagValue(key, value);
            LOG.debug("RBACardReader: handleEmvTransactionOutcome - adding {} tag with {} to response", key, value);
          }
        }

        response.addAuthorizationResponseFlag(outcome.getProcessingResponseFlags());
        response.setSurchargeStatus(outcome.getSurchargeStatus());
        LOG.debug("RBACardReader: handleEmvTransactionOutcome - adding the following response flags: {}", outcome.getProcessingResponseFlags().toString());

        rbaCardReaderTransaction.getTransactionFlow().sendEmvAuthResponse(response);
      }

      @Override
      public void onPreProcessEmvTransactionOutcomeFailed(ECCError eccError) {
        // pre-processing of the emv outcome failed, so fail the entire transaction
        final StateMachineTransactionStateListener transactionListener = rbaCardReaderTransaction.getListener();
        // When an outcome exists it keeps the pre-check error, and an approved one is reversed
        // before it is reported as completed; with no outcome, only the error is reported.
        if (outcome != null) {
          outcome.setError(eccError);

          // Reverse if approved
          if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
            outcome.reverse();
          }

          transactionListener.transactionCompleted(rbaCardReaderTransaction, outcome);
        } else {
          transactionListener.transactionFailed(rbaCardReaderTransaction, eccError);
        }

        transactionListener.completed();

        // Send cancel to DTF
        rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
      }

      @Override
      public void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress) {
        listener.progress(progress);
      }
    });
  }

  /**
   * Only a Canadian terminal with an Interac contact transaction checks the host's MAC; every
   * other case completes at once. The MAC is recomputed over the outcome's fields and compared
   * with the outcome's MAC value, and a mismatch fails with
   * ECLCardReaderMacValueVerificationFailure.
   */
  private void preProcessEmvOutcome(final CardReaderTransaction cardReaderTransaction,
                                    final ECLEmvCardTransactionOutcome outcome,
                                    final PreProcessEmvTransactionOutcomeListener listener) {
    RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    ECLCardReaderTransactionDetails cardReaderTransactionDetails = rbaCardReaderTransaction.getDetails();

    IngenicoTerminalConfiguration terminalConfiguration = wrapper.getTerminalConfiguration();

    if (terminalConfiguration.getCountryCode() == ECLCountryCode.CA) {
      // check application provider RID
      if (cardReaderTransactionDetails.getApplicationProviderRid() == ECLEmvApplicationProviderRid.INTERAC
              && cardReaderTransactionDetails.getCardEntryType() == ECLCardEntryType.EMV_CONTACT) {

        // The validation input is plain text and is passed as not pre-encoded, unlike the request
        // MAC.
        final ECCSensitiveDataInterface macData = buildValidationMacData(
                outcome.getDebitProcessingCode(), outcome.getMacAmount(),
                outcome.getSystemTraceAuditNumber(), outcome.getRetrievalReferenceNumber(),
                outcome.getDebitResponseCode());

        validateMacValue(ECLMacValueData.MacType.CANADA, macData, false, outcome.getMacValue(), new CardReaderStateMachine.ValidateMacValueStateListener() {
          @Override
          public void validatedMacValue(boolean matches) {
            if (matches) {
              listener.onPreProcessEmvTransactionOutcomeCompleted();
            } else {
              listener.onPreProcessEmvTransactionOutcomeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure));
            }
          }

          // The state-machine lifecycle callbacks have nothing to do here; only the match result,
          // failure and progress are passed on.
          public void started() {

          }

          @Override
          public void completed() {

          }

          public void alreadyThere() {

          }

          public void inProgress() {

          }

          @Override
          public void failed(ECCError eccError) {
            listener.onPreProcessEmvTransactionOutcomeFailed(eccError);
          }

          public void progress(ECLTransactionProgress progress) {
            listener.onPreProcessEmvTransactionOutcomeProgress(progress);
          }
        });
      } else {
        // no need to do a mac value calculation
        listener.onPreProcessEmvTransactionOutcomeCompleted();
      }
    } else {
      // this is not a CA transaction, no mac calculation needed
      listener.onPreProcessEmvTransactionOutcomeCompleted();
    }
  }

  /**
   * Same sequence as handleErrorBeforeInteraction: external failure, completion, then the flow is
   * ended with the mapped error.
   */
  public void handleEmvTransactionOutcomeError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
    LOG.debug("RBACardReader: handleEmvTransactionOutcomeError");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, error);
    listener.completed();

    // map the ECCError to a wrapper error
    final IngenicoRbaWrapperError wrapperError = toWrapperError(error);
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(wrapperError);
  }

  /**
   * Records an outcome carrying GatewayNotResponding and sends the terminal a
   * DECLINED_DUE_TO_COMMUNICATION_ERROR response with tag "8A" set to "Z3". The listener gets no
   * call here; the stored outcome and listener serve the flow's later callbacks.
   */
  public void handleEmvTransactionTransportCommunicationError(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECCError error) {
    LOG.info("RBACardReader: handleEmvTransactionTransportCommunicationError");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;

    final ECLEmvCardTransactionOutcome outcome = new ECLEmvCardTransactionOutcome.Builder()
        .error(new ECLConvergeError(ECLConvergeError.Codes.GatewayNotResponding))
        .build();

    rbaCardReaderTransaction.setOutcome(outcome);
    rbaCardReaderTransaction.setListener(listener);

    final IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
    response.putEmvTagValue("8A", "Z3");
    rbaCardReaderTransaction.getTransactionFlow().sendEmvAuthResponse(response);
  }

  /**
   * Sends the terminal a mag-stripe authorization response built from the host outcome, the device
   * serial and the RBA transaction number. The outcome is stored first, so later flow callbacks
   * see it.
   */
  public void handleMagStripeTransactionOutcome(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECLCardTransactionOutcome outcome) {
    LOG.info("RBACardReader: handleMagStripeTransactionOutcome");

    final Date date = outcome.getDateTime();
    String dateString = null;
    if (date != null) {
      // The outcome date is sent as two-digit year, month and day. With no date, null is sent.
      final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
      dateString = simpleDateFormat.format(date);
    }

    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    rbaCardReaderTransaction.setOutcome(outcome);

    String responseCode = responseCodeToString(outcome.getResponseCode());
    // Without a host response code, "AA" is sent for an approval and "ND" otherwise.
    if (responseCode.isEmpty()) {
      if (outcome.isApproved()) {
        responseCode = "AA";
      } else {
        responseCode = "ND";
      }
    }

    final IngenicoAuthorizationResponse response = new IngenicoAuthorizationResponse(dateString,
        responseCode, outcome.getAuthCode(), rbaCardReaderTransaction.getDeviceSerialNumber(),
        rbaCardReaderTransaction.getRbaTransactionNumber(), outcome.getAccountBalance(),
        toTransactionType(rbaCardReaderTransaction.getDetails().getType()),
        outcome.getAuthorizationResult());
    response.setSurchargeStatus(outcome.getSurchargeStatus());
    rbaCardReaderTransaction.getTransactionFlow().sendAuthResponse(response);
  }

  /**
   * A response code without a code string becomes "", which makes
   * handleMagStripeTransactionOutcome pick the default code.
   */
  private String responseCodeToString(final ECLResponseCode responseCode) {
    String code = responseCode.getCode();
    if (code == null) {
      code = "";
    }

    return code;
  }

  /**
   * Fails the transaction for the POS first, then sends the terminal a declined "ND" response with
   * no date, auth code or balance, so the terminal finishes its flow.
   */
  public void handleMagStripeTransactionOutcomeError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, error);
    listener.completed();

    final IngenicoAuthorizationResponse response = new IngenicoAuthorizationResponse(null, "ND", null,
        rbaCardReaderTransaction.getDeviceSerialNumber(), rbaCardReaderTransaction.getRbaTransactionNumber(), null,
        toTransactionType(rbaCardReaderTransaction.getDetails().getType()),
        ECLTransactionAuthorizationResult.DECLINED);
    rbaCardReaderTransaction.getTransactionFlow().sendAuthResponse(response);
  }

  /**
   * The chosen application is wrapped and sent to the flow; the listener is not used on this path.
   */
  public void handleEmvApplicationSelection(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECLEmvApplication emvApplication) {

    final IngenicoEmvExtApplicationSelectionResponse response = new IngenicoEmvExtApplicationSelectionResponse(emvApplication);
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    rbaCardReaderTransaction.getTransactionFlow().sendEmvApplicationSelectionResponse(response);
  }

  public void handleEmvApplicationSelectionError(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECCError error) {
    LOG.debug("RBACardReader: handleEmvApplicationSelectionError");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, error);
    listener.completed();

    // map the ECCError to a wrapper error
    final IngenicoRbaWrapperError wrapperError = toWrapperError(error);
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(wrapperError);
  }

  /**
   * Maps the chosen payment type to the wrapper type and sends it. A null or unmapped type goes
   * down the selection-error path with ECLTransactionInvalidPaymentType, which fails the
   * transaction and ends the flow.
   */
  public void handlePaymentTypeSelection(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECLPaymentType paymentType) {

    // map payment type!
    IngenicoPaymentType ingenicoPaymentType = null;

    if (paymentType != null) {
      switch (paymentType) {
        case DEBIT:
          ingenicoPaymentType = IngenicoPaymentType.DEBIT;
          break;

        case CREDIT:
          ingenicoPaymentType = IngenicoPaymentType.CREDIT;
          break;

        case EBT_CASH_BENEFIT:
          ingenicoPaymentType = IngenicoPaymentType.EBT_CASH_BENEFIT;
          break;

        case EBT_FOOD_STAMP:
          ingenicoPaymentType = IngenicoPaymentType.EBT_FOOD_STAMP;
          break;

        case STORE_CHARGE:
          ingenicoPaymentType = IngenicoPaymentType.STORE_CHARGE;
          break;

        case LOYALTY:
          ingenicoPaymentType = IngenicoPaymentType.LOYALTY;
          break;

        case PAYPAL:
          ingenicoPaymentType = IngenicoPaymentType.PAYPAL;
          break;

        default:
          ingenicoPaymentType = null;
          break;
      }
    }

    if (ingenicoPaymentType != null) {
      final IngenicoExtPaymentTypeSelectionResponse response = new IngenicoExtPaymentTypeSelectionResponse(ingenicoPaymentType);
      final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
      rbaCardReaderTransaction.getTransactionFlow().sendPaymentTypeSelectionResponse(response);
    } else {
      handlePaymentTypeSelectionError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidPaymentType));
    }
  }

  public void handlePaymentTypeSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
    LOG.debug("RBACardReader: handlePaymentTypeSelectionError");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, error);
    listener.completed();

    // map the ECCError to a wrapper error
    final IngenicoRbaWrapperError wrapperError = toWrapperError(error);
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(wrapperError);
  }

  /**
   * Only checking and savings can be sent. Null or any other account type fails the transaction
   * with ECLTransactionInvalidAccountType through handleAccountTypeSelectionError.
   */
  public void handleAccountTypeSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLAccountType accountType) {

    IngenicoAccountType ingenicoAccountType = null;

    if (accountType != null) {
      switch (accountType) {
        case CHECKING:
          ingenicoAccountType = IngenicoAccountType.CHECKING;
          break;

        case SAVINGS:
          ingenicoAccountType = IngenicoAccountType.SAVINGS;
          break;

        default:
          ingenicoAccountType = null;
          break;
      }
    }

    if (ingenicoAccountType != null) {
      final IngenicoExtAccountTypeSelectionResponse response = new IngenicoExtAccountTypeSelectionResponse(ingenicoAccountType);
      final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
      rbaCardReaderTransaction.getTransactionFlow().sendAccountTypeSelectionResponse(response);
    } else {
      handleAccountTypeSelectionError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidAccountType));
    }
  }

  public void handleAccountTypeSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
    LOG.debug("RBACardReader: handleAccountTypeSelectionError");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, error);
    listener.completed();

    // map the ECCError to a wrapper error
    final IngenicoRbaWrapperError wrapperError = toWrapperError(error);
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(wrapperError);
  }

  /**
   * A cancel on the way to disconnected is reported as a plain failure with
   * ECLCardReaderDisconnected; any other cancel is an external ECLTransactionCanceled. Either way
   * the listener completes and the flow is cancelled.
   */
  public void cancelTransactionWaitingForStartOnCardReader(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final boolean goToDisconnected) {
    LOG.info("RBACardReader: cancelTransactionWaitingForStartOnCardReader");

    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;

    if (goToDisconnected) {
      listener.transactionFailed(rbaCardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
    } else {
      listener.transactionFailedFromExternal(rbaCardReaderTransaction,
          new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }
    listener.completed();

    // send cancel to wrapper DTF
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
  }

  /**
   * Always reported as an external cancel before the flow is ended. The
   * cancelWithoutWaitingForResponse flag is not read on this path.
   */
  public void cancelTransactionWaitingOnBinLookupOutcome(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final boolean cancelWithoutWaitingForResponse) {
    LOG.info("RBACardReader: cancelTransactionWaitingOnBinLookupOutcome");

    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;

    listener.transactionFailedFromExternal(rbaCardReaderTransaction,
        new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.completed();

    // send cancel to wrapper DTF
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
  }

  /**
   * Both the EMV and mag-stripe outcome cancels go through cancelCurrentTransaction, sharing its
   * pending cancel decision.
   */
  public void cancelTransactionWaitingOnEmvOutcome(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final boolean cancelWithoutWaitingForResponse) {
    LOG.info("RBACardReader: cancelTransactionWaitingOnEmvOutcome");
    cancelCurrentTransaction(listener, cardReaderTransaction, cancelWithoutWaitingForResponse);
  }

  public void cancelTransactionWaitingOnMagStripeOutcome(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final boolean cancelWithoutWaitingForResponse) {
    LOG.info("RBACardReader: cancelTransactionWaitingOnMagStripeOutcome");
    cancelCurrentTransaction(listener, cardReaderTransaction, cancelWithoutWaitingForResponse);
  }

  /**
   * Asks the flow how it would cancel. Any answer other than unableToCancel is stored in
   * cancelAction, so the following cancelCurrentTransaction acts on the same decision rather than
   * asking again.
   */
  public boolean canCancelTransactionWaitingOnMagStripeOutcome(final CardReaderTransaction cardReaderTransaction, final boolean cancelWithoutWaitingForResponse) {
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    DefaultTransactionFlow.CancelAction ca = rbaCardReaderTransaction.getTransactionFlow().doWhatWithCancel(cancelWithoutWaitingForResponse);

    if (ca != DefaultTransactionFlow.CancelAction.unableToCancel) {
      cancelAction = ca;
      return true;
    }

    return false;
  }

  /**
   * Uses the stored cancel decision or asks the flow for one. unableToCancel only logs and leaves
   * the listener uncompleted. cancelSignature reports a cancelled signature and a completed
   * outcome, cancels the flow and completes. Any other action cancels the flow and reports the
   * cancel from the flow's end callback. The decision is cleared on every path.
   */
  private void cancelCurrentTransaction(final StateMachineTransactionStateListener listener,
      final CardReaderTransaction cardReaderTransaction,
      final boolean cancelWithoutWaitingForResponse) {

    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;

    // A decision left by canCancelTransactionWaitingOnMagStripeOutcome takes priority over asking
    // the flow again.
    if (cancelAction == null) {
      cancelAction = rbaCardReaderTransaction.getTransactionFlow().doWhatWithCancel(cancelWithoutWaitingForResponse);
    }

    if (DefaultTransactionFlow.CancelAction.unableToCancel == cancelAction) {
      LOG.info("RBACardReader.cancelMaybe eats it");
    } else {
      if (DefaultTransactionFlow.CancelAction.cancelSignature == cancelAction) {
        LOG.info("RBACardReader: cancelMaybe cancel sig");

        final ECLCardTransactionOutcome outcome = rbaCardReaderTransaction.getOutcome();
        listener.signatureProvided(cardReaderTransaction, outcome, ECLSignatureData.createCancelledSignature());
        listener.transactionCompleted(cardReaderTransaction, outcome);
      } else {
        // Any action that isn't cancelSignature or unableToCancel is handled as cancelTransaction,
        // and unexpected values are logged as errors.
        if (DefaultTransactionFlow.CancelAction.cancelTransaction != cancelAction) {
          LOG.error("RBACardReader: CancelAction Insanity {}", cancelAction);
        }

        LOG.info("RBACardReader: cancelMaybe blow it out");
        // Reported, and the reader free again, only once the flow has ended the transaction on the
        // terminal: a transaction started on an earlier report gets the terminal's answers to the
        // cancelled flow.
        rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce, () -> {
          listener.transactionFailedFromExternal(rbaCardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
          listener.completed();
        });
        // Cleared here because the return skips the clearing at the end of the method.
        cancelAction = null;
        return;
      }

      // send cancel to wrapper DTF
      rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
      listener.completed();
    }

    cancelAction = null;
  }

  /**
   * Adds ECLCardReaderDisconnected to the outcome when going to disconnected, and reverses an
   * approved EMV outcome. It then reports a cancelled signature, cancels the flow and reports the
   * outcome as completed. The outcome may be null, in which case it is passed on as null.
   */
  public void cancelTransactionAfterEmvAuthorization(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final boolean goToDisconnected) {
    LOG.info("RBACardReader: cancel after emv auth");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    final ECLCardTransactionOutcome outcome = rbaCardReaderTransaction.getOutcome();

    if (goToDisconnected && outcome != null) {
      outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
    }

    if (outcome instanceof ECLEmvCardTransactionOutcome) {
      final ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
      if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
        emvOutcome.reverse();
      }
    }

    listener.signatureProvided(cardReaderTransaction, outcome, ECLSignatureData.createCancelledSignature());

    // send cancel to wrapper DTF
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);

    listener.transactionCompleted(cardReaderTransaction, outcome);
    listener.completed();
  }

  /**
   * The caller supplies the outcome to report, so no reversal or error is applied here; the flow
   * is cancelled before the outcome goes out.
   */
  public void cancelTransactionAfterEmvAuthorizationWithOutcome(final StateMachineTransactionStateListener listener,
	      final CardReaderTransaction cardReaderTransaction,
	      final ECLTransactionOutcome outcome) {
    LOG.info("RBACardReader: cancel after emv auth with OutcomeProvided");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    // send cancel to wrapper DTF
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);

    listener.transactionCompleted(cardReaderTransaction, outcome);
    listener.completed();
  }

  /**
   * The flow is cancelled before the POS hears of it; it is reported as an external
   * ECLTransactionCanceled.
   */
  public void cancelEmvApplicationSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction) {
    LOG.info("RBACardReader: cancelEmvApplicationSelection");
    final RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    // send cancel to wrapper DTF
    rbaCardReaderTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
    listener.transactionFailedFromExternal(rbaCardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    listener.completed();
  }

  /**
   * Reads card data outside a transaction. The result listener is registered first, and the card
   * read is then posted to the dispatcher. Card data is turned into mag-stripe data, with POS
   * entry mode taken from toPosEntryMode.
   */
  public void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener, final EnumSet<ECLCardEntryType> cardEntries) {
    LOG.info("RBACardReader: retrieveCardDataOnCardReader");

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onCardReadDataAvailable(IngenicoCardData ingenicoCardData) {
        final ECLMagStripeCardData eclMagStripeCardData = toMagStripeCardData(ingenicoCardData, wrapper.getTerminalConfiguration());
        listener.providedMagStripeCardData(eclMagStripeCardData);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onCardReadFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onCardReadFailure(error);
      }
    });

    dispatcher.postRunnable(() -> {
      final IngenicoCardReadRequest request = new IngenicoCardReadRequest();
      // enable card entries requested
      if (cardEntries.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
        request.enableManualEntry(true);
      } else {
        if (cardEntries.contains(ECLCardEntryType.SWIPE)) {
          request.enableSwipe(true);
        }
        if (cardEntries.contains(ECLCardEntryType.MSD_PROXIMITY)) {
          request.enableMsdProximity(true);
        }
        if (cardEntries.contains(ECLCardEntryType.EMV_CONTACT)) {
          request.enableChipContact(true);
        }
        if (cardEntries.contains(ECLCardEntryType.EMV_PROXIMITY)) {
          request.enableChipProximity(true);
        }
      }

      LOG.info("RBACardReader: calling rba wrapper startCardRead");
      // Language selection is always turned off for this stand-alone card read.
      request.setForbidLanguageSelection(true);
      wrapper.startCardRead(request);
    });
  }

  /**
   * Any error from the wrapper's cancel is reported as ECLCardReaderUnsupportedFeature, whatever
   * the wrapper's own error was.
   */
  public void cancelRetrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener) {
    LOG.info("RBACardReader: cancelRetrieveCardData");
    ECLGeneralOperationListener cancelRetrieveCardDataListener = new ECLGeneralOperationListener() {
      public void started(ECLTransactionProgress eclTransactionProgress) {
      }
      public void progress(ECLTransactionProgress eclTransactionProgress) {
      }
      public void completed(boolean result, ECLTransactionProgress eclTransactionProgress, ECCError eccError) {
        if (eccError != null) {
          listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        } else {
          listener.completed();
        }
      }
    };
    wrapper.cancelRetrieveCardData(cancelRetrieveCardDataListener);
  }

  /**
   * Starts PIN entry for the card's masked PAN; the PIN result or failure comes back through a
   * one-shot operation listener.
   */
  public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData cardData) {
    LOG.info("RBACardReader: retrievePinOnCardReader");

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onPinEntryDataAvailable(ECLCardReaderPin pinResult) {
        listener.providedPin(pinResult);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onPinEntryFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onPinEntryFailure(error);
      }
    });

    dispatcher.postRunnable(() -> {
      final IngenicoPinEntryRequest request = new IngenicoPinEntryRequest();
      request.setAccountNumber(cardData.getMaskedPan());
      wrapper.startPinEntry(request);
    });
  }

  /**
   * The listener is registered before the signature capability check. The check runs on the
   * dispatcher and reads the cached attributes, and an unsupported reader fails the request and
   * removes that listener without calling the wrapper.
   */
  public void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener listener) {
    LOG.info("RBACardReader: retrieveSignatureOnCardReader");

    final RBATransactionListener signatureListener = new RBATransactionListener() {
      @Override
      public void onSignatureCaptureDataAvailable(ECLSignatureData signature) {
        listener.providedSignature(signature);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onSignatureCaptureFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onSignatureCaptureFailure(error);
      }
    };
    operationListener.addTransactionListener(signatureListener);

    dispatcher.postRunnable(() -> {
      if (!cardReaderAttributes.isCapableOfSignature()) {
        LOG.error("RBACardReader: retrieve signature - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        operationListener.removeTransactionListener(signatureListener);
        return;
      }

      wrapper.startSignatureCapture();
    });
  }

  /**
   * The input type goes straight to the wrapper; the text entered comes back through a one-shot
   * operation listener.
   */
  public void retrieveUserInput(final CardReaderStateMachine.RetrieveUserInputStateListener listener, final ECLCardReaderUserInputType userInputType) {
    LOG.info("RBACardReader: retrieveUserInput user input type = {}", userInputType);

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onUserInputCompleted(String userInput) {
        listener.providedUserInput(userInput);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onUserInputFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onUserInputFailure(error);
      }
    });

    dispatcher.postRunnable(() -> wrapper.startUserInput(userInputType));
  }

  /**
   * Both refund kinds become RETURN. Money transfer, balance inquiry, cash advance and void map
   * directly, and any other type is sent as SALE.
   */
  private IngenicoTransactionType toTransactionType(final ECLTransactionType transactionType) {
    switch (transactionType) {
      case STANDALONE_REFUND:
      case LINKED_REFUND:
        return IngenicoTransactionType.RETURN;
      case MONEY_TRANSFER_OCT:
        return IngenicoTransactionType.MONEY_TRANSFER_OCT;
      case BALANCE_INQUIRY:
        return IngenicoTransactionType.BALANCE_INQUIRY;
      case CASH_ADVANCE:
        return IngenicoTransactionType.CASH_ADVANCE;
      case VOID:
        return IngenicoTransactionType.VOID;
      default:
        return IngenicoTransactionType.SALE;
    }
  }

  /**
   * Sends a configuration to the reader. A reboot that starts counts as completion. A disconnect
   * error is reported as FENTERIO_UPDATE_REBOOT progress and leaves the listener registered, so a
   * later completion or failure can still arrive.
   */
  public void configureCardReader(final StateMachineStateListener listener,
	      final ECLCardReaderConfiguration cardReaderConfiguration) {
    LOG.info("RBACardReader: configureCardReader");
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onConfigureCardReaderComplete() {
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onConfigureCardReaderFailed(ECLCommerceError commError) {
        listener.failed(commError);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onConfigureCardReaderProgress(ECLTransactionProgress eclTransactionProgress) {
        listener.progress(eclTransactionProgress);
      }

      @Override
      public void onRebootDeviceStarting() {
        onConfigureCardReaderComplete();
      }

      @Override
      public void onError(ECLCommerceError error) {
        if (error != null && error.getCode() == ECLCommerceError.Codes.ECLCardReaderDisconnected) {
          listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
        } else {
          onConfigureCardReaderFailed(error);
        }
      }
    });

    dispatcher.postRunnable(() -> wrapper.startConfigureCardReader(cardReaderConfiguration));
  }

  /**
   * Asks the cardholder to confirm an amount. accepted tells whether they agreed, and failures
   * come through the same one-shot listener.
   */
  public void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener listener,
	      final ECLMoney amount,
	      final ECLTransactionType transactionType,
	      final boolean resetCardReader) {
    LOG.info("RBACardReader: confirmAmountOnCardReader, totalInMinorUnits = {}, currencyCode = {}, transactionType = {}, resetCardReader = {}", amount.getAmount(), amount.getCurrencyCode().toString(), transactionType.toString(), resetCardReader);

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onConfirmAmount(boolean accepted) {
        listener.providedResult(accepted);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onConfirmAmountFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onConfirmAmountFailure(error);
      }
    });

    dispatcher.postRunnable(() -> {
      final IngenicoAmountVerificationRequest request = new IngenicoAmountVerificationRequest();
      request.setFinalAmount(amount);

      request.setTransactionType(toTransactionType(transactionType));
      request.setResetCardReader(resetCardReader);
      wrapper.startAmountVerification(request);
    });
  }

  /**
   * Shows one predefined screen. Forms with no wrapper equivalent fail with
   * ECLCardReaderUnsupportedFeature on the dispatcher, and the listener registered for them is
   * removed.
   */
  public void showForm(final StateMachineStateListener listener, final ECLCardReaderInterface.Form form) {
    LOG.info("RBACardReader: showFormOnCardReader, form = {}", form.toString());

    final RBATransactionListener formListener = new RBATransactionListener() {
      @Override
      public void onFormShown(ECLCardReaderInterface.Form form) {
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onShowFormError(form, error);
      }
    };
    operationListener.addTransactionListener(formListener);

    dispatcher.postRunnable(() -> {

      final IngenicoPredefinedMessageType rbaForm = toPredefinedMessageType(form);
      if (rbaForm == null) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        operationListener.removeTransactionListener(formListener);
        return;
      }

      final IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
      request.setPredefinedMessageType(rbaForm);
      wrapper.showPredefinedMessage(request);
    });
  }

  /**
   * Uses two listeners. The update listener turns EMV-key reboots and update progress into
   * progress calls, and completes on device update success. The operation listener reports the
   * keys result or failure, then removes both listeners.
   */
  public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> keysData, String emvKeyDate) {
    LOG.info("RBACardReader: updateKeysOnCardReader");

    final RBAUpdateListener rbaKeysUpdateListener = new RBAUpdateListener() {
      @Override
      public void onDeviceRebootAfterFenterioUpdate() {
      }

      @Override
      public void onDeviceRebootAfterCertificateUpdate() {
      }

      @Override
      public void onDeviceRebootAfterEMVKeyUpdate() {
        listener.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
      }

      @Override
      public void onDeviceRebootAfterFirmwareUpdate() {
      }

      @Override
      public void onDeviceRebootAfterFirmwarePatch() {
      }

      @Override
      public void onDeviceRequiresCertificateInfo(ECLCardReaderAttributes cardReaderAttributes) {
      }

      @Override
      public void onDeviceUpdateProgress(int percentComplete, ECLCardReaderUpdateOperation currentProgress) {
        listener.deviceUpdateProgress(percentComplete, currentProgress);
      }

      @Override
      public void onDeviceUpdateProgress(ECLTransactionProgress progress) {
        listener.progress(progress);
      }

      @Override
      public void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType eclType) {
      }

      @Override
      public void onDeviceUpdateFailure(ECLCommerceError ingenicoRbaWrapperError) {
      }

      @Override
      public void onDeviceUpdateSuccess() {
        listener.completed();

        updateListener.removeUpdateListener(this);
      }
    };

    updateListener.addUpdateListener(rbaKeysUpdateListener);

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onKeysUpdateCompleted(ECLCardReaderKeysResult keysResult) {
        listener.updatedKeys(keysResult);
        listener.completed();

        operationListener.removeTransactionListener(this);
        updateListener.removeUpdateListener(rbaKeysUpdateListener);
      }

      @Override
      public void onKeysUpdateFailure(ECLCommerceError error) {
        listener.failed(error);

        operationListener.removeTransactionListener(this);
        updateListener.removeUpdateListener(rbaKeysUpdateListener);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onKeysUpdateFailure(error);
      }
    });

    // Each commerce public key is copied field by field into a wrapper key. The request carries
    // the full list together with the EMV key date.
    dispatcher.postRunnable(() -> {
      final IngenicoKeysUpdateRequest request = new IngenicoKeysUpdateRequest();
      final List<IngenicoPublicKeyData> keys = new ArrayList<>();

      for (ECLPublicKeyData key : keysData) {
        final String rId = key.getrId();
        final String hashId = key.getHashId();
        final String cAPublicKeyIndex = key.getcAPublicKeyIndex();
        final String digitalSignatureId = key.getDigitalSignatureId();
        final String cAPublicKey = key.getcAPublicKey();
        final String cAPublicKeyLength = key.getcAPublicKeyLength();
        final String exponent = key.getExponent();
        final String checkSum = key.getCheckSum();

        IngenicoPublicKeyData newKey = new IngenicoPublicKeyData(rId, hashId, cAPublicKeyIndex, digitalSignatureId,
            cAPublicKey, cAPublicKeyLength, exponent, checkSum);

        keys.add(newKey);
      }

      request.setEmvKeyDate(emvKeyDate);
      request.setKeys(keys);
      wrapper.startKeysUpdate(request);
    });
  }

  /**
   * The status refresh is posted to the dispatcher, and the result arrives on a one-shot operation
   * listener.
   */
  public void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener listener) {
    LOG.info("RBACardReader: refreshStatus");

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onDeviceStatusCompleted(CardReaderDeviceStatus statusResult) {
        listener.providedDeviceStatus(statusResult);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onDeviceStatusFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onDeviceStatusFailure(error);
      }
    });

    dispatcher.postRunnable(wrapper::refreshStatus);
  }

  /**
   * The wrapper's answer is reduced to its fallback language before being returned.
   */
  public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {
    return ECLLanguageUtils.getFallbackLanguage(wrapper.setCurrentLanguage(language));
  }

  public ECLLanguageInformation resetCurrentLanguage() {
    return ECLLanguageUtils.getFallbackLanguage(wrapper.resetCurrentLanguage());
  }

  public void currentLanguageNotNeededAnymore() {
    wrapper.currentLanguageNotNeededAnymore();
  }

  /**
   * The MAC type is only logged; the wrapper request contains just the raw data and the
   * pre-encoded flag. The MAC data itself never appears in the log.
   */
  public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded, CardReaderStateMachine.CalculateMacValueStateListener listener) {
    LOG.info("RBACardReader: calculateMacValue, macType = {}, macData = {}, isDataPreEncoded = {}", macType.toString(), "***", isDataPreEncoded);

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {
        listener.calculatedMacValue(macValueData);
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onCalculateMacValueFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onCalculateMacValueFailure(error);
      }
    });

    dispatcher.postRunnable(() -> {
      final IngenicoMacValueCalculationRequest request = new IngenicoMacValueCalculationRequest(macData.getDataInRawForm(), isDataPreEncoded);
      wrapper.startMacValueCalculation(request);
    });
  }

  /**
   * Validation recomputes the MAC over macData on the device and compares it with
   * originalMacValue; the listener gets only the match result.
   */
  public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded, ECCSensitiveDataInterface originalMacValue, CardReaderStateMachine.ValidateMacValueStateListener listener) {
    LOG.info("RBACardReader: validateMacValue, macType = {}, macData = {}, originalMacValue = {}", macType, "***", "***");

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {
        listener.validatedMacValue(macValuesMatch(macValueData, originalMacValue));
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onCalculateMacValueFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onCalculateMacValueFailure(error);
      }
    });

    dispatcher.postRunnable(() -> {
      final IngenicoMacValueCalculationRequest request = new IngenicoMacValueCalculationRequest(macData.getDataInRawForm(), isDataPreEncoded);
      wrapper.startMacValueCalculation(request);
    });
  }

  /**
   * Any null value, or an empty calculated MAC, gives false. Otherwise both values are trimmed and
   * upper-cased and then compared as bytes with MessageDigest.isEqual, so " ab12 " matches "AB12".
   */
  private static boolean macValuesMatch(ECLMacValueData calculated, ECCSensitiveDataInterface expected) {
    if (calculated == null || calculated.getMacValue() == null || expected == null) {
      return false;
    }
    final String calculatedMac = calculated.getMacValue().getData();
    final String expectedMac = expected.getData();
    if (calculatedMac == null || expectedMac == null || calculatedMac.isEmpty()) {
      return false;
    }
    return MessageDigest.isEqual(calculatedMac.trim().toUpperCase(Locale.US).getBytes(CHARSET),
        expectedMac.trim().toUpperCase(Locale.US).getBytes(CHARSET));
  }

  /**
   * Picks out the Canadian MAC and PIN session keys. If a type appears more than once the last one
   * wins, and a missing type is sent as null.
   */
  public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
    LOG.info("RBACardReader: loadSessionKeys, mac = {}, pin = {}", "***", "***");
    LOG.debug("RBACardReader: loadSessionKeys, mac = {}, pin = {}", "***", "***");

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onLoadSessionKeysCompleted() {
        listener.loadedSessionKeys();
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onLoadSessionKeysFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onLoadSessionKeysFailure(error);
      }
    });

    dispatcher.postRunnable(() -> {
      String macSessionKey = null;
      String pinSessionKey = null;

      for (final ECLSessionKey sessionKey : sessionKeys) {
        if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_MAC) {
          macSessionKey = sessionKey.getSessionKey().getData();
        } else if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_PIN) {
          pinSessionKey = sessionKey.getSessionKey().getData();
        }
      }

      final IngenicoSessionKeysLoadRequest request = new IngenicoSessionKeysLoadRequest(macSessionKey, pinSessionKey);
      wrapper.loadSessionKeys(request);
    });
  }

  /**
   * A non-null time must have hour 0–23 and minute 0–59; otherwise the call fails at once with
   * ECLCardReaderDailyRebootTimeInvalid and nothing is sent. Null resets to DEFAULT_REBOOT_TIME.
   */
  public void setDailyRebootTime(final ECLTime rebootTime, final StateMachineStateListener listener) {
    if (rebootTime != null) {
      if (rebootTime.getHour() < 0 || rebootTime.getHour() > 23 || rebootTime.getMinute() < 0 || rebootTime.getMinute() > 59) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeInvalid));
        return;
      }
    }

    LOG.info((rebootTime != null ? "RBACardReader: setDailyRebootTimeOnCardReader" : "RBACardReader: resetDailyRebootTimeOnCardReader"));

    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onSetDailyRebootTimeCompleted(boolean rebootingNow) {
        // When the new setting makes the reader reboot now, PIN_PAD_REBOOTING progress is reported
        // before completion.
        if (rebootingNow) {
          listener.progress(ECLTransactionProgress.PIN_PAD_REBOOTING);
        }
        listener.completed();
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onSetDailyRebootTimeFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onSetDailyRebootTimeFailure(error);
      }
    });

    // post a run on the dispatcher to set the reboot time.
    dispatcher.postRunnable(() -> {
      // have ingenico wrapper set the reboot time, or default time if null
      final String rebootTimeString;
      if (rebootTime != null) {
        // Zero-padded HHmm, so 7:05 becomes "0705".
        rebootTimeString = String.format(Locale.US, "%02d%02d", rebootTime.getHour(), rebootTime.getMinute());
      } else {
        rebootTimeString = String.format(Locale.US, "%02d%02d", DEFAULT_REBOOT_TIME.getHour(), DEFAULT_REBOOT_TIME.getMinute());
      }

      LOG.info("RBACardReader: calling rba wrapper setDailyRebootTime");
      wrapper.setDailyRebootTime(rebootTimeString);
    });
  }

  /**
   * Reads the reboot time from the wrapper, which may be null, and logs it in the same HHmm form.
   */
  public ECLTime getDailyRebootTime() {
    final ECLTime rebootTime = wrapper.getDailyRebootTime();
    LOG.info((rebootTime == null ? "RBACardReader: getDailyRebootTimeOnCardReader: reboot time is NULL" : "RBACardReader: getDailyRebootTimeOnCardReader: " + String.format(Locale.US, "%02d%02d", rebootTime.getHour(), rebootTime.getMinute())));

    return rebootTime;
  }

  /**
   * A successful reset removes every registered operation listener, including other pending
   * operations' listeners; a failure removes only this one.
   */
  public void reset(final StateMachineStateListener listener) {
    LOG.info("RBACardReader: reset");
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onResetDeviceStateSuccess() {
        operationListener.removeAllTransactionListeners();
        listener.completed();
      }

      @Override
      public void onResetDeviceStateFailure(ECLCommerceError error) {
        operationListener.removeTransactionListener(this);
        listener.failed(error);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onResetDeviceStateFailure(error);
      }
    });
    wrapper.resetDeviceState();
  }

  /**
   * Reboot start only detaches the listener and does not complete it; only a failure is reported
   * to the state listener.
   */
  public void reboot(final StateMachineStateListener listener) {
    LOG.info("RBACardReader: reboot");
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onRebootDeviceStarting() {
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onRebootDeviceFailure(ECLCommerceError error) {
        listener.failed(error);
        operationListener.removeTransactionListener(this);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onRebootDeviceFailure(error);
      }
    });
    wrapper.rebootDevice();
  }

  /**
   * Returns null for forms the wrapper has no predefined message for; showForm turns that into an
   * unsupported-feature failure.
   */
  private IngenicoPredefinedMessageType toPredefinedMessageType(final ECLCardReaderInterface.Form form) {
    switch (form) {
      case PROCESSING:
        return IngenicoPredefinedMessageType.PROCESSING;

      case THANK_YOU:
        return IngenicoPredefinedMessageType.THANK_YOU;

      case WAIT:
        return IngenicoPredefinedMessageType.WAIT_PLEASE;

      case APPROVED:
        return IngenicoPredefinedMessageType.TXN_APPROVED;

      case CANCELED:
        return IngenicoPredefinedMessageType.TXN_CANCELLED;

      case DECLINED:
        return IngenicoPredefinedMessageType.TXN_DECLINED;

      default:
        return null;
    }

  }

  /**
   * Every commerce error maps to the same general wrapper error; the argument is not inspected.
   */
  private IngenicoRbaWrapperError toWrapperError(final ECCError error) {
    // returning any non-user cancelled error
    return IngenicoRbaWrapperError.GeneralError.GeneralError;
  }

  public boolean isCapableOfPairing() {
    return false;
  }

  /**
   * Pairing always fails with ECLDevicePairingNotSupported, delivered on the dispatcher; a null
   * listener gets nothing.
   */
  public void pair(final StateMachineStateListener listener) {
    if (listener == null) {
      return;
    }

    dispatcher.postRunnable(() -> listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported)));
  }

  /**
   * A successful time zone update removes all registered operation listeners; a failure removes
   * only this one.
   */
  public void updateTimeZone(final ECLTimeZone eclTimeZone, final StateMachineStateListener listener) {
    LOG.info("RBACardReader: updateTimezone :" + eclTimeZone);
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onUpdateTimezoneCompleted() {
        operationListener.removeAllTransactionListeners();
        listener.completed();
      }

      @Override
      public void onUpdateTimezoneFailure(ECLCommerceError error) {
        operationListener.removeTransactionListener(this);
        listener.failed(error);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onUpdateTimezoneFailure(error);
      }
    });

    dispatcher.postRunnable(() -> wrapper.updateTimeZone(eclTimeZone));
  }

  /**
   * Same listener pattern as updateTimeZone; the start time and duration go to the wrapper
   * unchanged.
   */
  public void setTmsUpdateCheckTimeWindow(final ECLTime startTime, final int durationInHours, final StateMachineStateListener listener) {
    LOG.info("RBACardReader: setTmsUpdateCheckTimeWindow :" + startTime);
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onSetTmsUpdateCheckTimeWindowCompleted() {
        operationListener.removeAllTransactionListeners();
        listener.completed();
      }

      @Override
      public void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError error) {
        operationListener.removeTransactionListener(this);
        listener.failed(error);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onSetTmsUpdateCheckTimeWindowFailed(error);
      }
    });

    dispatcher.postRunnable(() -> wrapper.setTmsUpdateCheckTimeWindow(startTime, durationInHours));
  }

  /**
   * Success clears all operation listeners; failure removes only this listener before reporting.
   */
  public void updateVolume(final ECLVolumeLevel volume, final StateMachineStateListener listener) {
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onUpdateVolumeCompleted() {
        operationListener.removeAllTransactionListeners();
        listener.completed();
      }

      @Override
      public void onUpdateVolumeFailure(ECLCommerceError error) {
        operationListener.removeTransactionListener(this);
        listener.failed(error);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onUpdateVolumeFailure(error);
      }
    });

    dispatcher.postRunnable(() -> wrapper.updateVolume(volume));
  }

  /**
   * The list of configuration types goes to the wrapper unchanged; success clears all operation
   * listeners.
   */
  public void clearFenterioConfiguration(final List<ECLFenterioConfigurationType> listOfFenterioConfiguration, final StateMachineStateListener listener) {
    operationListener.addTransactionListener(new RBATransactionListener() {
      @Override
      public void onClearFenterioConfigurationCompleted() {
        operationListener.removeAllTransactionListeners();
        listener.completed();
      }

      @Override
      public void onClearFenterioConfigurationFailure(ECLCommerceError error) {
        operationListener.removeTransactionListener(this);
        listener.failed(error);
      }

      @Override
      public void onError(ECLCommerceError error) {
        onClearFenterioConfigurationFailure(error);
      }
    });

    dispatcher.postRunnable(() -> wrapper.clearFenterioConfiguration(listOfFenterioConfiguration));
  }

  /**
   * Returns null when there is no wrapper or no keys; otherwise it returns whatever map the
   * wrapper reads.
   */
  public Map<ECLFenterioConfigurationType, String> readConfiguration(final EnumSet<ECLFenterioConfigurationType> keys) {
    if ((wrapper != null) && (keys != null)) {
      return wrapper.readConfiguration(keys);
    }

    return null;
  }

  public ECLVolumeLevel getVolume() {
    return wrapper.getVolume();
  }

  /**
   * US and Canadian terminals both report dual-interface EMV chip capability; any other country
   * gives null.
   */
  private ECLPosEntryCapability toPosEntryCapability(IngenicoTerminalConfiguration terminalConfiguration) {
    ECLPosEntryCapability entryCapability = null;
    ECLCountryCode terminalCountryCode = terminalConfiguration.getCountryCode();
    if (terminalCountryCode == ECLCountryCode.US) {
      entryCapability = ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;
    } else if (terminalCountryCode == ECLCountryCode.CA) {
      entryCapability = ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;
    }
    return entryCapability;
  }

  public void clearSessionKeys() {
    wrapper.clearSessionKeys();
  }

  /**
   * Only a surcharge-confirmation change-card reason maps to the wrapper's change-card reason; any
   * other reason restarts the card read with a null reason and the general error.
   */
  public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason,
      StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
    LOG.info("RBACardReader: restartCardRead");
    RBACardReaderTransaction rbaCardReaderTransaction = (RBACardReaderTransaction) cardReaderTransaction;
    IngenicoRestartCardReadReason reasonForRestartCardReadOnIngenicoDevice = restartCardReadReason
        == ECLCardReaderInterface.RestartCardReadReason.SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD
        ? IngenicoRestartCardReadReason.SURCHARGE_CONFIRMATION_IN_APP_CHANGE_CARD : null;
    rbaCardReaderTransaction.getTransactionFlow()
        .restartCardRead(reasonForRestartCardReadOnIngenicoDevice, IngenicoRbaWrapperError.GeneralError.GeneralError);
  }

  /**
   * Builds mag-stripe data for a stand-alone card read. Card presence is always UNKNOWN here,
   * unlike the transaction path, which derives it from the entry mode. A null input gives null.
   */
  private ECLMagStripeCardData toMagStripeCardData(IngenicoCardData ingenicoCardData,
      IngenicoTerminalConfiguration terminalConfiguration) {
    if (ingenicoCardData == null) {
      return null;
    }
    ECLCardEntryType cardEntryType = toCardEntryType(ingenicoCardData.getCardSource());
    ECLPosEntryCapability posEntryCapability = toPosEntryCapability(terminalConfiguration);
    ECLPosEntryMode posEntryMode = toPosEntryMode(ingenicoCardData);
    ECLMagStripeCardData cardData = new ECLMagStripeCardData(cardEntryType, posEntryCapability, posEntryMode, ECLTriState.UNKNOWN);
    cardData.setLastName(ingenicoCardData.getCardholderLastName());
    cardData.setFirstName(ingenicoCardData.getCardholderFirstName());
    cardData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));
    if (ingenicoCardData.getExpirationDate() != null) {
      cardData.setExpirationDate(ingenicoCardData.getExpirationDate());
    }
    cardData.setEncryptedCombineTrackData(ingenicoCardData.getTrackAllEncrypted());
    cardData.setKsn(ingenicoCardData.getEncryptionKsn());
    cardData.setMaskedPan(ingenicoCardData.getPan());
    cardData.setServiceCode(ingenicoCardData.getServiceCode());
    cardData.setFallback(ingenicoCardData.isSwipeFallback());
    cardData.setCardEncryptionFormat(ingenicoCardData.getCardEncryptionFormat());
    cardData.setTrackDataFormat(ingenicoCardData.getTrackDataFormat());
    return cardData;
  }

  /**
   * Tags are checked in the order 4F, 84, 9F06, and the first one giving a recognized provider
   * wins. If some tag is present but none is recognized, the result is UNKNOWN; if none of the
   * tags is present, it stays UNSET.
   */
  private ECLEmvApplicationProviderRid determineProvider(IngenicoTlvData tlvData) {
    ECLEmvApplicationProviderRid applicationProvider = ECLEmvApplicationProviderRid.UNSET;
    final String[] tagsToEvaluate = {"4F", "84", "9F06"};

    // find the application provider
    for (final String tag : tagsToEvaluate) {
      if (tlvData.getEmvTags().contains(tag)) {
        final String tagValue = tlvData.getEmvTagValue(tag);
        applicationProvider = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(tagValue);

        if (applicationProvider != null && applicationProvider != ECLEmvApplicationProviderRid.UNSET && applicationProvider != ECLEmvApplicationProviderRid.UNKNOWN) {
          return applicationProvider;
        } else {
          applicationProvider = ECLEmvApplicationProviderRid.UNKNOWN;
        }
      }
    }

    return applicationProvider;
  }

  /**
   * Only a "Y" value (any case) sets the flag; anything else leaves the details as they were, so
   * an earlier bypass is never cleared.
   */
  private void applyBypassCreditSurcharge(RBACardReaderTransaction transaction, String bypassCreditSurcharge) {
    if ("Y".equalsIgnoreCase(bypassCreditSurcharge)) {
      transaction.getDetails().setBypassCreditSurcharge("Y");
    }
  }

  /**
   * Only sets the flag on; false leaves any earlier DCC bypass in place.
   */
  private void applyBypassDcc(RBACardReaderTransaction transaction, boolean bypassDcc) {
    if (bypassDcc) {
      transaction.getDetails().setBypassDcc(true);
    }
  }

  // Builds the MAC input for an Interac auth request: base64 of "code amount stan " plus PAN or track data.
  private static ECCSensitiveDataInterface buildMacData(IngenicoTerminalConfiguration terminalConfiguration,
      String processingCode, String authAmount, String systemTraceAuditNumber, String trackData) {
    // The amount is zero-padded to 12 digits: "1500" becomes "000000001500". Code, amount and STAN
    // are joined with single spaces, a trailing space is added, and the text is Base64-encoded.
    final long longAuthAmount = Long.parseLong(authAmount);
    final String formattedAuthAmount = String.format("%012d", longAuthAmount);
    final String macDataForEncoding = processingCode + " " + formattedAuthAmount + " " + systemTraceAuditNumber + " ";
    final String encodedMacData = BASE64.encodeToString(macDataForEncoding.getBytes(CHARSET), 2);

    // with DUKPT only the part of the track data before the separator is used
    if (terminalConfiguration != null && terminalConfiguration.getPinEncryptionMethod() == PinEncryptionMethod.DUKPT) {
      // With DUKPT only the track text before the first "D" is kept, so "1234D5678" gives "1234",
      // joined with ':' separators. Otherwise the whole track is joined with '!' separators.
      final String maskedPanData = trackData.substring(0, trackData.indexOf("D"));
      return new ECCSensitiveData(String.format("%s:%s:", encodedMacData, maskedPanData));
    }

    return new ECCSensitiveData(String.format("%s!%s!", encodedMacData, trackData));
  }

  // Builds the MAC input used to validate the MAC of an Interac auth response.
  private static ECCSensitiveDataInterface buildValidationMacData(String processingCode, String authAmount,
      String systemTraceAuditNumber, String retrievalReferenceNumber, String debitResponseCode) {
    // Same 12-digit amount format as buildMacData. Here five fields are joined with spaces and a
    // trailing space, and the text is returned without Base64 encoding.
    final long longAuthAmount = Long.parseLong(authAmount);
    final String formattedAuthAmount = String.format("%012d", longAuthAmount);
    final String macDataForEncoding = processingCode + " " + formattedAuthAmount + " " + systemTraceAuditNumber + " "
        + retrievalReferenceNumber + " " + debitResponseCode + " ";
    return new ECCSensitiveData(macDataForEncoding);
  }

  // Checks whether the first generate AC (tag 9F27) is an AAC; contactless refunds are never treated as such.
  private static boolean isFirstGenAacForNonRefund(HashMap<String, String> tlvDataMap,
      RBACardReaderTransaction cardReaderTransaction, ECLCardEntryType cardEntryType) {
    // A contactless refund returns false before the tag is read.
    if (cardEntryType == ECLCardEntryType.EMV_PROXIMITY
        && ECLTransactionType.isRefund(cardReaderTransaction.getDetails().getType())) {
      return false;
    }

    // A null or empty map, a missing or blank "9F27", or any value other than "00" after trimming
    // gives false; " 00" gives true.
    if (tlvDataMap != null && tlvDataMap.size() != 0) {
      final String firstGenAC = tlvDataMap.get("9F27");
      if (ECLStringUtil.isNullOrEmpty(firstGenAC, true)) {
        return false;
      }

      return firstGenAC.trim().compareTo("00") == 0;
    }

    return false;
  }

  /**
   * Callback for the auth-request post-processing step: completion carries the final TLV map, and
   * failure and progress pass on the MAC calculator's reports.
   */
  private interface PostProcessEmvAuthRequestTlvDataListener {
    void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String, String> tlvDataHashMap);

    void onPostProcessEmvAuthRequestTlvDataFailed(ECCError eccError);

    void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress);
  }

  /**
   * Callback for the outcome pre-processing step: completion means the outcome may be sent to the
   * terminal, and failure carries the MAC error or mismatch.
   */
  private interface PreProcessEmvTransactionOutcomeListener {
    void onPreProcessEmvTransactionOutcomeCompleted();

    void onPreProcessEmvTransactionOutcomeFailed(ECCError eccError);

    void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress);
  }

  // Retrieves device information on a separate thread, waiting up to a timeout for it.
  static class RetrieveIngenicoDeviceTask {
    /**
     * Twenty seconds: the longest a caller of retrieveDeviceInformation is blocked.
     */
    private static final int TIMEOUT_MS = 20000;
    private final IngenicoRbaWrapper rbaWrapper;
    private final ECLEventSignal signal = new ECLEventSignal(LOG, "RbaCardReader.RetrieveIngenicoDeviceTask");
    /**
     * Written by the worker thread and read by the caller after the wait.
     */
    private IngenicoDeviceInformation deviceInformation;

    RetrieveIngenicoDeviceTask(IngenicoRbaWrapper rba) {
      rbaWrapper = rba;
    }

    /**
     * Runs the wrapper call on a new thread and waits on the signal for up to the timeout. If the
     * wait ends before the thread finishes, the method returns whatever deviceInformation holds
     * then, which is null for a new task.
     */
    public IngenicoDeviceInformation retrieveDeviceInformation(boolean reconnectCardReaderIfNeeded, boolean versionInfoOnly) {
      LOG.debug("RbaCardReader.RetrieveIngenicoDeviceTask enters");
      new Thread(() -> {
        LOG.debug("RbaCardReader.RetrieveIngenicoDeviceTask starts thread");
        deviceInformation = rbaWrapper.getDeviceInformation(reconnectCardReaderIfNeeded, versionInfoOnly);
        LOG.debug("RbaCardReader.RetrieveIngenicoDeviceTask got device info");
        signal.signalCompletion();
      }).start();

      signal.waitForTaskToComplete(TIMEOUT_MS);

      return deviceInformation;
    }
  }

}
