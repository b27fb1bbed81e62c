/*
 * Wraps the RBA SDK to drive one payment card reader: connecting and reconnecting, device
 * information and status, card, PIN, signature and keypad input, EMV key, firmware and
 * configuration updates, BMS check-ins and daily reboot warnings. Public calls send RBA messages
 * through IngenicoRbaMessageSender or RbaOperationRouter. Replies come back through the callbacks
 * registered in initRbaCallbacks and OnDemandResponseHandler, which report to the operation,
 * connection and update listeners. An update is a state machine over configurationState and
 * connectionState: each step deploys files, sets an UPDATE_* state and reboots, and
 * onDeviceDisconnect then onDeviceConnect pick the next step from that state. Several flags are
 * static and so shared by every instance.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.BmsListener;
import com.fenterio.commerce.DeviceUpdateListener;
import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLBmsActionResultType;
import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLCardReaderUserInputType;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCommerceStringInterface;
import com.fenterio.commerce.ECLCommerceStringManager;
import com.fenterio.commerce.ECLConnectionConfiguration;
import com.fenterio.commerce.ECLFenterioConfigurationType;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.PlatformInformation;
import com.fenterio.commerce.csdkutility.RandomGenerator;
import com.fenterio.commerce.datatype.BmsCardReaderDates;
import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.BmsFileType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetServerConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.BmsInformation;
import com.fenterio.terminal.ingenico.dto.DeviceStatusInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.models.ConnectionState;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.IngenicoRbaMessageSender;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAlphaNumericInputOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacValueCalculationOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSessionKeysLoadOperationListener;
import com.fenterio.terminal.ingenico.tms.IngenicoActivateFileListener;
import com.fenterio.terminal.ingenico.tms.IngenicoPclFileSharingServer;
import com.fenterio.terminal.ingenico.tms.IngenicoPclFileSharingServerListener;
import com.fenterio.terminal.ingenico.tms.PBTConfiguration;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.IngenicoTransactionFlowFactory;
import com.fenterio.terminal.ingenico.transaction.TransactionFlowState;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.DateUtils;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.KeyFileSource;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.fenterio.terminal.ingenico.util.TdaXmlUtils;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Several public methods call operationListener without a null check (setDailyRebootTime,
 * setTmsUpdateCheckTimeWindow, updateTimeZone, clearFenterioConfiguration, updateVolume,
 * resetDeviceState, refreshStatus and the startConfigureCardReader callbacks), so set it before
 * using them. The other paths check it and drop their result when it is null.
 */
public class IngenicoRbaWrapper {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoRbaWrapper.class);
    /**
     * Package-visible, so code in the same package can log through this wrapper's logger and name.
     */
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoRbaWrapper.class.getName());

    private static final int reconnectAttemptsDefault = 10;
    /**
     * Warning lead times for daily reboots are 15 × 60 × 1000 = 900,000 ms for the first warning
     * and 90 × 1000 = 90,000 ms for the final one. The repeating notification task runs 900,000 −
     * 90,000 = 810,000 ms apart, so its second run lands exactly at the final-warning point.
     */
    private static final int rebootWarningLeadMillis = 15 * 60 * 1000;
    private static final int rebootFinalWarningMillis = 90 * 1000;
    /**
     * 24 × 60 × 60 × 1000 ms. This is the delay used for the next BMS check-in when the call time
     * cannot be parsed, or when it works out to exactly now.
     */
    private static final long oneDayMillis = 86400000;
    /**
     * Local port and timeout of the file sharing server that hands the base firmware to UPP
     * readers on Android over a non-USB link. The same port is written into the PBT file that the
     * reader downloads.
     */
    private static final int fileSharingPort = 12001;
    private static final long fileSharingTimeoutMillis = 120000;

    /**
     * Static, so it is shared by every wrapper instance. It is raised just before a reboot is
     * triggered, and lowered when the reader connects again or the reboot message fails.
     * onDeviceDisconnect reads it to tell an update reboot from a plain disconnect.
     */
    private static boolean rebooting;
    /**
     * Static. Set when a firmware update starts. Cleared by abortFirmwareUpdate, by a failed
     * pre-firmware file, by the file sharing server stopping, or by a finished direct firmware
     * write. While true, isUpToDate skips the firmware comparison. The flag is also passed to
     * applyBaselineBundle.
     */
    private static boolean firmwareUpgradeInProgress;
    /**
     * Static. Set by the constructor and by setPlatformToBeAndroid, and read by the static
     * transformDocumentToInputStream, which has no instance to look at.
     */
    private static boolean androidPlatform;

    // android specific
    private final Context nornelinContext;
    /**
     * Only stored and returned by the two accessors below.
     */
    private Map<String, String> attributesForOS;

    // connection
    private ConnectivitySettings connectivitySettings;
    /**
     * Filled by the deviceFound callback only while a find listener is set. Keys are device names
     * and values are the connectivity settings in force at discovery. The first report of a name
     * wins. connect() consumes an entry and clears the whole map.
     */
    private final Map<String, ConnectivitySettings> discoveredDevices = new HashMap<>();
    private RbaDeviceFindListener findListener;
    /**
     * Created once in initRbaCallbacks with OnDemandResponseHandler attached. The same handler is
     * given to every transaction flow factory, so flows and on-demand replies share one
     * dispatcher.
     */
    public IngenicoEventCallbackHandler eventCallbackHandler;
    private IngenicoRbaWrapperConnectionListener connectionListener;
    /**
     * Package-visible so other classes in the package can report through the same operation
     * listener.
     */
    IngenicoRbaWrapperOperationListener operationListener;
    private IngenicoRbaWrapperUpdateListener updateListener;
    private DeviceUpdateListener deviceUpdateListener;
    private BmsInterface bmsInterface;
    /**
     * HHmmss time of the daily BMS check-in. An empty value means no time has been chosen yet;
     * getBmsDailyCallTime then draws the random default. A 4-character HHmm value read from the
     * reader gets seconds appended in onDeviceConnect.
     */
    private String bmsDailyCallTime = "";
    /**
     * yyyyMMdd date taken from the filename of the last certificate deployed in this session; it
     * is cleared when a certificate deploy fails. deployBmsFiles reads a non-empty value as a
     * successful deploy, and the SSL steps prefer it over the stored BMS date.
     */
    private String certificateDate = "";
    /**
     * Files from the last BMS getFiles reply. While the list is non-empty, doDeviceUpdate proceeds
     * without a new BMS call. Every deployment path clears it.
     */
    private List<BmsFileInformation> bmsFiles = new ArrayList<>();

    /**
     * Collects BMS information changes: UUID, dates, call time, last call and action result.
     * writeBmsConfigToCardReader takes the pending copy and writes it to the reader as JSON. A
     * buffered change therefore reaches the reader only when that method runs.
     */
    private BmsInformationBuffer bmsInformationUpdater = new BmsInformationBuffer();
    /**
     * True while the current BMS request came from the daily scheduler. In that case failed
     * check-ins are ignored, and files that are found are announced through deviceUpdateListener
     * instead of being installed at once.
     */
    private boolean calledFromScheduler = false;
    /**
     * Reflects the last registration-only BMS result and is cleared on each connect. For non-IP
     * links, isUpToDate stops asking for BMS registration while it is true.
     */
    private boolean credentialsInvalid = false;

    /**
     * Optional source of localized strings; retrieveString consults it only on readers for which
     * isAxiumDevice() is true.
     */
    private ECLCommerceStringInterface commerceStringInterface;

    /**
     * Set when the key file has been written. notifyDeviceKeyUpdateSuccess reports and clears it,
     * which can happen right away or after the reader has rebooted and reconnected.
     */
    IngenicoKeysUpdateResponse keysUpdateResponse; // temporary holding cell

    // workers this wrappers uses
    private final IngenicoRequestMapper authorizationRequestFactory = new IngenicoRequestMapper();
    private final IngenicoDeviceInformationFactory deviceInformationFactory = new IngenicoDeviceInformationFactory();
    /**
     * The process-wide IngenicoConfigurationHelper singleton, fetched in the constructor. Several
     * methods also call getInstance() directly and so reach the same object.
     */
    IngenicoConfigurationHelper configurationHelper;
    /**
     * Created once in initRbaCallbacks and passed to RbaOperationRouter. getConnectionNotification
     * exposes it within the package.
     */
    private RbaOperation.ConnectionNotification connectionNotification;

    // temporary storage for sequences
    private String pendingValue;
    /**
     * Transformed TDA.XML text with SSL enabled, prepared by applySslOrTdaUpdate for RBA readers.
     * It is written to the reader by the UPDATE_SSL case of onDeviceConnect once the reader has
     * rebooted.
     */
    private String tdaXmlContent;

    // state mantainers
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Step of the update in progress, or UNKNOWN, UP_TO_DATE or OUT_OF_DATE outside one.
     * onDeviceDisconnect schedules reconnects only for the UPDATE_* states, and onDeviceConnect
     * chooses the next step from this value. It must therefore be set before a reboot is
     * triggered.
     */
    ConfigurationState configurationState = ConfigurationState.UNKNOWN;
    /**
     * Kind of update needed. It is set by isUpToDate or by the BMS handlers, and doDeviceUpdate
     * and applyUpdateFallback dispatch on it.
     */
    private UpdateType updateType;
    /**
     * File types of the last received BMS list. They are kept after bmsFiles is cleared, so
     * isCertificateUpdatePending and the BMS_UPDATE path still see CERT after the files were
     * deployed.
     */
    private EnumSet<BmsFileType> bmsFileTypes = EnumSet.noneOf(BmsFileType.class);

    // platform services
    private final Connections connections;
    /**
     * Supplies the local IP address written into the PBT file for the UPP firmware share.
     */
    private final NetworkManager networkManager;

    /**
     * Cached by updateEmvClessFile for RBA readers in a partial update. The prepared EMV
     * contactless file and its pinless debit amount text survive the reboot, and
     * updateFenterioConfiguration deploys them after reconnect.
     */
    private InputStream emvClessInputStream;
    private String pinlessDebitAmountText;

    /**
     * NONE means the amounts match. GENERIC means the server has pinless debit off but the reader
     * still holds an amount. PINLESS_DEBIT means the server's enabled threshold differs from the
     * reader's.
     */
    public enum RbaEmvClessFileUpdateType {
        NONE,
        GENERIC,
        PINLESS_DEBIT
    }

    // socket reconnect
    private static final int reconnectIntervalSeconds = 20;
    /**
     * Reconnect polling runs every 20 seconds after the initial delay. The limits count runs of
     * the task, and the run that reaches the limit fails the update instead of connecting. A limit
     * of 6 therefore gives 5 connect attempts for UPP readers, and 12 gives 11 for all others.
     */
    private static final int uppReconnectAttempts = 6;
    private static final int reconnectAttempts = 12;
    /**
     * Number of runs of the current reconnect task. Reset to 0 whenever a new task is scheduled
     * and after the limit is hit.
     */
    private int reconnectAttemptCount;
    /**
     * Only stopConnecting touches this counter here, incrementing it atomically so any thread may
     * call it.
     */
    private final AtomicInteger stopConnectingCounter = new AtomicInteger(0);

    // whether connection notifications are forwarded to the outside listener
    private volatile boolean connectionNotificationsAllowed;

    // cardholder language reset deferred until the card is removed
    private boolean languageResetPending = false;

    // discover devices mechanism
    private final Semaphore discoverDevicesSemaphore = new Semaphore(0);

    /// this variable is used to prevent external apps from calling refreshStatus() during PIN entry
    private volatile boolean refreshStatusAllowed = true;

    /**
     * Created on first use with one thread. The remove-on-cancel policy drops cancelled tasks from
     * its queue. reconnectTask is the single pending reconnect job, and a new schedule request is
     * ignored while that job is not done.
     */
    private ScheduledExecutorService reconnectExecutor;
    private ScheduledFuture<?> reconnectTask = null;

    // subclasses or associated classes
    private DefaultTransactionFlow transactionFlow;
    /**
     * Kept from startAmountVerification until the form-entry reply arrives. Its isResetCardReader
     * flag decides whether the reader returns to ready-to-start; null counts as yes.
     */
    private IngenicoAmountVerificationRequest amountVerificationRequest = null;


    // for daily reboots
    private ScheduledFuture<?> dailyRebootNotificationTask;
    /**
     * A single-thread scheduler created on first use and then reused. dailyRebootNotificationTask
     * holds the one notification task, which is cancelled before a new one is scheduled.
     */
    private ScheduledExecutorService dailyRebootNotificationExecutor;
    /**
     * Toggled inside the repeating notification task: false before its first run, true after the
     * 15-minute warning, and false again after the final warning.
     */
    private boolean rebootNotificationSent;
    /**
     * Receives the daily reboot warnings, and is told when a reconnect follows a daily reboot.
     */
    private IngenicoRbaWrapperDailyRebootNotificationListener dailyRebootNotificationListener;
    /**
     * Volatile. Set when a daily reboot is expected, either because a new reboot time was set or
     * because a disconnect falls inside the reboot window. It makes disconnect and connect events
     * report the daily-reboot reason. onDeviceConnect clears it after rescheduling the warnings.
     */
    private volatile boolean dailyRebootPending;

    /**
     * Rebuilt from the connectivity settings on each connect. It is given to every
     * UpdateProgressTracker and to the long-update reconnect delay.
     */
    private RBAUpdateUtil updateUtil;
    /**
     * Progress tracker for the update in progress. Later steps reuse an existing tracker, so only
     * the first step of a chain sizes it. Success and failure both set it back to null.
     */
    UpdateProgressTracker deviceUpdateOperation;

    /**
     * Encoding format passed with every bundle resource deployment in this class.
     */
    static final String defaultEncodingFormat = "8";
    /**
     * yyyyMMddHHmm is used for the stored last BMS call, yyyyMMdd for the day given to the random
     * call-time generator, and HHmmss for call times and clock comparisons.
     */
    static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final String hourMinutePattern = "HHmm";
    static final String hourMinuteSecondPattern = "HHmmss";
    static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(hourMinuteSecondPattern);
    /**
     * Static SimpleDateFormat that formats HHmmss call times from generated Calendar values.
     */
    static final DateFormat timeOfDayFormat = new SimpleDateFormat(hourMinuteSecondPattern);
    /**
     * Defaults to a SingleTaskSchedulerAdapter; the constructor replaces it with a manager
     * supplied by the caller. Only the BMS_CHECK_IN task is scheduled and cancelled through it.
     */
    private SingleTaskSchedulerManager schedulerManager = new SingleTaskSchedulerAdapter();
    /**
     * Static, so the default scheduler's listener is registered only once per process, even when
     * several wrappers are built.
     */
    private static boolean schedulerInitialized = false;

    // certificate update
    private boolean certificateDeployed = false;

    // bin whitelist update
    private boolean binWhitelistDeployed = false;


    /**
     * Constructor
     *
     * @param nornelinConnections     RBA Nornelin connections implementation
     * @param context                Android Context
     * @param isAndroid              If the app runs on Android platform or not
     * @param terminalConfiguration  Terminal configuration from server
     * @param nornelinNetworkManager  network manager used for the local IP address
     * @param singleTaskSchedulerManager scheduler for BMS check-ins, or null for the default one
     * @throws IngenicoRbaInitializationException if the RBA SDK could not be initialized
     */
    public IngenicoRbaWrapper(final Connections nornelinConnections,
                              final Context context,
                              final boolean isAndroid,
                              final IngenicoTerminalConfiguration terminalConfiguration,
                              final NetworkManager nornelinNetworkManager,
                              final SingleTaskSchedulerManager singleTaskSchedulerManager) throws IngenicoRbaInitializationException {
        // Platform services are stored first. androidPlatform is static, so the wrapper
        // constructed last decides it for every instance.
        this.connections = nornelinConnections;
        this.networkManager = nornelinNetworkManager;
        androidPlatform = isAndroid;
        this.nornelinContext = context;
        connectionNotificationsAllowed = true;

        // The order matters. The helper must exist before applyTerminalConfiguration uses it. The
        // RBA callbacks come last, so an SDK initialization failure throws only after the
        // configuration has been stored.
        initConfigurationHelper();
        applyTerminalConfiguration(terminalConfiguration);
        initRbaCallbacks();

        // The scheduler listener is a singleton that points at one wrapper; the newest instance
        // replaces any earlier one.
        BmsCallSchedulerListener.INSTANCE.setWrapper(this);

        // A supplied manager is used as it is and is not initialized here. The default one is
        // initialized only by the first construction in the process.
        if (singleTaskSchedulerManager != null) {
            schedulerManager = singleTaskSchedulerManager;
        } else if (!schedulerInitialized) {
            // initialize task scheduler (default): this is actually only done on the first call
            schedulerManager.initializeScheduler("BMS_CHECK_IN", BmsCallSchedulerListener.INSTANCE);
            schedulerInitialized = true;
        }
    }

    public void setAttributesForOS(Map<String, String> osAttributes) {
        this.attributesForOS = osAttributes;
    }

    /**
     * Wrapper will keep the attributes received for input information
     * regarding each platform/OS that CSDK is running on.
     *
     * @return the OS attributes previously set on the wrapper
     */
    public Map<String, String> getAttributesForOS() {
        return this.attributesForOS;
    }

    /**
     * False when no transaction flow has been created yet.
     */
    public boolean getCardPresent() {
        return this.transactionFlow != null && this.transactionFlow.getCardPresent();
    }

    /**
     *
     * This method is intended only for those application that will have Tap keylessly implemented so they will have the reader TAP when
     * the transaction starts. The idea is to stop the status checks during transactions in the specific steps when the app serves requests
     * from the reader.
     *
     * @param emvTransactionStep the step when the app receives the request from the reader
     */
    public void actUponEmvTransactionStep(IngenicoEmvTransactionStep emvTransactionStep) {
        // The three PIN-entry steps stop status refreshes. Any other step turns them back on, so
        // each later step clears a pause left by an earlier PIN step.
        switch (emvTransactionStep) {
            // stop status checks when the reader sends the below request to the app
            case OFFLINE_PIN_ENTRY:
            case ONLINE_PIN_ENTRY:
            case CONTACTLESS_ONLINE_PIN:
                this.refreshStatusAllowed = false;
                break;
            default:
                if (!this.refreshStatusAllowed) {
                    this.refreshStatusAllowed = true;
                }
        }
    }

    /**
     * This method is intended only for those application that will have Tap keylessly implemented so they will have the reader TAP when
     * the transaction starts. The idea is to stop the status checks during transactions in the specific steps when the app serves requests
     * from the reader.
     * And then, resume status checks at the end of the transaction.
     */
    public void enableRefreshStatus() {
        // Also undoes the pause started by startPinEntry, which otherwise lasts until
        // handlePinEntryResult runs.
        this.refreshStatusAllowed = true;
    }

    /**
     * Get if wrapper is running on an Android platform
     *
     * @return true if running on Android, false otherwise
     */
    public static boolean isPlatformAndroid() {
        return androidPlatform;
    }

    /**
     * Set if wrapper should consider the platform as Android or not (Windows - Ingenico)
     *
     * @param androidPlatform - true for Android, false for WIndows
     */
    public static void setPlatformToBeAndroid(boolean androidPlatform) {
        // Changes the static flag for every instance, including the value read by
        // transformDocumentToInputStream.
        IngenicoRbaWrapper.androidPlatform = androidPlatform;
    }

    /**
     * @return true if the device is being updated across reboot
     */
    private static boolean isFirmwareUpgradeInProgress() {
        return firmwareUpgradeInProgress;
    }

    /**
     * @param firmwareUpgradeInProgress - true if the device is being upgraded across reboots
     */
    private static void setFirmwareUpgradeInProgress(boolean firmwareUpgradeInProgress) {
        IngenicoRbaWrapper.firmwareUpgradeInProgress = firmwareUpgradeInProgress;
    }

    /**
     * Sets a listener to receive operation-related information
     *
     * @param ingenicoRbaWrapperOperationListener the listener to be called when third party app wants to run an operation
     */
    public void setWrapperOperationListener(final IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener) {
        this.operationListener = ingenicoRbaWrapperOperationListener;
    }

    /**
     * Sets the connection listener for the wrapper
     *
     * @param ingenicoRbaWrapperConnectionListener the connection listener for the wrapper
     */
    public void setWrapperConnectionListener(final IngenicoRbaWrapperConnectionListener ingenicoRbaWrapperConnectionListener) {
        this.connectionListener = ingenicoRbaWrapperConnectionListener;
    }

    /**
     * Sets the RBA update listener
     *
     * @param ingenicoRbaWrapperUpdateListener the update listener for an RBA card reader
     */
    public void setWrapperUpdateListener(final IngenicoRbaWrapperUpdateListener ingenicoRbaWrapperUpdateListener) {
        this.updateListener = ingenicoRbaWrapperUpdateListener;
    }

    /**
     * Sets the wrapper device update listener
     *
     * @param deviceUpdateListener the device update listener for the wrapper
     */
    public void setWrapperDeviceUpdateListener(final DeviceUpdateListener deviceUpdateListener) {
        this.deviceUpdateListener = deviceUpdateListener;
    }

    /**
     * Add a listener to receive notifications about an upcoming daily reboot
     *
     * @param ingenicoRbaWrapperDailyRebootNotificationListener - a listener to notify on daily reboots
     */
    public void setDailyRebootNotificationListener(final IngenicoRbaWrapperDailyRebootNotificationListener ingenicoRbaWrapperDailyRebootNotificationListener) {
        this.dailyRebootNotificationListener = ingenicoRbaWrapperDailyRebootNotificationListener;
    }

    /**
     * Called on every connect. UTF-8 encoding is switched off only when the cached device
     * information says it is on; without cached information nothing is sent.
     */
    public void resetEncodingOnCardReaderIfNeeded() {
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null && deviceInformation.isUtf8EncodingEnabled()) {
            configurationHelper.setUseUtf8Encoding(this, false);
        }
    }

    /**
     * Sets the Bridge Maintenance System listener
     *
     * @param listener the listener to be set for BMS
     */
    public void setWrapperBridgeMaintenanceSystem(BmsInterface listener) {
        // Stores the interface and wires its replies to the handle* methods below. It must be
        // called before any path reaches isBmsAccessible, initializeBmsInterface or another
        // bmsInterface call, because they dereference it without a check.
        bmsInterface = listener;
        bmsInterface.setListener(new BmsListener() {
            @Override
            public void getUuidDidSucceed(String newUuid, boolean isGetUuidOnly) {
                commerceLogger.debug("bmsGetUuidDidSucceed: ");

                // The new UUID is only buffered; a later writeBmsConfigToCardReader puts it on the
                // reader.
                IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
                if (deviceInformation != null) {
                    bmsInformationUpdater.updateUuid(deviceInformation.getBmsInformation(), newUuid);
                }

                // isGetUuidOnly marks a registration call, started through getUuid(true). A UUID
                // obtained as the first half of a check-in gets no further handling here.
                if (isGetUuidOnly) {
                    handleBmsGetUuidResult(true, null);
                }
            }
            @Override
            public void getFilesDidSucceed(ArrayList<BmsFileInformation> filesForCardReader) {
                commerceLogger.debug("bmsGetFilesDidSucceed: ");

                // The check-in is reported finished to deviceUpdateListener first. The received
                // list then replaces bmsFiles and bmsFileTypes before handleBmsFilesReceived
                // decides whether to install the files or ask the app.
                notifyDeviceUpdateCompleted();
                storeBmsFiles(filesForCardReader);
                handleBmsFilesReceived();
            }
            @Override
            public void getUuidDidFail(ECCError error, boolean isGetUuidOnly) {
                commerceLogger.debug("bmsGetUuidDidFail: ");

                // A failed registration-only call goes to the registration handler. A failure
                // during a check-in ends the check-in and is handled like a failed getFiles.
                if (isGetUuidOnly) {
                    handleBmsGetUuidResult(false, error);
                } else {
                    notifyDeviceUpdateCompleted();
                    handleBmsCheckInResult(false, error);
                }
            }
            @Override
            public void getFilesDidFail(ECCError error) {
                commerceLogger.debug("bmsGetFilesDidFail: ");

                notifyDeviceUpdateCompleted();
                handleBmsCheckInResult(false, error);
            }
        });
    }

    /**
     * Initialize the BMS interface.
     */
    private void initializeBmsInterface() {
        // Sends the current country, payment app, model, serial number, platform name, link type,
        // and certificate and BIN dates. It runs before each BMS request, so the values follow the
        // cached device information at that moment.
        bmsInterface.init(
                getBmsCountryCode(),
                getBmsPaymentAppName(),
                IngenicoConfigurationHelper.getInstance().getCardReaderModel(),
                getBmsSerialNumber(),
                androidPlatform ? "ANDROID" : "WINDOWS",
                getBmsConnectionTypeName(),
                new BmsCardReaderDates(getBmsCertDate(), getBmsBinDate()));
    }

    /**
     * The country code for the REQ_CHECK_IN2_NRT message.
     *
     * @return the BMS country code
     */
    private ECLCountryCode getBmsCountryCode() {
        // Null when no terminal configuration is held.
        ECLCountryCode countryCode = null;
        IngenicoTerminalConfiguration deviceTerminalConfig = configurationHelper.getTerminalConfiguration();
        if (deviceTerminalConfig != null) {
            countryCode = deviceTerminalConfig.getCountryCode();
        }
        return countryCode;
    }

    /**
     * The payment app name for the REQ_CHECK_IN2_NRT message.
     *
     * @return the BMS payment app name
     */
    private String getBmsPaymentAppName() {
        // Empty when no device information is cached.
        String paymentAppName = "";
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            paymentAppName = deviceInformation.getPaymentAppNameAbbreviated();
        }
        return paymentAppName;
    }

    /**
     * The connection method for the REQ_CHECK_IN2_NRT message.
     *
     * @return the BMS connection method
     */
    private String getBmsConnectionTypeName() {
        // Empty when there are no settings or no link type, for example before the first connect.
        String connectionMethod = "";
        if (connectivitySettings != null && connectivitySettings.getECLConnectionType() != null) {
            connectionMethod = connectivitySettings.getECLConnectionType().name();
        }
        return connectionMethod;
    }

    /**
     * The device Serial Number for the REQ_CHECK_IN2_NRT message.
     *
     * @return the BMS device Serial Number
     */
    private String getBmsSerialNumber() {
        String serialNumber = "";
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            serialNumber = deviceInformation.getSerialNumber();
        }
        return serialNumber;
    }

    /**
     * The certificate date for the REQ_CHECK_IN2_NRT message.
     *
     * @return the BMS certificate date
     */
    private String getBmsCertDate() {
        // Empty when no device information is cached. needsCertificateUpdate treats an empty date
        // as out of date.
        String certDate = "";
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            certDate = deviceInformation.getBmsInformation().getCertDate();
        }
        return certDate;
    }

    /**
     * The BIN whitelist date for the REQ_CHECK_IN2_NRT message.
     *
     * @return the BMS BIN whitelist date
     */
    private String getBmsBinDate() {
        // Empty when no device information is cached. needsBinWhitelistUpdate and the default BIN
        // whitelist install both treat an empty date as missing.
        String binDate = "";
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            binDate = deviceInformation.getBmsInformation().getBinDate();
        }
        return binDate;
    }

    public void setCommerceStringInterface(ECLCommerceStringInterface commerceStringInterface) {
        this.commerceStringInterface = commerceStringInterface;
    }

    public ECLCommerceStringInterface getCommerceStringInterface() {
        return this.commerceStringInterface;
    }

    /**
     * Sets the IngenicoTerminalConfiguration for the wrapper
     *
     * @param terminalConfiguration the wrapper's configuration
     */
    public void setTerminalConfiguration(final IngenicoTerminalConfiguration terminalConfiguration) {
        // The server configuration is always stored. Only while connected is the default language
        // compared and pushed, because cardholder prompts were already set up at connect time.
        configurationHelper.setTerminalConfigurationFromServer(terminalConfiguration);

        if (CardReaderConnectionManager.INSTANCE.isConnected()) {
            // cardholder prompts were configured at connect time, change if server config now has different language
            IngenicoTerminalConfiguration deviceTerminalConfig = configurationHelper.getTerminalConfiguration();
            // A null configuration counts as wanting UNSET for both language and country.
            ECLLanguageCode wantedDefaultLanguage = terminalConfiguration != null
                    ? terminalConfiguration.getDefaultLanguageCode() : ECLLanguageCode.UNSET;

            // Only a different default language triggers a device write, and the language the
            // reader actually accepted is stored back.
            if (deviceTerminalConfig.getDefaultLanguageCode() != wantedDefaultLanguage) {
                ECLCountryCode wantedCountryCode = (terminalConfiguration != null)
                        ? terminalConfiguration.getCountryCode()
                        : ECLCountryCode.UNSET;
                ECLLanguageCode newDefaultLanguage = IngenicoTerminalVariables.applyDefaultLanguage(this, wantedDefaultLanguage, wantedCountryCode);
                deviceTerminalConfig.setDefaultLanguageCode(newDefaultLanguage);
            }
        }
    }

    /**
     * sets the daily reboot time of the card reader
     *
     * @param wantedRebootTime - the HHmm format time of device reboot
     */
    public void setDailyRebootTime(final String wantedRebootTime) {
        // Daily reboot times exist only on V4 readers. With no cached device information this also
        // fails as not supported.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null || !deviceInformation.isV4Device()) {
            commerceLogger.debug("[INGENICO] Wrapper :: setDailyRebootTime - not supported");
            operationListener.onSetDailyRebootTimeFailure(IngenicoRbaWrapperError.SetDailyRebootTimeError.RebootTimeNotSupportedForDevice);
            return;
        }

        try {
            commerceLogger.debug("[INGENICO] Wrapper :: setDailyRebootTime - setting to: {}", wantedRebootTime);
            // A true result means the time changed. dailyRebootPending makes the disconnect of the
            // reboot that follows count as a daily reboot, and onDeviceConnect then schedules the
            // warnings. A false result means the time was already set, and no reboot is sent.
            if (configurationHelper.setDailyRebootTime(this, wantedRebootTime, true, true)) {
                dailyRebootPending = true;
                operationListener.onSetDailyRebootTimeSuccess(true);
                rebootDevice();
            } else {
                commerceLogger.debug("[INGENICO] Wrapper :: setDailyRebootTime - reboot time already set");
                operationListener.onSetDailyRebootTimeSuccess(false);
            }
        } catch (ParseException e) {
            commerceLogger.debug("[INGENICO] Wrapper :: setDailyRebootTime - failed to parse time; reboot time not changed");
            operationListener.onSetDailyRebootTimeFailure(IngenicoRbaWrapperError.SetDailyRebootTimeError.RebootTimeInvalid);
        }
    }

    /**
     * Get the difference between the remaining milliseconds until daily reboot time
     *
     * @return -1L if wrong params, 0L if it's daily reboot time, any positive number in millis for difference to reboot time
     */
    private long getDailyRebootTimeDifference() {
        // Returns −1 for non-V4 readers, for a missing or "0" reboot time, and on parse errors.
        // Otherwise it returns the millisecond distance from the reader's clock to the reboot
        // time, as computed by DateUtils.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null || !deviceInformation.isV4Device()) {
            return -1L;
        }

        String dailyRebootTime = null;
        IngenicoTerminalConfiguration deviceConfig = configurationHelper.getTerminalConfiguration();

        // try first to get device config
        if (deviceConfig != null) {
            // The terminal configuration value wins. A blank or "0" value there falls back to
            // reading the reader's configuration. With no terminal configuration at all, the time
            // stays null and the result is −1.
            dailyRebootTime = deviceConfig.getCardReaderDailyRebootTime();
            if (!StringUtil.isNotBlank(dailyRebootTime)
                    || dailyRebootTime.trim().equals("0")) {
                // ... if not successful, read prod config
                dailyRebootTime = configurationHelper.getDailyRebootTime(this);
            }
        }

        if (!StringUtil.isNotBlank(dailyRebootTime) || dailyRebootTime.trim().equals("0")) {
            return -1L;
        }

        // by default get time without seconds, we need them
        dailyRebootTime += "00";
        // The HHmm reboot time now carries seconds, so that for example "0415" becomes "041500" to
        // match the HHmmss pattern of the terminal time read next.
        final String terminalTime = IngenicoTerminalVariables.getTerminalTime(this);

        try {
            return DateUtils.timeOfDayDifferenceMillis(dailyRebootTime, terminalTime, hourMinuteSecondPattern);
        } catch (Exception e) {
            commerceLogger.debug("[INGENICO] Wrapper :: getDailyRebootTimeDifference - failed to parse time");
            commerceLogger.error("[INGENICO] Wrapper :: " + e);
            return -1L;
        }
    }

    /**
     * gets the configured daily reboot time of the card reader
     * can return null if device is not V4 or doesn't have the feature enabled
     *
     * @return ECLTime the HHmm format time of device reboot
     */
    public ECLTime getDailyRebootTime() {
        // Null whenever the difference is negative. Otherwise the reboot's wall time is now plus
        // the difference, expressed in the reader's UTC offset when one is known, and rounded by
        // DateUtils.
        long timeDiffMillis = getDailyRebootTimeDifference();
        commerceLogger.debug("[INGENICO] Wrapper :: getDailyRebootTime - daily reboot in {} ms", timeDiffMillis);

        if (timeDiffMillis < 0) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();

        // get TZ offset
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        // A blank offset leaves the calendar in the default time zone.
        if (deviceInformation != null && !ECLStringUtil.isNullOrEmpty(deviceInformation.getTimeZoneOffsetFromUTC(), true)) {
            calendar.setTimeZone(TimeZone.getTimeZone(deviceInformation.getTimeZoneOffsetFromUTC()));
        }

        // get next reboot date
        Date roundedDate = DateUtils.roundToNearestMinute(new Date(calendar.getTime().getTime() + timeDiffMillis));
        calendar.setTime(roundedDate);

        return new ECLTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * an accessor function for the connectivity settings used by the wrapper
     *
     * @return the connectivity settings used by the wrapper
     */
    public ConnectivitySettings getCurrentConnectivitySettings() {
        return connectivitySettings;
    }

    public void setConnectivitySettings(ConnectivitySettings connectivitySettings) {
        this.connectivitySettings = connectivitySettings;
    }

    /**
     * Sets the listener for device discovery
     *
     * @param findListener the discover listener
     */
    public void setFindDevicesListener(final RbaDeviceFindListener findListener) {
        this.findListener = findListener;
    }

    /**
     * Connect wrapper to selected device
     *
     * @param deviceName the device to connect to
     */
    public void connect(String deviceName) {
        // Only names reported by deviceFound while a find listener was set are accepted. On
        // success the settings stored with that name are adopted, the list is cleared and the find
        // listener is dropped. An unknown name or a refused selection reports a not-connected
        // error to connectionListener.
        if (this.discoveredDevices.containsKey(deviceName)) {
            if (RbaOperationRouter.INSTANCE.setDeviceToUse(deviceName)) {
                setConnectivitySettings(discoveredDevices.get(deviceName));
                commerceLogger.debug("set connection settings to: {}", connectivitySettings.getConnectionMethod());
                discoveredDevices.clear();
                findListener = null;
                return;
            } else {
                commerceLogger.info("failed to set selected device");
            }
        } else {
            commerceLogger.info("device name not found");
        }
        IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_NOT_CONNECTED);
        this.connectionListener.onDeviceConnectFailure(error);
    }

    /**
     * Searches for a device with the given connectivity settings
     */
    public synchronized void findDevice(ConnectivitySettings connectivitySettings) {
        // While the configuration state auto-reconnects, as during an update reboot, a new search
        // is refused and reported as failed. Otherwise the settings are stored before connecting,
        // so deviceFound can attach them to each discovered name.
        if (configurationState.isAutoReconnect()) {
            commerceLogger.info("IngenicoRbaWrapper.findDevice configurationState is {} and it will auto reconnect card reader", configurationState);
            if (findListener != null) {
                findListener.rbaDeviceSearchFailed();
            }
            return;
        }

        setConnectivitySettings(connectivitySettings);

        // Only an immediate non-success result is reported here; devices found later arrive
        // through the deviceFound callback.
        ERROR_ID result = CardReaderConnectionManager.INSTANCE.connectCardReader(true, this, connectivitySettings, connections, configurationHelper);
        if (result != ERROR_ID.RESULT_SUCCESS && findListener != null) {
            findListener.rbaDeviceSearchFailed();
        }
    }

    /**
     * Set the TMS update check time window
     *
     * @param startTime the time to start listen for an update
     * @param durationInHours the lasting time in hours
     */
    public void setTmsUpdateCheckTimeWindow(final ECLTime startTime, final int durationInHours) {
        // Both failures here are reported with ECLCommerceError codes; a null start time is
        // checked before the connection.
        if (startTime == null) {
            commerceLogger.warn("[INGENICO] Wrapper :: setTmsUpdateCheckTimeWindow - startTime - null value is provided");
            operationListener.onSetTmsUpdateCheckTimeWindowFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderTmsUpdateCheckTimeInvalid));
            return;
        }

        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null) {
            commerceLogger.debug("[INGENICO] Wrapper :: setTmsUpdateCheckTimeWindow - card Reader not connected");
            operationListener.onSetTmsUpdateCheckTimeWindowFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected));
            return;
        }

        // The window start and length go to calculateBmsDailyCallTime, which picks a random HHmmss
        // time inside the window and also writes it to the reader.
        bmsDailyCallTime = calculateBmsDailyCallTime(startTime, durationInHours);

        commerceLogger.debug("[INGENICO] Wrapper :: setTmsUpdateCheckTimeWindow - setting to: {}", bmsDailyCallTime);

        // Without BMS access only the new time is stored, and completion is still reported.
        if (isBmsAccessible()) {
            scheduleNextBmsCall(bmsDailyCallTime);
        }
        operationListener.onSetTmsUpdateCheckTimeWindowComplete();
    }

    /**
     * Update card Reader's timezone
     *
     * @param eclTimeZone - a time zone for Fenterio servers
     */
    public void updateTimeZone(final ECLTimeZone eclTimeZone) {
        // A null zone is refused before anything else is checked.
        if (eclTimeZone == null) {
            commerceLogger.warn("[INGENICO] Wrapper :: updateTimezone - null value is provided");
            operationListener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateTimeZoneInvalid));
            return;
        }

        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null) {
            commerceLogger.info("[INGENICO] Wrapper :: updateTimezone - not supported");
            operationListener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateTimeZoneNotSupportedForDevice));
            return;
        }

        // Readers for which isAxiumDevice() is true refuse time zone changes, even when device
        // information is cached.
        if (IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            commerceLogger.info("[INGENICO] Wrapper :: updateTimezone - not supported on AXIUM devices");
            operationListener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateTimeZoneNotSupportedForDevice));
            return;
        }

        try {
            commerceLogger.debug("[INGENICO] Wrapper :: updateTimezone - setting to: {}", eclTimeZone.getId());
            configurationHelper.updateTimeZone(this, eclTimeZone);
            operationListener.onUpdateTimeZoneComplete();
        } catch (ParseException e) {
            commerceLogger.debug("[INGENICO] Wrapper :: setDailyRebootTime - failed to parse time; reboot time not changed");
            operationListener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateTimeZoneInvalid));
        }
    }

    /**
     * Clears out the configuration for a list of configuration items
     *
     * @param listOfFenterioConfiguration - the list of configuration to be cleared if corresponds to a selected Fenterio configuration
     */
    public void clearFenterioConfiguration(final List<ECLFenterioConfigurationType> listOfFenterioConfiguration) {
        // Each recognised type is overwritten with a fixed value through the helper, and other
        // types are skipped. persistConfiguration then saves the writes once, after the loop.
        if (listOfFenterioConfiguration != null && !listOfFenterioConfiguration.isEmpty()) {
            for (ECLFenterioConfigurationType eclFenterioConfigurationType : listOfFenterioConfiguration) {
                switch (eclFenterioConfigurationType) {
                    case EMV_KEY_DATE:
                        IngenicoConfigurationHelper.getInstance().setEmvKeyDate(this, "01012000", true, false);
                        break;
                    case FIRMWARE_VERSION:
                        IngenicoConfigurationHelper.getInstance().setIngenicoFirmwareVersion(this, "0", false);
                        break;
                    default: continue;
                }
            }
            // persists configuration
            IngenicoConfigurationHelper.getInstance().persistConfiguration(this);
        }
        // Completion is reported even for a null or empty list, when nothing was written.
        operationListener.onClearFenterioConfigurationCompleted();
    }

    /**
     * Requires cached device information; the level is written through the configuration helper.
     */
    public void updateVolume(ECLVolumeLevel volume) {
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null) {
            commerceLogger.debug("[INGENICO] Wrapper :: updateVolume - not supported");
            operationListener.onUpdateVolumeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateVolumeNotSupportedForDevice));
            return;
        }

        commerceLogger.debug("[INGENICO] Wrapper :: updateVolume - setting to: {}", volume);
        configurationHelper.setCardReaderVolume(this, volume);
        operationListener.onUpdateVolumeComplete();
    }

    /**
     * Null without cached device information; otherwise the helper reads the level from the
     * reader.
     */
    public ECLVolumeLevel getVolume() {
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null) {
            return null;
        }
        return configurationHelper.getCardReaderVolume(this);
    }

    /**
     * Reads the configuration of a card reader's multiple device params
     *
     * @param keys the configuration items to read
     * @return map of the config results on the same order and types of the provided list of config items
     */
    public Map<ECLFenterioConfigurationType, String> readConfiguration(final EnumSet<ECLFenterioConfigurationType> keys) {
        // Null when the helper or the keys are missing, or when the read fails. Results are keyed
        // back to the commerce type through getCommerceConfigurationType.
        if (configurationHelper != null && keys != null) {
            EnumSet<IngenicoConfigurationParameterType> ingenicoConfigurationParameterTypes = EnumSet.noneOf(IngenicoConfigurationParameterType.class);
            for (ECLFenterioConfigurationType commerceConfigurationType : keys) {
                // Types that toConfigurationParameterType does not map are dropped, so the result
                // can have fewer keys than were requested.
                IngenicoConfigurationParameterType ingenicoConfigurationParameterType = toConfigurationParameterType(commerceConfigurationType);
                if (ingenicoConfigurationParameterType != null) {
                    ingenicoConfigurationParameterTypes.add(ingenicoConfigurationParameterType);
                }
            }

            // reads and return the map with config results
            Map<IngenicoConfigurationParameterType, String> configurationResults = configurationHelper.readConfigurationParameters(this, ingenicoConfigurationParameterTypes);
            if (configurationResults == null) {
                return null;
            }

            Map<ECLFenterioConfigurationType, String> retVal = new HashMap<>();
            for (IngenicoConfigurationParameterType type : configurationResults.keySet()) {
                retVal.put(type.getCommerceConfigurationType(), configurationResults.get(type));
            }
            return retVal;
        }
        return null;
    }

    /**
     * Starts an Inet Server to listen for Ingenico card readers to establish a connection and continue the configuration
     *
     * @param connectivitySettings the InetServerConnectivitySettings to listen on
     * @return whether the Inet Server successfully started listening
     */
    public synchronized boolean startInetServer(final InetServerConnectivitySettings connectivitySettings) {
        // The settings are stored before the server starts, so later connect callbacks see the
        // INET_SERVER method.
        setConnectivitySettings(connectivitySettings);
        return CardReaderConnectionManager.INSTANCE.startInetServer(connectivitySettings) == ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * Stops the Inet Server listener
     */
    public synchronized void stopInetServer() {
        // Only outside Android, and only when the current settings are absent or use INET_SERVER.
        // The settings are then cleared.
        if (!isPlatformAndroid() && (connectivitySettings == null || connectivitySettings.getConnectionMethod() == RbaConnectionMethod.INET_SERVER)) {
            CardReaderConnectionManager.INSTANCE.stopIpServer();
            setConnectivitySettings(null);
        }
    }

    public byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long otherProcessId) {
        return CardReaderConnectionManager.INSTANCE.duplicateAndCloseClientSocket(deviceSerialNumber, otherProcessId);
    }

    public boolean closeClientSocket(String deviceSerialNumber) {
        return CardReaderConnectionManager.INSTANCE.closeClientSocket(deviceSerialNumber);
    }

    public boolean injectSharedClientSocket(byte[] sharedSocketData) {
        return CardReaderConnectionManager.INSTANCE.injectClientSocket(sharedSocketData);
    }

    /**
     * If the connection mode is Inet Server then the serial number for accepted connection
     * must match this serial number in order for the connection to be established
     *
     * @param serialNumber the serial number of the expected device to connect on an Inet Server
     */
    public void setExpectedCardReaderSerialNumber(final String serialNumber) {
        // onDeviceConnect disconnects an INET_SERVER connection whose reader serial number does
        // not match this one.
        IngenicoDeviceRegistry.getInstance().expectedSerialNumber = serialNumber;
    }

    /**
     * Sets an RBA configuration item before device initialization
     * This kind of item is needed to be written before the device is connected to have effect
     *
     * @param name  the name of the item
     * @param value the value of the item
     */
    public void setConfigurationItem(final String name, final Integer value) {
        RbaOperationRouter.INSTANCE.setConfigurationItem(name, value);
    }

    /**
     * Signals that ongoing connection attempts should stop
     */
    public void stopConnecting() {
        // Only increments the counter, atomically, so any thread may call it; no connection is
        // touched here.
        stopConnectingCounter.incrementAndGet();
    }

    /**
     * Disconnects the wrapper
     */
    public synchronized void disconnect() {
        // By default the reader is put back in ready-to-start mode first.
        disconnect(true);
    }

    /**
     * Disconnects the wrapper from the RBA device
     *
     * @param putReaderInReadyToStartMode whether or not the device needs to be placed in ready-to-start mode
     */
    public synchronized void disconnect(boolean putReaderInReadyToStartMode) {
        // reset the device as needed
        if (putReaderInReadyToStartMode) {
            // Ready-to-start is sent while the link still exists, before the disconnect.
            new IngenicoOperation(this).putCardReaderInReadyToStartMode();
        }

        ERROR_ID errorId = CardReaderConnectionManager.INSTANCE.disconnectCardReader();
        commerceLogger.debug("disconnect() :: errorId == " + errorId);
        // onDeviceDisconnect runs here only on success; after a failed disconnect all wrapper
        // state stays as it was.
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            this.onDeviceDisconnect();
        }
    }

    /**
     * Is wrapper connected to an RBA device
     *
     * @return true if connected, false otherwise
     */
    public boolean isDeviceConnected() {
        return CardReaderConnectionManager.INSTANCE.isConnected();
    }

    /**
     * Is wrapper using a secured connection
     *
     * @return true if it is secured, false otherwise
     */
    public boolean isConnectionSecured() {
        // Null settings count as secured; only settings that report an unsecured IP link return
        // false.
        return (connectivitySettings == null || !connectivitySettings.isUnsecuredIPBased());
    }

    /**
     * Gets the device information for the RBA device
     *
     * @return RBA device information
     */
    public synchronized IngenicoDeviceInformation getDeviceInformation(boolean reconnectIfNeeded) {
        // The reader is queried only while refreshStatusAllowed is true. During PIN entry the
        // cached registry copy is returned instead.
        return getDeviceInformationInternal(this.refreshStatusAllowed, reconnectIfNeeded, false);
    }

    public synchronized IngenicoDeviceInformation getDeviceInformation(boolean reconnectIfNeeded, boolean versionInfoOnly) {
        return getDeviceInformationInternal(this.refreshStatusAllowed, reconnectIfNeeded, versionInfoOnly);

    }

    /**
     * Gets the device information for the RBA device
     *
     * @param refreshFromDevice whether or not the information should be refreshed each time from the device
     * @return RBA device information
     */
    public synchronized IngenicoDeviceInformation getDeviceInformationInternal(boolean refreshFromDevice, boolean reconnectIfNeeded, boolean versionInfoOnly) {
        IngenicoDeviceInformation deviceInformation;

        // A version-only refresh is returned without being stored, so the registry keeps the last
        // full information.
        if (refreshFromDevice) {
            deviceInformation = deviceInformationFactory.getDeviceInformation(this, reconnectIfNeeded, versionInfoOnly, nornelinContext);
            if (!versionInfoOnly) {
                IngenicoDeviceRegistry.getInstance().setDeviceInformation(deviceInformation);
            }
        } else {
            deviceInformation = getDeviceInformationCached();
        }
        return deviceInformation;
    }

    /**
     * Gets the device information for the RBA device
     *
     * @return RBA device information
     */
    public IngenicoDeviceInformation getDeviceInformationCached() {
        // Reads the registry singleton, which the connect and disconnect handlers fill and clear.
        return IngenicoDeviceRegistry.getInstance().getDeviceInformation();
    }

    /**
     * Gets the IngenicoTerminalConfiguration for the wrapper
     *
     * @return the wrapper's configuration
     */
    public IngenicoTerminalConfiguration getTerminalConfiguration() {
        return configurationHelper.getTerminalConfiguration();
    }

    /**
     * Creates the default transaction flow
     *
     * @return the default transaction flow
     */
    public synchronized DefaultTransactionFlow createDefaultTransactionFlow() {
        // Runs under the wrapper lock, the same lock handleCardStatus takes before deciding
        // whether a card removal may reset the reader. A flow created concurrently is therefore
        // seen there.
        transactionFlow = new IngenicoTransactionFlowFactory(eventCallbackHandler).getDefaultTransactionFlow();
        transactionFlow.setIngenicoRbaWrapper(this);
        return transactionFlow;
    }

    public IngenicoTransactionFlowFactory getTransactionFlowFactory() {
        // Builds a fresh factory on every call; unlike createDefaultTransactionFlow, nothing here
        // is stored or linked to this wrapper.
        return new IngenicoTransactionFlowFactory(eventCallbackHandler);
    }

    /**
     * Sets the transaction type
     *
     * @param ingenicoTransactionType the transaction type to send to the device
     */
    public void setTransactionType(IngenicoTransactionType ingenicoTransactionType) {
        // The transaction type id travels as a single parameter of the set-type message.
        ArrayList<ParamData> parameters = new ArrayList<>();
        parameters.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, ingenicoTransactionType.getId(), 0));

        // sending the set transaction type message done for its side effects (we ignore what we get in response)
        IngenicoRbaMessageSender.INSTANCE.sendMessage(this, MESSAGE_ID.M14_SET_TXN_TYPE, parameters, null);
    }

    /**
     * Reboots the RBA device
     */
    public void rebootDevice() {
        // For InetConnectivitySettings, the wrapper also disconnects right after the reboot
        // message, without putting the reader in ready-to-start mode.
        rebootDeviceAndNotify();

        if (connectivitySettings instanceof InetConnectivitySettings) {
            // disconnect to allow regaining connection
            disconnect(false);
        }
    }

    /**
     * Package-visible. Clears the update state, then resets the reader screen, which reports to
     * operationListener.
     */
    void resetConfigurationState() {
        configurationState = ConfigurationState.UNKNOWN;
        resetDeviceState();
    }

    /**
     * Resets the device state to show the advertising message
     */
    public void resetDeviceState() {
        // clear any screen messages that may exist
        ArrayList<ParamData> parameters = new ArrayList<>();
        parameters.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, "6", 0));

        // The advertising screen and ready-to-start mode follow only a successful soft reset; a
        // failed reset is mapped and reported instead.
        ERROR_ID adRequestErrorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(this, MESSAGE_ID.M15_SOFT_RESET, parameters, null);
        if (adRequestErrorId == ERROR_ID.RESULT_SUCCESS) {
            IngenicoRbaMessageSender.INSTANCE.sendMessage(this, MESSAGE_ID.M30_ADVERTISING, null, null);
            new IngenicoOperation(this).putCardReaderInReadyToStartMode(true);
            operationListener.onResetDeviceStateSuccess();
        } else {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(adRequestErrorId);
            operationListener.onResetDeviceStateFailure(wrapperError);
        }
    }

    /**
     * Sends a configuration file based on the passed IngenicoCardReaderConfiguration
     *
     * @param cardReaderConfiguration - the card reader configuration to be updated on device
     */
    public void startConfigureCardReader(final ECLCardReaderConfiguration cardReaderConfiguration) {
        // A reader with no cached information passes this check; only a known non-UPP reader is
        // refused.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null && !deviceInformation.isUppDevice()) {
            commerceLogger.error("startConfigureCardReader :: failed because only supported for UPP devices");
            operationListener.onConfigureCardReaderFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid));
            return;
        }


        // A validation failure is reported with the validator's own error.
        final ECLCommerceError error = CardReaderConfigUtil.validateConfiguration(cardReaderConfiguration);
        if (error != null) {
            operationListener.onConfigureCardReaderFailed(error);
            return;
        }

        final String configurationFileContents = CardReaderConfigUtil.toConfigFileText(cardReaderConfiguration);

        // The configuration text is written as UTF-8 into COMM.INI. A successful write reports
        // progress and completion, then reboots the reader so that it loads the new file.
        final InputStream inputStream = new ByteArrayInputStream(configurationFileContents.getBytes(StandardCharsets.UTF_8));
        IngenicoConfigurationHelper.getInstance().deployInputStream("COMM.INI", inputStream, Boolean.TRUE, new IngenicoDeployListener() {
            @Override
            public void onStatusUpdate(IngenicoFileWriteStatus status) {
            }

            @Override
            public void finishedWithError(IngenicoErrorHolder error) {
                operationListener.onConfigureCardReaderFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed));
            }

            @Override
            public void finishedSuccessfully() {
                operationListener.onConfigureCardReaderProgress(ECLTransactionProgress.CONFIGURATION_UPDATE_FILE_DEPLOYED);
                operationListener.onConfigureCardReaderComplete();

                // reboot the device so that the new configuration is used
                rebootDeviceAndNotify();
            }
        });
    }

    /**
     * Begins the amount verification process
     *
     * @param ingenicoAmountVerificationRequest data required for this operation to start
     */
    public void startAmountVerification(IngenicoAmountVerificationRequest ingenicoAmountVerificationRequest) {
        // The request is kept so that handleFormEntryFinished can decide whether to reset the
        // reader after the answer.
        this.amountVerificationRequest = ingenicoAmountVerificationRequest;
        new IngenicoOperation(this).startAmountVerification(ingenicoAmountVerificationRequest, operationListener);
    }

    /**
     * A null request is reported as a general error. When manual entry is requested, the reader
     * must list MANUAL_ENTRY among its enabled input modes, or NoAvailableModes is reported.
     */
    public void startCardRead(IngenicoCardReadRequest cardReadRequest) {
        if (cardReadRequest != null) {

            // for manual entry mode we verify if card reader supports this mode
            if (cardReadRequest.isManualEntryEnabled()) {

                EnumSet<IngenicoCardReaderMode> cardReaderSupportedModes =
                        IngenicoConfigurationHelper.getInstance().getEnabledCardReaderInputModes(this);

                if (!cardReaderSupportedModes.contains(IngenicoCardReaderMode.MANUAL_ENTRY)) {
                    if (operationListener != null) {
                        operationListener.onCardReadFailure(IngenicoRbaWrapperError.CardReadError.NoAvailableModes);
                    }
                    return;
                }
            }

            // Hands the read to the device operation chosen by DeviceOperationSelector.
            DeviceOperationSelector.INSTANCE.getOperation().startCardReadInternal(cardReadRequest, this, commerceLogger);

        } else if (operationListener != null) {
            operationListener.onCardReadFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
        }
    }

    public void cancelRetrieveCardData(ECLGeneralOperationListener operationListener){
        DeviceOperationSelector.INSTANCE.getOperation().cancelRetrieveCardData(operationListener,this);
    }

    /**
     * Only failures reach operationListener here; the card data arrives later through
     * OnDemandResponseHandler.handleCardRead.
     */
    public void startCardReadInternal(IngenicoCardReadRequest cardReadRequest){
        IngenicoOperation ingenicoOperation = new IngenicoOperation(this);
        ingenicoOperation.setCardReadListener(new IngenicoCardReadOperationListener() {
            @Override
            public void onCardReadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                if (operationListener != null) {
                    operationListener.onCardReadFailure(ingenicoRbaWrapperError);
                }
            }

            @Override
            public void onCardReadStarted() {
                // nothing to do here
            }
        });
        ingenicoOperation.startCardRead(cardReadRequest);
    }

    /**
     * Starts a signature capture
     */
    public void startSignatureCapture() {
        // Only a send failure is reported here. The signature itself comes back through
        // handleSignature and handleSignatureCapture.
        ArrayList<ParamData> parameters = new ArrayList<>();
        parameters.add(new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX, "165", 0));

        // The form name comes from DisplayPromptResolver.
        parameters.add(new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME,
                DisplayPromptResolver.instance.getSignatureKey(false), 0));

        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(this, MESSAGE_ID.M20_SIGNATURE, parameters, null);
        if (errorId != ERROR_ID.RESULT_SUCCESS && operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            operationListener.onSignatureCaptureFailure(wrapperError);
        }
    }

    /**
     * Starts a particular user input
     *
     * @param inputType the type of input required
     */
    public void startUserInput(ECLCardReaderUserInputType inputType) {
        // Unattended keyless readers refuse keypad input with UnsupportedFeature.
        if (configurationHelper.isUnattendedKeylessDevice()) {
            if (operationListener != null) {
                operationListener.onUserInputFailed(IngenicoRbaWrapperError.GeneralError.UnsupportedFeature);
            }
            return;
        }

        IngenicoOperation ingenicoOperation = new IngenicoOperation(this);
        final IngenicoAlphaNumericInputOperationListener listener = new IngenicoAlphaNumericInputOperationListener() {
            @Override
            public void onAlphaNumericInputFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                if (operationListener != null) {
                    operationListener.onUserInputFailed(ingenicoRbaWrapperError);
                }
            }

            @Override
            public void onAlphaNumericInputStarted() {
                commerceLogger.debug("IngenicoRbaWrapper: startUserInput {} started", inputType);
            }
        };

        // Only PHONE_NUMBER starts an entry. Other input types return without any callback.
        switch (inputType) {
            case PHONE_NUMBER:
                ingenicoOperation.startPhoneNumberEntry(listener);
                break;
            default:
                // do nothing
        }
    }

    /**
     * Starts a pin entry on the RBA device
     *
     * @param pinEntryRequest pin entry information
     */
    public void startPinEntry(final IngenicoPinEntryRequest pinEntryRequest) {
        // Status refreshes stop before validation; handlePinEntryResult turns them back on when
        // the reader answers.
        this.refreshStatusAllowed = false;

        // The account number must be present and must not be only whitespace.
        boolean pinEntryRequestValid = (pinEntryRequest != null
                && pinEntryRequest.getAccountNumber() != null
                && !pinEntryRequest.getAccountNumber().trim().isEmpty());

        if (pinEntryRequestValid) {
            ArrayList<ParamData> parameters = new ArrayList<>();
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, pinEntryRequest.getAccountNumber(), 0));
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*", 0));
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*", 0));
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", 0));

            // Key type and encryption configuration are sent as "*". The PIN result arrives
            // through handlePinEntry.
            ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(this, MESSAGE_ID.M31_PIN_ENTRY, parameters, null);
            if (errorId != ERROR_ID.RESULT_SUCCESS && operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                operationListener.onPinEntryFailure(wrapperError);
            }
        } else if (operationListener != null) {
            operationListener.onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
        }
    }

    /**
     * Gets the model of the RBA device
     *
     * @return the model of the RBA device
     */
    private String getDeviceModelForUpdate() {
        // blocking request for device information
        IngenicoDeviceInformation deviceInformation = getDeviceInformation(true);
        // Null when the blocking refresh returns nothing, which makes startKeysUpdate fail.
        if (deviceInformation != null) {
            return deviceInformation.getDeviceModel();
        }
        return null;
    }

    /**
     * Starts the update key process
     *
     * @param ingenicoKeysUpdateRequest - data required for this process to run
     */
    public void startKeysUpdate(final IngenicoKeysUpdateRequest ingenicoKeysUpdateRequest) {
        // A null request or an empty key list fails at once. The state returns to UNKNOWN and the
        // reader screen is reset, and no tracker is created.
        if (ingenicoKeysUpdateRequest == null || ingenicoKeysUpdateRequest.getKeys().isEmpty()) {
            commerceLogger.error("keys not provided");

            if (operationListener != null) {
                configurationState = ConfigurationState.UNKNOWN;
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.KeysNotProvided);
            }

            resetDeviceState();
            return;
        }

        // The state is set before the thread starts, so a disconnect during the key reboot is
        // treated as an update reboot. The tracker gets one Fenterio step and a reboot count of 1.
        configurationState = ConfigurationState.UPDATE_KEY;
        // A key update is tracked as one Fenterio step with one reboot.
        deviceUpdateOperation = new UpdateProgressTracker(this, updateUtil, EnumSet.of(UpdateType.FENTERIO), 1);
        deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);

        final IngenicoRbaWrapper theWrapper = this;
        // The remaining work runs on its own thread, because the model read below is a blocking
        // device request.
        Thread thread = new Thread(() -> {
            new IngenicoOperation(theWrapper).showDeviceUpdatingMessage(operationListener);

            final String modelRaw = getDeviceModelForUpdate();
            if (null == modelRaw) {
                commerceLogger.info("unable to get model from device, not updating keys");

                if (null != operationListener) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                    configurationState = ConfigurationState.UNKNOWN;
                }

                resetDeviceState();
                return;
            }

            // The selected device operation builds the list of key files; a null or empty list
            // ends the update with WriteKeysFileFailed.
            final List<KeyFileSource> emvCapkUpdateItems =
                    DeviceOperationSelector.INSTANCE.getOperation().
                    composeEmvCapkUpdateStream(ingenicoKeysUpdateRequest, configurationHelper, operationListener, theWrapper);

            if (null == emvCapkUpdateItems || emvCapkUpdateItems.isEmpty()) {
                commerceLogger.info("no emv key update items");

                if (null != operationListener) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                    configurationState = ConfigurationState.UNKNOWN;
                }

                resetDeviceState();
                return;
            }

            // File write progress is forwarded to operationListener. A write error fails the
            // update with WriteKeysFileFailed.
            IngenicoDeployListener deployListener = new IngenicoDeployListener() {
                @Override
                public void onStatusUpdate(IngenicoFileWriteStatus status) {
                    // Display to user the file status
                    if (operationListener != null) {
                        operationListener.onFileWriteStatusUpdate(status, null);
                    }
                }

                @Override
                public void finishedWithError(IngenicoErrorHolder error) {
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                        configurationState = ConfigurationState.UNKNOWN;
                    }
                }

                @Override
                public void finishedSuccessfully() {
                    // The response is held in keysUpdateResponse until
                    // notifyDeviceKeyUpdateSuccess reports it.
                    keysUpdateResponse = new IngenicoKeysUpdateResponse(ingenicoKeysUpdateRequest);

                    // A non-reconnectable link on Android reboots the reader, and the update
                    // completes on reconnect through the UPDATE_KEY case of onDeviceConnect. Any
                    // other link completes now and moves to UP_TO_DATE.
                    boolean isCloudHostedModeTransactionProcess = !getCurrentConnectivitySettings().isReconnectable();
                    if (androidPlatform && isCloudHostedModeTransactionProcess) {
                        configurationState = ConfigurationState.UPDATE_KEY;
                        rebootForUpdate(updateType);
                    } else {
                        notifyDeviceKeyUpdateSuccess(ConfigurationState.UP_TO_DATE);
                    }
                }
            };

            // deploy the file for updating keys to the device
            new KeyUpdateDeployer().deployKeyUpdates(emvCapkUpdateItems, configurationHelper, deployListener);
        });
        // Returns while the thread keeps running; every outcome arrives through operationListener.
        thread.start();
    }

    /**
     * Transforms the TDA.XML document into an InputStream for the RBA device
     *
     * @param doc - the TDA.xml configuration document
     * @return - the InputStream needed to be deployed to the device
     * @throws TransformerException if the document cannot be transformed
     */
    public static InputStream transformDocumentToInputStream(Document doc) throws TransformerException {
        // The whole document is serialized into memory, and the returned stream reads those bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Source xmlSource = new DOMSource(doc);
        Result outputTarget = new StreamResult(outputStream);

        // Create a Transformer for copying the structure
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // Secure processing is turned on. Outside Android, external DTD and stylesheet access are
        // set to an empty string, which in JAXP allows no protocol at all.
        transformerFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        if (!androidPlatform) {
            transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
            transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
        }
        Transformer transformer = transformerFactory.newTransformer();
        // Output is indented by four spaces.
        transformer.setOutputProperty("indent", "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        // Copy the xml source to the result destination
        transformer.transform(xmlSource, outputTarget);

        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * Refreshes the card reader's current status
     */
    public void refreshStatus() {
        // Refused during PIN entry. The failure goes to operationListener, which must be set.
        if (!this.refreshStatusAllowed) {
            commerceLogger.info("refreshStatus is not allowed now");
            operationListener.onDeviceStatusFailure(IngenicoRbaWrapperError.CardReadError.RefreshStatusNoAllowed);
            return;
        }

        // Every indicator starts as UNSET, so any field that cannot be read stays UNSET in the
        // reply.
        IngenicoDeviceStatusResponse response = new IngenicoDeviceStatusResponse();
        DeviceStatusInformation deviceStatusInformation = new DeviceStatusInformation();
        deviceStatusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.UNSET);
        deviceStatusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.UNSET);
        deviceStatusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.UNSET);

        RBA_API.ConnectionStatus status = RbaOperationRouter.INSTANCE.getConnectionStatus();

        // A null status counts as disconnected. Any status other than CONNECTED or DISCONNECTED is
        // reported as CONNECTING.
        if (status == null || status == RBA_API.ConnectionStatus.DISCONNECTED) {
            deviceStatusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.DISCONNECTED);
        } else if (status == RBA_API.ConnectionStatus.CONNECTED) {
            deviceStatusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.CONNECTED);
            // Device information is read with reconnectIfNeeded set to false, so a status check
            // never reconnects.
            IngenicoDeviceInformation deviceInformation = getDeviceInformation(false);

            // A battery level of "N/A" leaves the level, the charge and the charging state UNSET.
            if (deviceInformation != null && !deviceInformation.getBatteryLevel().equals("N/A")) {
                long batLevel = Long.parseLong(deviceInformation.getBatteryLevel());
                deviceStatusInformation.setChargeLevel(batLevel);

                // Thresholds are checked from the highest down. For example, a value below GOOD's
                // level but at least LOW's maps to LOW, and anything under LOW's level is
                // CRITICAL.
                if (batLevel >= IngenicoCardReaderBatteryLevel.FULL.getBatteryLevel()) {
                    deviceStatusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.FULL);
                } else if (batLevel >= IngenicoCardReaderBatteryLevel.GOOD.getBatteryLevel()) {
                    deviceStatusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.GOOD);
                } else if (batLevel >= IngenicoCardReaderBatteryLevel.LOW.getBatteryLevel()) {
                    deviceStatusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.LOW);
                } else {
                    deviceStatusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.CRITICAL);
                }

                String batteryChargingState = deviceInformation.getBatteryChargingState();
                // Only the CHARGING and DISCHARGING ids are mapped; any other value stays UNSET.
                if (batteryChargingState.compareTo(IngenicoCardReaderBatteryChargingState.CHARGING.getId()) == 0) {
                    deviceStatusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.CHARGING);
                } else if (batteryChargingState.compareTo(IngenicoCardReaderBatteryChargingState.DISCHARGING.getId()) == 0) {
                    deviceStatusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.DISCHARGING);
                }
            }
        } else {
            deviceStatusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.CONNECTING);
        }

        response.setDeviceStatusInformation(deviceStatusInformation);
        // The status is reported even when the reader is disconnected.
        operationListener.onDeviceStatusCompleted(response);
    }

    /**
     * Shows a predefined message on the device
     *
     * @param predefinedMessageRequest the request for a predefined message
     */
    public void showPredefinedMessage(IngenicoShowPredefinedMessageRequest predefinedMessageRequest) {
        new IngenicoOperation(this).showPredefinedMessage(predefinedMessageRequest, operationListener);
    }

    /**
     * A null configuration is skipped, leaving whatever the helper singleton already holds.
     */
    private void applyTerminalConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
        if (terminalConfiguration != null) {
            setTerminalConfiguration(terminalConfiguration);
        }
    }

    // Initializes the IngenicoConfigurationHelper
    private void initConfigurationHelper() {
        configurationHelper = IngenicoConfigurationHelper.getInstance();
    }

    // Initializes all the RBA callbacks this wrapper utilizes
    private void initRbaCallbacks() throws IngenicoRbaInitializationException {

        // define logging callbacks
        RbaOperation.LogNotification logNotification = new RbaOperation.LogNotification() {
            // Trace lines from the SDK are logged at debug level with surrounding whitespace
            // trimmed; a null line is logged as null.
            public void log(final String s) {
                String log = s == null ? null : s.trim();
                commerceLogger.debug("[INGENICO-TRACE] :: " + log);
            }

            // Raw bytes are decoded as UTF-8 and logged like text; a decoding error logs one error
            // line instead.
            public void logRawData(final byte[] logBytes) {
                try {
                    String s = new String(logBytes, StandardCharsets.UTF_8);
                    log(s);
                } catch (Exception e) {
                    commerceLogger.error("[INGENICO-TRACE] LOGGING:: failed to convert bytes to string");
                }
            }
        };

        // define device connection callbacks
        if (connectionNotification == null) {
            // The connection callbacks are created once per wrapper and each forwards to a wrapper
            // handler. SDK connect and disconnect events therefore drive onDeviceConnect and
            // onDeviceDisconnect.
            connectionNotification = new RbaOperation.ConnectionNotification() {
                public void connected() {
                    commerceLogger.debug("connection handler got called for connected callback");
                    onDeviceConnect();
                }

                public void disconnected() {
                    commerceLogger.debug("connection handler got called for disconnected callback");
                    onDeviceDisconnect();
                }

                public void disconnectedWithoutInstanceId() {
                    commerceLogger.debug("connection handler got called for disconnectedWithoutInstanceId callback");
                    onDeviceDisconnectedWithoutInstanceId();
                }

                // The link type comes from the current settings when present. Only without
                // settings is the SDK's integer mapped: 0 to USB, 1 to BT, 2 to IP, and anything
                // else to null.
                public void deviceFound(final String deviceName, final int connectionType) {
                    ECLConnectionType eclConnectionType = null;

                    if (connectivitySettings != null) {
                        eclConnectionType = connectivitySettings.getECLConnectionType();
                    } else {
                        switch (connectionType) {
                            case 0:
                                eclConnectionType = ECLConnectionType.USB;
                                break;
                            case 1:
                                eclConnectionType = ECLConnectionType.BT;
                                break;
                            case 2:
                                eclConnectionType = ECLConnectionType.IP;
                                break;
                            default: // do nothing, eclConnectionType will remain null
                        }
                    }

                    commerceLogger.debug("connection handler got called for deviceFound callback: deviceName - {}, connectionType - {}", deviceName, eclConnectionType);

                    // During a search the device is recorded with the current settings and
                    // announced, and the connection manager is signalled. Without a search
                    // listener the SDK is simply told to use this device.
                    if (findListener != null) {
                        if (!discoveredDevices.containsKey(deviceName)) {
                            discoveredDevices.put(deviceName, connectivitySettings);
                        }
                        findListener.rbaDeviceFound(deviceName, eclConnectionType);
                        CardReaderConnectionManager.INSTANCE.onDeviceFoundSignal();
                    } else {
                        RbaOperationRouter.INSTANCE.setDeviceToUse(deviceName);
                    }
                }

                // A failed connection is reported only to a search in progress.
                public void deviceConnectionFailed() {
                    commerceLogger.debug("connection handler got called for deviceConnectionFailed callback");
                    if (findListener != null) {
                        findListener.rbaDeviceSearchFailed();
                    }
                }
            };
        }

        // define wrapper event callback handler
        if (eventCallbackHandler == null) {
            // OnDemandResponseHandler is registered under a fixed name as a processor of device
            // replies.
            eventCallbackHandler = new IngenicoEventCallbackHandler(this);
            eventCallbackHandler.addProcessor(new OnDemandResponseHandler(this), "IngenicoRbaWrapper_OnDemandResponseHandler");
        }

        PlatformInformation platformInformation = new PlatformInformation();
        platformInformation.setPlatform(androidPlatform ? PlatformInformation.Platform.ANDROID : PlatformInformation.Platform.WINDOWS);

        // A failed SDK initialization throws IngenicoRbaInitializationException out of the
        // constructor.
        ERROR_ID errorId = RbaOperationRouter.INSTANCE.initialize(logNotification, connectionNotification, eventCallbackHandler, platformInformation);
        if (errorId != ERROR_ID.RESULT_SUCCESS) {
            throw new IngenicoRbaInitializationException();
        }

        // setup RBA SDK wrapper defaults
        RbaOperationRouter.INSTANCE.setDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
        // The log level and timeouts are applied only after a successful initialization.
        RbaOperationRouter.INSTANCE.setTimeouts(10, 0, 0);

    }

    RbaOperation.ConnectionNotification getConnectionNotification() {
        return connectionNotification;
    }

    // Sends the reboot message and notifies the operation listener of the outcome
    private void rebootDeviceAndNotify() {
        // rebooting is raised before the message is sent, so a disconnect that arrives during the
        // send already counts as a reboot. A failed send lowers it again.
        setRebooting(true);

        ERROR_ID rebootErrorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(this, MESSAGE_ID.M97_REBOOT, null, null);
        if (rebootErrorId != ERROR_ID.RESULT_SUCCESS) {
            setRebooting(false);
        }
        // With no operation listener the outcome is not reported.
        if (operationListener != null) {
            if (rebootErrorId == ERROR_ID.RESULT_SUCCESS) {
                operationListener.onRebootDeviceStarting();
            } else {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(rebootErrorId);
                operationListener.onRebootDeviceFailure(wrapperError);
            }
        }
    }

    void setRebooting(boolean isRebooting) {
        rebooting = isRebooting;
    }

    // Mark transaction prep received
    void markTransactionPreparationReceived() {
        // Does nothing when no flow exists.
        if (transactionFlow != null) {
            transactionFlow.setTransactionPreparationResponseReceived(true);
        }
    }

    /**
     * Notification handler when the device connects; continues a pending update if the
     * device reconnected after a reboot for update
     */
    private void onDeviceConnect() {
        // Runs from the SDK connected callback for every connect, including reconnects after
        // update reboots. It refreshes device data, applies BMS, time and language settings, waits
        // for the card slot to be empty, then continues or ends any update left in
        // configurationState, and finally marks the connection.
        commerceLogger.debug("[INGENICO] Wrapper :: onDeviceConnect()");
        CardReaderConnectionManager.INSTANCE.onConnectedSignal();
        // A running reconnect task is cancelled because the link is back.
        cancelReconnectTask();

        // With notifications suppressed, the reader is not put into ready-to-start mode here.
        if (connectionNotificationsAllowed) {
            new IngenicoOperation(this).putCardReaderInReadyToStartMode();
        }

        credentialsInvalid = false;

        // The cached information is read before the refresh. Comparing the two later tells whether
        // a different reader came back after a reboot.
        IngenicoDeviceInformation previousDeviceInformation = getDeviceInformationInternal(false, false, false);
        IngenicoDeviceInformation currentDeviceInformation = getDeviceInformationInternal(true, true, false);
        // After the device information, which tells whether a V4 daily reboot time is to be read.
        configurationHelper.retrieveTerminalConfigurationFromDevice(this);

        String actionIdToReport = null;
        if (currentDeviceInformation != null) {
            // A 4-character HHmm call time gets seconds from a random Calendar formatted as
            // HHmmss, whose characters 4 to 6 are the seconds. For example "0430" plus "17" gives
            // "043017". The new value is buffered and written straight back.
            bmsDailyCallTime = currentDeviceInformation.getBmsInformation().getDailyCallTime();
            if (bmsDailyCallTime != null && bmsDailyCallTime.length() == 4) {
                // call time stored without seconds: append random seconds
                Calendar calendar = RandomGenerator.INSTANCE.generateRandomTimestampByDate("20230707", 1, 1, 1, 1);
                String newTime = timeOfDayFormat.format(calendar.getTime());
                bmsDailyCallTime = bmsDailyCallTime + newTime.substring(4, 6);
                bmsInformationUpdater.updateDailyCallTime(currentDeviceInformation.getBmsInformation(), bmsDailyCallTime);
                writeBmsConfigToCardReader();
            }
            // A stored BMS action result is read now and reported below, after the serial number
            // check.
            actionIdToReport = currentDeviceInformation.getBmsInformation().getActionResult();
        }

        // For an INET_SERVER link the reader must match the serial set by
        // setExpectedCardReaderSerialNumber. Otherwise the connect is reported as an invalid
        // device and the wrapper disconnects, skipping everything below, including markConnected.
        if (connectivitySettings != null && connectivitySettings.getConnectionMethod() == RbaConnectionMethod.INET_SERVER
                && !IngenicoDeviceRegistry.getInstance().matchesExpectedSerialNumber()) {
            commerceLogger.error("connected to wrong device for server mode connection, disconnecting");
            if (connectionListener != null && connectionNotificationsAllowed) {
                connectionListener.onDeviceConnectFailure(IngenicoRbaWrapperError.DeviceError.InvalidDevice);
            }
            disconnect();
            return;
        }

        // A pending action id is cleared on the reader before it is reported to BMS as a success,
        // so it is reported only once.
        if (!ECLStringUtil.isNullOrEmpty(actionIdToReport, true)) {
            bmsInformationUpdater.updateActionResult(currentDeviceInformation.getBmsInformation(), "");
            writeBmsConfigToCardReader();
            commerceLogger.debug("CUSTOM_GROUP_BMS_REPORT_ACTION_RESULT_FOR_ACTIONID=\"\" (cleared) written to card reader");
            reportBmsActionResult(ECLBmsActionResultType.SUCCESS, new BmsFileInformation("", null, actionIdToReport));
        }

        configurationHelper.ensureHardwareReference(this);
        // Any reboot is over once the reader is back.
        setRebooting(false);

        String timezoneOffsetOnDevice = currentDeviceInformation != null
                ? currentDeviceInformation.getTimeZoneOffsetFromUTC()
                : null;
        // The reader clock is set using the reader's own UTC offset when it is known.
        IngenicoTerminalVariables.setTerminalTime(this, timezoneOffsetOnDevice);

        // Rebuilt on every connect from the fresh device information.
        updateUtil = connectivitySettings.generateUpdateUtil(currentDeviceInformation, isPlatformAndroid());

        // The flag is copied before it is cleared, so the connect reason below can still report
        // CONNECTED_DAILY_REBOOT.
        boolean dailyRebootDisconnectLocalCached = dailyRebootPending;
        if (dailyRebootPending) {
            startScheduledNotificationsForInitializedCardReader();
            dailyRebootPending = false;
        }

        resetEncodingOnCardReaderIfNeeded();

        // apply the server default language if it differs from the device one
        IngenicoTerminalConfiguration serverTerminalConfig = configurationHelper.getServerTerminalConfiguration();
        // The server's default language is pushed when it differs from the reader's, together with
        // the reader's country.
        if (serverTerminalConfig != null) {
            IngenicoTerminalConfiguration deviceTerminalConfig = configurationHelper.getTerminalConfiguration();
            if (deviceTerminalConfig.getDefaultLanguageCode() != serverTerminalConfig.getDefaultLanguageCode()) {
                ECLLanguageCode newDefaultLanguage = IngenicoTerminalVariables.applyDefaultLanguage(this,
                        serverTerminalConfig.getDefaultLanguageCode(), deviceTerminalConfig.getCountryCode());
                deviceTerminalConfig.setDefaultLanguageCode(newDefaultLanguage);
            }
        }

        // wait until no card is inserted
        EmvStatusFactory emvStatusFactory = new EmvStatusFactory();
        IngenicoEmvCardInsertedStatus cardInsertedStatus;
        // Polls the EMV status until it reads NOT_INSERTED or UNKNOWN, so an inserted card keeps
        // this connect waiting until it is removed.
        do {
            cardInsertedStatus = emvStatusFactory.getStatusResponse().getEmvCardInsertedStatus();
        } while (cardInsertedStatus != IngenicoEmvCardInsertedStatus.UNKNOWN
                && cardInsertedStatus != IngenicoEmvCardInsertedStatus.NOT_INSERTED);

        // Cases that return leave without calling markConnected. Cases that use break
        // stateHandling skip the shared success or failure tail but still call it.
        stateHandling:
        {
            // DISCONNECTED_UPDATING means the disconnect happened during an update reboot. Any
            // other connect simply reports to connectionListener.
            if (connectionState == ConnectionState.DISCONNECTED_UPDATING) {
                // No previous information counts as the same device.
                boolean deviceChanged = previousDeviceInformation != null
                        && !IngenicoDeviceInformation.isSameDevice(previousDeviceInformation, currentDeviceInformation);

                switch (configurationState) {
                    // After a firmware update on the same reader, a patch for the new app version
                    // is applied next, or else the full Fenterio configuration. A different reader
                    // fails the update.
                    case UPDATE_LONG:
                        if (!deviceChanged) {
                            connectionState = ConnectionState.CONNECTED;
                            String firmwarePatchFile = configurationHelper.getFirmwarePatchFile(currentDeviceInformation.getAppVersion());
                            if (firmwarePatchFile != null) {
                                commerceLogger.info("firmware applied, patch files about to be applied..");
                                applyFirmwarePatch(firmwarePatchFile);
                            } else {
                                commerceLogger.info("firmware applied, Fenterio customizations about to be applied..");
                                updateFenterioConfiguration(true);
                            }
                        } else {
                            commerceLogger.info("device changed while rebooting for update - fail update");
                            failUpdate();
                        }
                        return;
                    case UPDATE_SHORT:
                        // After a configuration update, a reader flagged for one more reboot
                        // reboots again. Otherwise the tail below completes the update.
                        connectionState = ConnectionState.CONNECTED;
                        if (!deviceChanged && currentDeviceInformation != null
                                && currentDeviceInformation.needsAdditionalRebootAfterFenterioUpdate()) {
                            commerceLogger.info("fenterio update applied, additional reboot needed");
                            startAdditionalRebootUpdate();
                            return;
                        }
                        break;
                    // These states go straight to the tail, which succeeds only if the reader is
                    // unchanged.
                    case UPDATE_SHORT_ADDITIONAL_REBOOT:
                    case UP_TO_DATE:
                        break;
                    case UPDATE_KEY:
                        // The key update is reported complete in any case. A changed reader leaves
                        // the state UNKNOWN and is announced as a disconnect and a connect of a
                        // switched device.
                        connectionState = ConnectionState.CONNECTED;
                        notifyDeviceKeyUpdateSuccess(deviceChanged ? ConfigurationState.UNKNOWN : ConfigurationState.UP_TO_DATE);
                        if (deviceChanged && connectionListener != null) {
                            commerceLogger.info("device changed - notify listener for disconnect-connect");
                            connectionListener.onDeviceDisconnect(true, ECLDeviceConnectionChangeReason.DISCONNECTED_SWITCH_DEVICE);
                            connectionListener.onDeviceConnect(currentDeviceInformation, connectivitySettings,
                                    ECLDeviceConnectionChangeReason.CONNECTED_SWITCH_DEVICE);
                        }
                        return;
                    case UPDATE_SSL:
                        // The TDA.XML prepared by applySslOrTdaUpdate is written now that the
                        // reader has rebooted. On success the settings switch to TLS 1.2, the
                        // server connection parameters are updated, and the reader reboots again
                        // as UPDATE_SHORT.
                        commerceLogger.info("update ssl for rba - via TDA.XML");
                        deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);
                        configurationHelper.deployInputStreamWithShortFileName("TDA.XML",
                                new ByteArrayInputStream(tdaXmlContent.getBytes(StandardCharsets.UTF_8)),
                                new IngenicoDeployListener() {
                            @Override
                            public void onStatusUpdate(IngenicoFileWriteStatus status) {
                                // empty
                            }

                            @Override
                            public void finishedWithError(IngenicoErrorHolder error) {
                                commerceLogger.error("failed to deploy TDA.XML to device");
                                failUpdate();
                            }

                            @Override
                            public void finishedSuccessfully() {
                                commerceLogger.info("successfully enabled SSL on device");
                                try {
                                    configurationHelper.getCardReaderBundleManifest();
                                } catch (IngenicoRbaWrapperException e) {
                                    // ignored
                                }

                                // The date of the certificate deployed in this session is
                                // preferred; the stored BMS date is the fallback.
                                String certificateDate = (!ECLStringUtil.isNullOrEmpty(IngenicoRbaWrapper.this.certificateDate, false))
                                        ? IngenicoRbaWrapper.this.certificateDate
                                        : getBmsCertDate();

                                notifyCertificateInfoRequired(certificateDate);

                                connectivitySettings.setCurrentEncryptionScheme(ECLEncryptionScheme.TLS_12);

                                updateSslConnectionForServer();

                                configurationState = ConfigurationState.UPDATE_SHORT;
                                // A BMS-driven update keeps its type across this extra reboot; any
                                // other type continues as an Fenterio update.
                                rebootForUpdate(updateType == UpdateType.BMS_UPDATE ? UpdateType.BMS_UPDATE : UpdateType.FENTERIO);
                            }
                        });
                        // The deploy result arrives through the listener. This connect skips the
                        // tail but is still marked connected.
                        break stateHandling;
                    case UPDATE_EMV_CLESS:
                        // The RBA reader rebooted in order to take the cached EMV contactless
                        // file, and updateFenterioConfiguration(false) now deploys it.
                        if (!deviceChanged) {
                            commerceLogger.info("reconnected after reading EMVCLESS.XML for RBA - continuing updates");
                            connectionState = ConnectionState.CONNECTED;
                            updateFenterioConfiguration(false);
                            break stateHandling;
                        }
                        commerceLogger.info("device changed while rebooting for update - fail update");
                        failUpdate();
                        break stateHandling;
                    case UPDATE_FIRMWARE_NOT_ACTIVATED:
                        // The firmware file was written but not activated. Only the updating
                        // message is shown again here; the update is neither completed nor
                        // failed.
                        new IngenicoOperation(this).showDeviceUpdatingMessage(operationListener);
                        // The update is neither completed nor failed here; a later reconnect
                        // continues it.
                        break stateHandling;
                    case UPDATE_FIRMWARE_PATCH:
                        // On the same reader, the patched app version is stored on the reader and
                        // in the cached information, so isUpToDate stops asking for this patch.
                        // The full configuration follows.
                        if (!deviceChanged) {
                            commerceLogger.info("firmware patch applied, Fenterio customizations about to be applied..");
                            if (currentDeviceInformation != null) {
                                List<IngenicoConfigurationParameter> configsToWrite = new ArrayList<>();
                                String currentVersion = currentDeviceInformation.getAppVersion();
                                configsToWrite.add(new IngenicoConfigurationParameter(
                                        IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION, currentVersion));
                                currentDeviceInformation.setFirmwarePatchVersion(currentVersion);

                                // LANE3000 readers get a flag stored on the reader asking for one
                                // more reboot after the Fenterio update. The UPDATE_SHORT case and
                                // isUpToDate read that flag back.
                                if (currentDeviceInformation.getIngenicoDeviceModel() == IngenicoDeviceModel.LANE3000) {
                                    String needsReboot = "NEEDS_REBOOT";
                                    configsToWrite.add(new IngenicoConfigurationParameter(
                                            IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE, needsReboot));
                                    currentDeviceInformation.setAdditionalRebootAfterFenterioUpdate(needsReboot);
                                }
                                // The version and any reboot flag are written to the reader in one
                                // call.
                                configurationHelper.writeConfigurationParameters(this, true, configsToWrite, true);
                            }
                            updateFenterioConfiguration(true);
                        } else {
                            commerceLogger.info("device changed while rebooting for update - fail update");
                            failUpdate();
                        }
                        return;
                    default:
                        commerceLogger.error("invalid configuration state: {}", configurationState);
                        break stateHandling;
                }

                // Tail for cases that leave the switch with a plain break: an unchanged reader
                // reaches UP_TO_DATE and completes the update.
                connectionState = ConnectionState.CONNECTED;
                if (!deviceChanged) {
                    configurationState = ConfigurationState.UP_TO_DATE;
                    completeUpdateSuccess();
                } else {
                    commerceLogger.info("device changed while rebooting for update - fail update");
                    failUpdate();
                }
            } else {
                // On a plain connect, the daily reboot reason is used when that reboot was
                // expected.
                connectionState = ConnectionState.CONNECTED;
                if (connectionListener != null && connectionNotificationsAllowed) {
                    connectionListener.onDeviceConnect(currentDeviceInformation, connectivitySettings,
                            dailyRebootDisconnectLocalCached
                                    ? ECLDeviceConnectionChangeReason.CONNECTED_DAILY_REBOOT
                                    : ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN);
                }
            }
        }

        // Reached by every path except the early disconnect and the update cases that return.
        CardReaderConnectionManager.INSTANCE.markConnected();
    }

    /**
     * Deploys and activates a firmware patch file, then reboots the device for the patch
     *
     * @param fileToWrite the firmware patch file
     */
    private void applyFirmwarePatch(String fileToWrite) {
        // The update listener learns that a patch is starting before anything is written.
        notifyDeviceUpdateStarting(UpdateType.FIRMWARE_PATCH);

        // A tracker from an earlier step is reused. A new one covers the patch and the Fenterio
        // update, plus the extra reboot on LANE3000.
        if (deviceUpdateOperation == null) {
            EnumSet<UpdateType> updateTypes = EnumSet.of(UpdateType.FIRMWARE_PATCH, UpdateType.FENTERIO);
            IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
            if (deviceInformation != null && deviceInformation.getIngenicoDeviceModel() == IngenicoDeviceModel.LANE3000) {
                updateTypes.add(UpdateType.FENTERIO_ADDITIONAL_REBOOT);
            }
            // For example, an RBA reader on an unsecured IP link gets 1 + 1 = 2 reboots. A full
            // bundle never adds the EMV contactless reboot.
            int configUpdateReboots = 1 + countAdditionalReboots(true);
            deviceUpdateOperation = new UpdateProgressTracker(this, updateUtil, updateTypes, configUpdateReboots);
        }
        deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_PATCH);

        // On success the state becomes UPDATE_FIRMWARE_PATCH and rebooting is raised, so the next
        // disconnect and connect continue with the Fenterio configuration. Any failure ends the
        // update.
        if (deployAndActivateFirmwarePatch(fileToWrite)) {
            deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_PATCH);
            configurationState = ConfigurationState.UPDATE_FIRMWARE_PATCH;
            setRebooting(true);
            notifyRebootAfterFirmwarePatch();
        } else {
            failUpdate();
        }
    }

    /**
     * Performs the additional reboot some devices need after an Fenterio update
     */
    private void startAdditionalRebootUpdate() {
        // A new tracker has only the extra-reboot step and 0 configuration reboots. The reader's
        // flag is cleared before rebooting, so neither isUpToDate nor the UPDATE_SHORT case asks
        // for the reboot again.
        if (deviceUpdateOperation == null) {
            deviceUpdateOperation = new UpdateProgressTracker(this, updateUtil, EnumSet.of(UpdateType.FENTERIO_ADDITIONAL_REBOOT), 0);
        }
        configurationHelper.setAdditionalRebootAfterFenterioUpdate(this, null, false);
        configurationState = ConfigurationState.UPDATE_SHORT_ADDITIONAL_REBOOT;
        rebootForUpdate(UpdateType.FENTERIO_ADDITIONAL_REBOOT);
    }

    /**
     * @return the BMS daily call time, calculating the default one if none is set
     */
    private String getBmsDailyCallTime() {
        // A blank time is replaced by a random default, which calculateBmsDailyCallTime also
        // writes to the reader.
        if (ECLStringUtil.isNullOrEmpty(bmsDailyCallTime, true)) {
            bmsDailyCallTime = calculateBmsDailyCallTimeDefault();
        }
        return bmsDailyCallTime;
    }

    /**
     * Calls BMS now if the last call is more than a day old, otherwise schedules the next call
     */
    private void bmsScheduleAndCallIfNeeded() {
        // Does nothing when disconnected or when BMS cannot be reached.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (!isDeviceConnected()) {
            return;
        }
        if (!isBmsAccessible()) {
            return;
        }

        boolean shouldCallBmsNow = false;
        String bmsLastCallTimestamp = null;
        if (deviceInformation != null) {
            bmsLastCallTimestamp = deviceInformation.getBmsInformation().getLastCallTimestamp();
        }

        // No stored last-call timestamp means the call is made now.
        if (ECLStringUtil.isNullOrEmpty(bmsLastCallTimestamp, true)) {
            commerceLogger.debug("bmsScheduleAndCallIfNeeded - no timestamp for last BMS call; need to call");
            shouldCallBmsNow = true;
        } else {
            LocalDateTime currentTimePoint = LocalDateTime.now();
            // If now minus one day is after the last call, more than 24 hours have passed. For
            // example, a call 25 hours ago means call now, while one 23 hours ago means schedule
            // the next daily time.
            LocalDateTime currentTimePointAdjusted = currentTimePoint.minusDays(1L);
            LocalDateTime lastTimePoint = LocalDateTime.parse(bmsLastCallTimestamp, timestampFormatter);
            if (currentTimePointAdjusted.isAfter(lastTimePoint)) {
                commerceLogger.debug("bmsScheduleAndCallIfNeeded - more than 24 hours since last BMS call; need to call");
                shouldCallBmsNow = true;
            }
        }

        if (shouldCallBmsNow) {
            commerceLogger.debug("bmsScheduleAndCallIfNeeded - call now");
            // callBmsNow also schedules the following call.
            callBmsNow();
        } else {
            commerceLogger.debug("bmsScheduleAndCallIfNeeded - schedule");
            scheduleNextBmsCall(getBmsDailyCallTime());
        }
    }

    /**
     * Receives device replies through the event callback handler and turns each into wrapper state
     * changes or operationListener calls. Several handlers only log.
     */
    private class OnDemandResponseHandler extends DefaultResponseHandler {

        private final IngenicoRbaWrapper wrapper;

        OnDemandResponseHandler(IngenicoRbaWrapper theWrapper) {
            wrapper = theWrapper;
        }

        @Override
        public void handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse response) {
            commerceLogger.debug("IngenicoRbaWrapper.OnDemandResponseHandler.handleEmvAuthorizationConfirmation");
            // Ignored when no transaction flow exists.
            if (transactionFlow != null) {
                transactionFlow.handleEmvAuthorizationConfirmation(response);
            }
        }

        @Override
        public void handleOffline(OfflineResponse response) {
            commerceLogger.debug("------------------------------- onMessage_M00_OFFLINE");
        }

        @Override
        public void handleCardRead(CardReadResponse responseCardRead) {
            // Card read replies go through the device operation selected for this reader.
            DeviceOperationSelector.INSTANCE.getOperation().handleOnDemandCardRead(wrapper, responseCardRead, operationListener);
        }

        @Override
        public void handleCardStatus(CardStatusResponse response) {
            // Only a removal triggers any action; other card statuses are only logged.
            if (response.getCardStatus() == IngenicoCardStatus.REMOVED) {

                // if cardholder language reset is pending, do it when card is removed
                if (languageResetPending) {
                    // A language reset deferred by currentLanguageNotNeededAnymore runs once the
                    // card is out.
                    languageResetPending = false;
                    resetCurrentLanguage();
                }

                // A pending removal prompt is cleared, and the flow is told that the card is gone.
                if (transactionFlow != null && transactionFlow.isCardRemovedPromptNotificationSent()) {
                    transactionFlow.setCardRemovedPromptNotificationSent(false);
                    transactionFlow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
                }

                commerceLogger.debug("Card removed, put the terminal in ready to start mode");
                // A card removal returns the reader to ready-to-start, unless a transaction has
                // started since: the terminal is then that transaction's. Checked under the lock
                // that creates the transaction's flow.
                synchronized (wrapper) {
                    // No flow, or a FINALIZED flow, means no transaction owns the reader.
                    if (transactionFlow == null || transactionFlow.getCurrentTransactionFlowState() == TransactionFlowState.FINALIZED) {
                        new IngenicoOperation(wrapper).putCardReaderInReadyToStartMode();
                    }
                }
            }

            commerceLogger.debug("------------------------------- onMessage_M09_CARD_STATUS");
        }

        @Override
        public void handleHardReset(HardResetResponse response) {
            commerceLogger.debug("------------------------------- onMessage_M10_HARD_RESET");
        }

        @Override
        public void handleAmount(AmountResponse response) {
            commerceLogger.debug("------------------------------- onMessage_M13_AMOUNT");
        }

        @Override
        public void handleSignature(SignatureResponse response) {
            handleSignatureCapture();
        }

        @Override
        public void handleAlphaNumericInput(AlphaNumericInputResponse response) {
            // Without a listener the reply is dropped before its parameters are read.
            if (operationListener == null) {
                commerceLogger.debug("handleNumericInput - no listener to send the response to");
                return;
            }

            // The exit type and input data are read from the SDK's response parameters, not from
            // the response object.
            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
            IngenicoAlphaNumericInputExitStatus exitStatus = IngenicoAlphaNumericInputExitStatus.getExitStatusById(exitStatusId);

            // ENTER and a base64 exit both complete the input, and a null or blank value becomes
            // an empty string. Any other exit is mapped to an input error.
            if (exitStatus == IngenicoAlphaNumericInputExitStatus.ENTER_PRESSED
                    || exitStatus == IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED) {

                // For a base64 exit status the input is decoded.
                String numericInput = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P21_RES_INPUT_DATA);
                if(exitStatus == IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED) {
                    numericInput = RbaCallbackMessageHandlerUtil.decodeBase64(numericInput);
                }

                if (ECLStringUtil.isNullOrEmpty(numericInput, true)) {
                    numericInput = "";
                }

                operationListener.onUserInputCompleted(numericInput);

            } else {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertNumericInputErrorToWrapperError(exitStatus);
                operationListener.onUserInputFailed(error);
            }
        }

        @Override
        public void handleFormEntry(FormEntryResponse response) {
            handleFormEntryFinished();
        }

        /**
         * onMessage_M31_PIN_ENTRY - Pin Entry Result
         */
        @Override
        public void handlePinEntry(PinEntryResponse response) {
            // The PIN result is read from the SDK's parameters, not from the response object.
            handlePinEntryResult(wrapper);
        }

        @Override
        public void handleDiscoverDevices(DiscoverDevicesResponse response) {
            // Each discover-devices reply releases one permit of the semaphore, which starts with
            // none.
            releaseDiscoverDevices();
        }

        @Override
        public void handleAuthorization(AuthorizationResponse response) {
            // The reply only triggers building the authorization request from the wrapper's
            // current state.
            requestAuthorization();
        }

        @Override
        public void handleFileWrite(FileWriteResponse response) {
            handleFileWriteStatus();
        }

        @Override
        public void handleManualCardEntry(ManualCardEntryResponse manualCardEntry) {

            commerceLogger.debug("------------------------------- onMessage_M19_BIN_LOOKUP");
            // Manual entry always asks for both the expiry date and the CVV.
            IngenicoManualCardEntryMode manualCardEntryMode = IngenicoManualCardEntryMode.EXP_DATE_AND_CVV_REQUIRED;
            IngenicoPanDigits manualCardEntryData = manualCardEntry.getManualCardEntryData();
            IngenicoOperation ingenicoOperation = new IngenicoOperation(wrapper);
            ingenicoOperation.sendManualCardEntryData(manualCardEntryMode, manualCardEntryData);

        }
    }

    /**
     * With no listener the built request is dropped.
     */
    private void requestAuthorization() {
        IngenicoAuthorizationRequest request = authorizationRequestFactory.buildAuthorizationRequest(this);

        if (operationListener != null) {
            operationListener.onAuthorizationRequest(request);
        }
    }

    /**
     * The form exit type decides between an answer and a failure; a successful form is judged by
     * the pressed element id.
     */
    private void handleFormEntryFinished() {
        String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
        IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);

        if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
            String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());
            // A null or blank id gives "", longer ids keep their first character after trimming,
            // so " Yes " becomes "Y".
            final String pressedUiElementId = ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm, true)
                    ? "" : (pressedUiElementIdOriginalForm.trim().length() > 1)
                        ? pressedUiElementIdOriginalForm.trim().substring(0, 1)
                        : pressedUiElementIdOriginalForm.trim();

            // Y or carriage return confirm the amount, N rejects it, ESC or C cancel on the
            // device, B is only logged, and any other key reports nothing.
            if ("Y".equalsIgnoreCase(pressedUiElementId) || "\r".equalsIgnoreCase(pressedUiElementId)) {
                operationListener.onAmountVerificationAvailable(new IngenicoAmountVerificationResponse(true));
            } else if ("N".equalsIgnoreCase(pressedUiElementId)) {
                operationListener.onAmountVerificationAvailable(new IngenicoAmountVerificationResponse(false));
            } else if ("\u001b".equalsIgnoreCase(pressedUiElementId) || "C".equalsIgnoreCase(pressedUiElementId)) {
                operationListener.onAmountVerificationFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
            } else if ("B".equalsIgnoreCase(pressedUiElementId)) {
                commerceLogger.debug("[INGENICO] Wrapper :: onIngenicoFormEntryFinished :: SUCCESS :: Balance Inquiry - user pressed 'yes'");
            }

        } else if (!"8".equals(exitStatusId) &&
                !"a".equals(exitStatusId) &&
                operationListener != null) {

            // Other exit types are mapped to amount-verification failures, except the two ids
            // excluded above, which report nothing.
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
            operationListener.onAmountVerificationFailure(error);
        }

        // reset the device if needed
        if (amountVerificationRequest == null || amountVerificationRequest.isResetCardReader()) {
            // The reader returns to ready-to-start unless the stored request asked otherwise; with
            // no stored request it always does.
            new IngenicoOperation(this).putCardReaderInReadyToStartMode();
        }

        // clear amount verified flag
        amountVerificationRequest = null;
    }

    private void releaseDiscoverDevices() {
        this.discoverDevicesSemaphore.release();
    }

    /**
     * Refreshes are allowed again as soon as the reader answers, whatever the result.
     */
    private void handlePinEntryResult(IngenicoRbaWrapper theWrapper) {
        String statusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P31_RES_STATUS);
        // setting the refreshStatusAllowed to true after the PIN was entered
        this.refreshStatusAllowed = true;

        IngenicoPinEntryResponseStatus status = IngenicoPinEntryResponseStatus.getStatusById(statusId);
        if (status == IngenicoPinEntryResponseStatus.PIN_ENTERED) {
            // The encryption method is read from the reader's configuration, not from the reply.
            String encryptionMethodCode = configurationHelper.readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.PIN_GROUP_ENCRYPTION_METHOD);
            IngenicoPinEntryEncryptionMethod encryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(encryptionMethodCode);

            String pinData = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P31_RES_PIN_DATA);
            IngenicoPinEntryResponse response = new IngenicoPinEntryResponse();
            response.setEncryptionMethod(encryptionMethod);

            // With DUKPT the last 20 characters are the KSN and the rest is PIN data. For example,
            // a 36-character value gives 16 characters of PIN data and a 20-character KSN.
            if (encryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
                int pinDataLength = pinData.length();
                response.setKsn(pinData.substring(pinDataLength - 20, pinDataLength));
                response.setPinData(pinData.substring(0, pinDataLength - 20));
            } else {
                response.setPinData(pinData);
            }

            if (operationListener != null) {
                operationListener.onPinEntryDataAvailable(response);
            }

        } else if (operationListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertPinEntryErrorToWrapperError(status);
            operationListener.onPinEntryFailure(error);
        }
    }

    /**
     * Only an ENTER exit carries a signature. A missing response becomes NoSignatureDataAvailable,
     * and other statuses are mapped to errors.
     */
    private void handleSignatureCapture() {
        IngenicoSignatureCaptureResponseStatus status = IngenicoTerminalVariables.getSignatureCaptureStatus();

        if (status == IngenicoSignatureCaptureResponseStatus.KEY_PRESSED_ENTER) {
            // The key code is only logged.
            String inputCode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P20_RES_KEY);
            commerceLogger.debug("[INGENICO] getVariable - P20_RES_KEY: " + inputCode);

            IngenicoSignatureCaptureResponse response = IngenicoTerminalVariables.getSignatureCaptureResponse(this);
            if (response != null) {
                if (operationListener != null) {
                    operationListener.onSignatureCaptureDataAvailable(response);
                }
            } else if (operationListener != null) {
                operationListener.onSignatureCaptureFailure(IngenicoRbaWrapperError.SignatureCaptureError.NoSignatureDataAvailable);
            }

        } else if (operationListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertSignatureCaptureErrorToWrapperError(status);
            operationListener.onSignatureCaptureFailure(error);
        }
    }

    /**
     * Forwards each file write status and the written length, as a string, to the operation
     * listener.
     */
    private void handleFileWriteStatus() {
        String statusCode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P62_RES_STATUS);
        IngenicoFileWriteStatus status = IngenicoFileWriteStatus.getFileWriteStatusById(statusCode);
        commerceLogger.debug("[INGENICO] getVariable - P62_RES_STATUS: " + statusCode);

        String fileLengthWritten = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P62_RES_FILE_LENGTH);
        if (operationListener != null) {
            operationListener.onFileWriteStatusUpdate(status, fileLengthWritten);
        }
    }

    /**
     * Loads the MAC session key on the card reader
     *
     * @param request - data from the server required to load the MAC session key
     */
    public void loadMacSessionKey(IngenicoMacSessionKeyLoadRequest request) {
        // The start is only logged. Success and failure go to operationListener when it is set.
        configurationHelper.loadMacSessionKey(this, request, new IngenicoMacSessionKeyLoadOperationListener() {
            @Override
            public void onMacSessionKeyLoadStarted() {
                commerceLogger.info("onMacSessionKeyLoadStarted");
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
                commerceLogger.info("onMacSessionKeyLoadSuccess");

                if (operationListener != null) {
                    operationListener.onMacSessionKeyLoadSuccess();
                }
            }

            @Override
            public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.info("onMacSessionKeyLoadFailure :: {}", ingenicoRbaWrapperError);

                if (operationListener != null) {
                    operationListener.onMacSessionKeyLoadFailure(ingenicoRbaWrapperError);
                }
            }
        });
    }

    public void loadSessionKeys(final IngenicoSessionKeysLoadRequest request) {
        // Only the combined result reaches operationListener; the per-key MAC and PIN events are
        // only logged.
        configurationHelper.loadSessionKeys(this, request, new IngenicoSessionKeysLoadOperationListener() {
            @Override
            public void onMacSessionKeyLoadStarted() {
                commerceLogger.info("onMacSessionKeyLoadStarted");
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
                commerceLogger.info("onMacSessionKeyLoadSuccess");
            }

            @Override
            public void onPinSessionKeyLoadStarted() {
                commerceLogger.info("onPinSessionKeyLoadStarted");
            }

            @Override
            public void onPinSessionKeyLoadSuccess() {
                commerceLogger.info("onPinSessionKeyLoadSuccess");
            }

            @Override
            public void onSessionKeysLoadStarted() {
                commerceLogger.info("onSessionKeysLoadStarted");
            }

            @Override
            public void onSessionKeysLoadSuccess() {
                commerceLogger.info("onSessionKeysLoadSuccess");

                if (operationListener != null) {
                    operationListener.onSessionKeysLoadSuccess();
                }
            }

            @Override
            public void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.error("onSessionKeysLoadFailure :: {}", ingenicoRbaWrapperError);

                if (operationListener != null) {
                    operationListener.onSessionKeysLoadFailure(ingenicoRbaWrapperError);
                }
            }
        });
    }

    /**
     * Starts MAC Value Calculation
     *
     * @param request parameters required for this operation to start
     */
    public void startMacValueCalculation(IngenicoMacValueCalculationRequest request) {
        // A null request is refused with InvalidOperationParameters. Otherwise results are
        // forwarded to operationListener when it is set.
        if (request != null) {
            IngenicoOperation ingenicoOperation = new IngenicoOperation(this);
            ingenicoOperation.startMacValueCalculation(request, new IngenicoMacValueCalculationOperationListener() {
                @Override
                public void onMacValueCalculationStarted() {
                    // nothing to do here
                }

                @Override
                public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response) {
                    if (operationListener != null) {
                        operationListener.onMacValueCalculationDataAvailable(response);
                    }
                }

                @Override
                public void onMacValueCalculationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                    if (operationListener != null) {
                        operationListener.onMacValueCalculationFailure(ingenicoRbaWrapperError);
                    }
                }
            });
        } else if (operationListener != null) {
            operationListener.onMacValueCalculationFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
        }
    }

    /**
     * True when isDailyRebootConfigured says so, or when the reader's pinless debit amount differs
     * from the server's.
     */
    private boolean needsDailyRebootOrEmvClessUpdate() {
        return isDailyRebootConfigured() || getEmvClessFileUpdateType() != RbaEmvClessFileUpdateType.NONE;
    }

    /**
     * Request BMS files which are used to update the card reader
     */
    private void requestBmsFiles(boolean isCalledFromScheduler) {
        // Stored so that the BMS callbacks, which arrive later, know how to treat the result.
        calledFromScheduler = isCalledFromScheduler;

        // saving the timestamp for last BMS call in case at the end of the flow we fail to find BMS files
        LocalDateTime currentTimePoint = LocalDateTime.now();
        // The attempt time is buffered as yyyyMMddHHmm before the call. It reaches the reader with
        // the next writeBmsConfigToCardReader.
        String currentTimePointStr = currentTimePoint.format(timestampFormatter);
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            bmsInformationUpdater.updateLastCallTimestamp(deviceInformation.getBmsInformation(), currentTimePointStr);
        }

        // The BMS interface is initialized with current device values before each request.
        initializeBmsInterface();

        notifyDeviceUpdateStarted();

        // force installation if triggered by reader initialized (not from scheduler)
        //   and there is an existing condition for setting forceInstallation = true
        if (!isCalledFromScheduler && isBmsUpdateRequired()) {
            // A check-in that does not come from the scheduler, on an unsecured IP link, forces
            // installation.
            bmsInterface.setShouldForceInstallation(true);
        }

        String uuid = null;
        if (deviceInformation != null) {
            uuid = deviceInformation.getBmsInformation().getUuid();
        }

        // Without a UUID, one is first obtained as part of the check-in (isGetUuidOnly false).
        // Otherwise files are requested for the stored UUID.
        if (ECLStringUtil.isNullOrEmpty(uuid, true)) {
            commerceLogger.debug("bmsGetFiles - call bmsManager - getUuid");
            bmsInterface.getUuid(false);
        } else {
            commerceLogger.debug("bmsGetFiles - call bmsManager - getFilesFromBms");
            bmsInterface.getFilesFromBms(uuid);
        }
    }

    /**
     * Checks if updating from BMS is required when downloading a configuration bundle
     *
     * @return true if update is required
     */
    private boolean isBmsUpdateRequired() {
        // True only for IP links that isConnectionSecured reports as unsecured; null settings give
        // false.
        return connectivitySettings != null && connectivitySettings.isIPBased() && !isConnectionSecured();
    }

    /**
     * Applies only to V4 readers. The saved time comes from the terminal configuration, or from
     * the reader when there is no configuration.
     */
    private boolean isDailyRebootConfigured() {
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null || !deviceInformation.isV4Device()) {
            return false;
        }

        String savedDailyRebootTime;
        IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getTerminalConfiguration();

        if (terminalConfiguration != null) {
            savedDailyRebootTime = terminalConfiguration.getCardReaderDailyRebootTime();
        } else {
            savedDailyRebootTime = configurationHelper.readConfigurationParameter(this, IngenicoConfigurationParameterType.CUSTOM_GROUP_DAILY_REBOOT);
        }

       return !StringUtil.isNotBlank(savedDailyRebootTime);
    }

    /**
     * Checks if the card reader still has to register with BMS (no UUID in BMS information)
     *
     * @return true if BMS is usable and no UUID exists in BMS information
     */
    private boolean isBmsRegistrationNeeded() {
        // False when no device information is cached.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            return isBmsAccessible() && ECLStringUtil.isNullOrEmpty(deviceInformation.getBmsInformation().getUuid(), true);
        }
        return false;
    }

    /**
     * @return true if BMS can be used: IP based connection or BMS credentials provided
     */
    private boolean isBmsAccessible() {
        // Dereferences both connectivitySettings and bmsInterface, so both must be set.
        // Credentials are consulted only for non-IP links.
        return (connectivitySettings.isIPBased() || bmsInterface.areCredentialsProvided());
    }

    /**
     * Passes the received connection parameters to the RBA connectivity settings
     *
     * @param connectionParameters the new connection parameters
     */
    public void updateSslConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {
        // Ignored when either the map or the settings is null.
        if (connectionParameters != null && connectivitySettings != null) {
            connectivitySettings.updateSslConnectionParameters(connectionParameters);
        }
    }

    private void updateSslConnectionForServer() {
        // only applies when connecting through the Inet server
        if (connectivitySettings instanceof InetServerConnectivitySettings) {
            // For a reader connecting to the wrapper's Inet server, the BMS POS certificate file
            // names are applied to the settings and to the global connection criteria, switching
            // that IP connection to secured.
            Map<ECLConnectionParameter, String> connectionParameters = bmsInterface.getPosCertificateFileNamesAsConnectionParameterMap();
            updateSslConnectionParameters(connectionParameters);
            ECLConnectionConfiguration.getInstance().getConnectionCriteria().
                    updateIpConnectionToSecured(connectionParameters);
        }
    }

    /**
     * Upon connection, call RBA device to determine if download/upload/installation is necessary
     *
     * @return true if up to date, false otherwise
     */
    public synchronized boolean isUpToDate() throws IngenicoRbaWrapperException {
        // Decides whether the reader needs an update and, if so, sets updateType and OUT_OF_DATE
        // for doDeviceUpdate. Firmware is compared with the bundle manifest first, then the
        // ordered checks below run, and the first one that matches wins.
        commerceLogger.debug("isUpToDate: checking firmware/fenterio versions..");

        // An update a BMS check-in asked for (handleBmsFilesReceived, handleBmsGetUuidResult) is
        // needed until it has run; the checks below do not see it.
        if (configurationState == ConfigurationState.OUT_OF_DATE
                && (updateType == UpdateType.BMS_UPDATE || updateType == UpdateType.CONFIG_WRITE)) {
            return false;
        }

        // request device information from card reader
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        // Falls back to a blocking refresh. With no information at all it throws IoError.
        if (deviceInformation == null) {
            deviceInformation = getDeviceInformation(true);
            if (deviceInformation == null) {
                throw new IngenicoRbaWrapperException("deviceInformation was null", IngenicoRbaWrapperError.CommunicationError.IoError);
            }
        }

        String deviceAppVersion = deviceInformation.getAppVersion();
        String deviceConfigVersion = deviceInformation.getFenterioConfigVersion();
        String model = deviceInformation.getDeviceModel().toLowerCase();

        // read Manifest file
        configurationHelper.setCardReaderModel(model);
        // The model and update listener are set on the helper before the manifest is read.
        configurationHelper.setIngenicoRbaWrapperUpdateListener(updateListener);
        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();

        // No manifest for this model throws ModelNotSupported.
        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ModelNotSupported);
        }

        // firmware version stored in the custom group of the card reader
        String deviceCurrentFirmwareVersionStoredInCustomGroup = null;
        // The firmware version recorded in the reader's custom group, which updateFirmware writes
        // before it installs.
        IngenicoTerminalConfiguration terminalConfiguration = IngenicoConfigurationHelper.getInstance().getTerminalConfiguration();
        if (terminalConfiguration != null) {
            deviceCurrentFirmwareVersionStoredInCustomGroup = terminalConfiguration.getIngenicoFirmwareVersion();
        }

        // The minimum app version of the manifest is the bar for both the actual and the recorded
        // firmware version.
        String expectedFirmwareVersion = manifest.getMinimumAppVersion();
        // Versions are compared numerically, part by part. An empty device version always counts
        // as out of date.
        boolean isFirmwareOutOfDate = (ECLStringUtil.isNullOrEmpty(deviceAppVersion, true) ||
                (IngenicoDeviceInformationFactory.compareVersionNumbers(deviceAppVersion.trim(), expectedFirmwareVersion) < 0));

        // in case device actual firmware version is OK - try custom group firmware version
        boolean isCustomizedFirmwareVersionOutOfDate = (!ECLStringUtil.isNullOrEmpty(deviceCurrentFirmwareVersionStoredInCustomGroup, true) &&
                (IngenicoDeviceInformationFactory.compareVersionNumbers(deviceCurrentFirmwareVersionStoredInCustomGroup.trim(), expectedFirmwareVersion) < 0));

        // Firmware counts as current unless the reader's version is old, or the recorded version
        // is old and the manifest names a base firmware file. firmwareUpgradeInProgress forces the
        // current branch.
        if (!(isFirmwareOutOfDate
                || (isCustomizedFirmwareVersionOutOfDate && !ECLStringUtil.isNullOrEmpty(manifest.getBaseFirmwareFile(), true)))
                || firmwareUpgradeInProgress) {

            // From here the first matching check decides updateType, in this order: patch, Fenterio
            // configuration, additional reboot, custom settings, BMS certificates, BMS
            // registration. A patch is needed when one exists for this app version and the reader
            // has not recorded that version as patched.
            String latestPatch = configurationHelper.getFirmwarePatchFile(deviceAppVersion);
            // The patch is skipped when the reader already records this app version as patched.
            if (latestPatch != null && !deviceAppVersion.equals(deviceInformation.getFirmwarePatchVersion())) {
                // applied firmware on device does not contain latest patch.  Apply patch.
                commerceLogger.info("isUpToDate: firmware patch needs to be installed");
                updateType = UpdateType.FIRMWARE_PATCH;
                configurationState = ConfigurationState.OUT_OF_DATE;
                return false;
            }

            String configurationVersionInManifest = manifest.getVersion();
            commerceLogger.debug("isUpToDate: Fenterio configuration version in manifest: {}", configurationVersionInManifest);

            // Configuration versions compare as case-insensitive strings. A missing reader version
            // is out of date, and a blank manifest version never asks for an update.
            if (!ECLStringUtil.isNullOrEmpty(configurationVersionInManifest, true) &&
                    (deviceConfigVersion == null || deviceConfigVersion.compareToIgnoreCase(configurationVersionInManifest) < 0)) {
                commerceLogger.debug("isUpToDate: Fenterio configuration needs to be updated");
                updateType = UpdateType.FENTERIO;
                configurationState = ConfigurationState.OUT_OF_DATE;
                return false;
            }

            // The order below matters: the extra reboot comes before custom settings, certificates
            // and registration.
            if (deviceInformation.needsAdditionalRebootAfterFenterioUpdate()) {
                commerceLogger.debug("isUpToDate: Additional reboot needed after Fenterio configuration update");
                updateType = UpdateType.FENTERIO_ADDITIONAL_REBOOT;
                configurationState = ConfigurationState.OUT_OF_DATE;
                return false;
            } else if (needsDailyRebootOrEmvClessUpdate()) {
                commerceLogger.debug("isUpToDate: additional configuration needs to updated");
                updateType = UpdateType.CUSTOM;
                configurationState = ConfigurationState.OUT_OF_DATE;
                return false;
            } else if (isBmsUpdateRequired()) {
                commerceLogger.debug("isUpToDate: certificates from BMS need to be updated");
                updateType = UpdateType.BMS_UPDATE;
                configurationState = ConfigurationState.OUT_OF_DATE;
                return false;
            } else if (isBmsRegistrationNeeded()) {
                // for IP connections we register with BMS no matter what
                if (connectivitySettings.isIPBased() || !credentialsInvalid) {
                    // Non-IP links stop asking for registration once credentials were found
                    // invalid, and fall through to up to date.
                    commerceLogger.debug("isUpToDate: needs to register with BMS");
                    updateType = UpdateType.BMS_REGISTRATION;
                    configurationState = ConfigurationState.OUT_OF_DATE;
                    return false;
                } else {
                    commerceLogger.debug("isUpToDate: needs to register with BMS for non-IP connections but credentials were previously determined to be invalid");
                }
            }
            configurationState = ConfigurationState.UP_TO_DATE;
            return true;
        }

        commerceLogger.info("isUpToDate: Firmware needs to be updated");
        // Reached only when firmware is out of date and no upgrade is in progress.
        updateType = UpdateType.FIRMWARE;
        configurationState = ConfigurationState.OUT_OF_DATE;
        return false;
    }

    /**
     * Get update type required
     *
     * @return type of config update required
     */
    public UpdateType getUpdateType() {
        return updateType;
    }

    /**
     * Called by wrapper when a reader is initialized, to trigger daily update checks.
     */
    public void readerInitialized() {
        commerceLogger.debug("readerInitialized");
        // Starts the daily BMS cycle: call now if due, otherwise schedule.
        bmsScheduleAndCallIfNeeded();
    }

    /**
     * Does a device update, based on configuration values and the type of update provided
     */
    public void doDeviceUpdate() {
        // verify device information is not empty
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        // With no information even after a refresh, or with no updateType from isUpToDate, the
        // update fails at once.
        if (deviceInformation == null) {
            deviceInformation = getDeviceInformation(true);
            if (deviceInformation == null) {
                commerceLogger.error("doDeviceUpdate: deviceInformation was null so cannot update");
                failUpdate();
                return;
            }
        }

        // verify update type is valid
        if (updateType == null) {
            commerceLogger.debug("doDeviceUpdate: update type was null");
            failUpdate();
            return;
        }

        commerceLogger.debug("doDeviceUpdate: update type requested: {}", updateType);

        // When BMS can be reached and no files are held, every type except registration and config
        // write first fetches BMS files. The reply re-enters through handleBmsFilesReceived and
        // handleBmsCheckInResult, which run the update through the BMS_UPDATE path or
        // applyUpdateFallback.
        if (isBmsAccessible()
                && updateType != UpdateType.BMS_REGISTRATION
                && updateType != UpdateType.CONFIG_WRITE
                && (bmsFiles == null || bmsFiles.isEmpty())) {
            requestBmsFiles(false);
            return;
        }

        switch (updateType) {
            case FIRMWARE:
                updateFirmware();
                break;
            case FIRMWARE_PATCH:
                applyFirmwarePatch(configurationHelper.getFirmwarePatchFile(deviceInformation.getAppVersion()));
                break;
            case FENTERIO:
                updateFenterioConfiguration(true);
                break;
            case FENTERIO_ADDITIONAL_REBOOT:
                startAdditionalRebootUpdate();
                break;
            case CUSTOM:
                updateFenterioConfiguration(false);
                break;
            case BMS_UPDATE:
                // Files are already held here, so the check-in result can be applied directly.
                handleBmsCheckInResult(true, null);
                break;
            case BMS_REGISTRATION:
                // Registration only fetches a UUID; handleBmsGetUuidResult finishes the update.
                initializeBmsInterface();
                bmsInterface.getUuid(true);
                break;
            case CONFIG_WRITE:
                // A config write only flushes buffered BMS information and completes without a
                // reboot.
                writeBmsConfigToCardReader();
                configurationState = ConfigurationState.UP_TO_DATE;
                completeUpdateSuccess();
                break;
            default:
                commerceLogger.debug("doDeviceUpdate: update type: {} is not supported", updateType.name());
                failUpdate();
        }
    }

    /**
     * Does nothing without cached information or pending changes. The pending copy replaces the
     * cached BMS information, and its JSON goes to the reader's custom group.
     */
    private void writeBmsConfigToCardReader() {
        commerceLogger.debug("writeConfigsToCardReader: updateType = " + updateType);

        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        BmsInformation bmsInformationToUpdate = bmsInformationUpdater.takePendingBmsInformation();

        if (deviceInformation == null || bmsInformationToUpdate == null) {
            return;
        }

        deviceInformation.setBmsInformation(bmsInformationToUpdate);
        String bmsWriteValue = bmsInformationToUpdate.toJson();
        ArrayList<IngenicoConfigurationParameter> bmsConfigurationToWrite = new ArrayList<>();
        bmsConfigurationToWrite.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION, bmsWriteValue));

        IngenicoConfigurationHelper.getInstance().writeConfigurationParameters(this, true,
                bmsConfigurationToWrite, true);
    }


    /**
     * Stores the list of bms files received
     * @param bmsFileInformation - the list of files received
     */
    private void storeBmsFiles(List<BmsFileInformation> bmsFileInformation) {
        // A null list stores null and leaves the type set empty.
        bmsFiles = bmsFileInformation;
        bmsFileTypes.clear();
        if (bmsFiles != null) {
            for (BmsFileInformation file : bmsFiles) {
                bmsFileTypes.add(file.getFileType());
            }
        }
    }

    /**
     * Handles the result of a getUuid-only BMS call (registration).
     *
     * @param isBmsSuccess whether or not the BMS call succeeded
     * @param error the raised error or null if there are no errors
     */
    private void handleBmsGetUuidResult(boolean isBmsSuccess, ECCError error) {
        // credentialsInvalid reflects only this result: true just for an invalid-credentials
        // error.
        credentialsInvalid = error instanceof ECLCommerceError &&
                ((ECLCommerceError)error).getCode() == ECLCommerceError.Codes.ECLAccountInvalidCredentials;

        // During an update, invalid credentials fail it on IP links but finish it otherwise. A
        // registration writes the new UUID and completes. Any other type continues through
        // applyUpdateFallback.
        if (configurationState == ConfigurationState.OUT_OF_DATE) {
            // invalid credentials fail the update only for IP connections
            if (credentialsInvalid) {
                if (connectivitySettings.isIPBased()) {
                    failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.BmsUpdateFailureInvalidCredentials);
                } else {
                    completeUpdateSuccess();
                    configurationState = ConfigurationState.UP_TO_DATE;
                }
            } else if (updateType == UpdateType.BMS_REGISTRATION) {
                writeBmsConfigToCardReader();
                completeUpdateSuccess();
                configurationState = ConfigurationState.UP_TO_DATE;
            } else {
                applyUpdateFallback();
            }
        } else if (isBmsSuccess && deviceUpdateListener != null) {
            // Outside an update, a successful UUID fetch queues a CONFIG_WRITE and asks the app to
            // run it, which writes the buffered UUID.
            updateType = UpdateType.CONFIG_WRITE;
            configurationState = ConfigurationState.OUT_OF_DATE;
            deviceUpdateListener.onDeviceUpdateNeeded();
        }
    }

    /**
     * Handles the result of a BMS check-in call.
     *
     * @param isBmsSuccess whether or not the BMS call succeeded
     * @param error the raised error or null if there are no errors
     */
    private void handleBmsCheckInResult(boolean isBmsSuccess, ECCError error) {
        // Failed check-ins that came from the scheduler are dropped without any report.
        if (calledFromScheduler && !isBmsSuccess) {
            return;
        }
        boolean wereCredentialsInvalid = error instanceof ECLCommerceError &&
                ((ECLCommerceError)error).getCode() == ECLCommerceError.Codes.ECLAccountInvalidCredentials;

        // A BMS_UPDATE deploys the files, writes BMS data, enables TLS when certificates arrived,
        // then reboots. Other update types continue through applyUpdateFallback, unless invalid
        // credentials on an unsecured link fail them.
        if (updateType == UpdateType.BMS_UPDATE) {
            if (isBmsSuccess) {
                // update, save, reboot
                configurationState = ConfigurationState.UPDATE_SHORT;

                if (deviceUpdateOperation == null) {
                    IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
                    // An RBA reader on an unsecured link gets a reboot count of 2 in its tracker,
                    // matching the extra reboot that the TDA.XML SSL step adds; all others get 1.
                    int configUpdateReboots = deviceInformation != null && deviceInformation.isRbaDevice() && !isConnectionSecured() ? 2 : 1;
                    deviceUpdateOperation = new UpdateProgressTracker(this, updateUtil, EnumSet.of(updateType), configUpdateReboots);
                }
                deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);

                new IngenicoOperation(this).showDeviceUpdatingMessage(operationListener);

                // The list is cleared after deployment, so the next doDeviceUpdate fetches fresh
                // files.
                if (bmsFiles != null && !bmsFiles.isEmpty()) {
                    deployBmsFiles(bmsFiles);
                    bmsFiles.clear();
                }

                writeBmsConfigToCardReader();

                // When CERT was among the received types, BMS is told that a keystore update is
                // needed and TLS is enabled on the reader.
                if (bmsFileTypes.contains(BmsFileType.CERT)) {
                    bmsInterface.certificateKeystoreUpdateRequired();
                    applySslOrTdaUpdate();
                }

                // No reboot here when the UPP SSL step already raised rebooting, or when a failure
                // reset the state to UNKNOWN.
                if (!rebooting && configurationState != ConfigurationState.UNKNOWN) {
                    rebootForUpdate(updateType);
                }
            } else {
                // Invalid credentials get their own error code; any other BMS failure uses
                // BmsUpdateFailure.
                if (wereCredentialsInvalid) {
                    failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.BmsUpdateFailureInvalidCredentials);
                } else {
                    failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.BmsUpdateFailure);
                }
                configurationState = ConfigurationState.UP_TO_DATE;
            }
        } else {
            if (wereCredentialsInvalid && !isConnectionSecured()) {
                failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.BmsUpdateFailureInvalidCredentials);
            } else {
                applyUpdateFallback();
            }
        }

    }

    /**
     * Continues with the update required by the current update type
     */
    void applyUpdateFallback() {
        // BMS and config types have nothing to continue with, and do nothing here.
        switch (updateType) {
            case FIRMWARE:
                updateFirmware();
                break;
            case FIRMWARE_PATCH:
                // Dereferences the cached information, which must be present.
                applyFirmwarePatch(configurationHelper.getFirmwarePatchFile(getDeviceInformationCached().getAppVersion()));
                break;
            case FENTERIO:
                updateFenterioConfiguration(true);
                break;
            case FENTERIO_ADDITIONAL_REBOOT:
                startAdditionalRebootUpdate();
                break;
            case CUSTOM:
                updateFenterioConfiguration(false);
                break;
            default: break;
        }
    }

    /**
     * Verifies if the certificates needs to be updated
     *
     * @return true if certificate needs to be updated
     */
    protected boolean needsCertificateUpdate(List<BmsFileInformation> filesForCardReader) {
        // Only the first CERT file is checked. Its yyyyMMdd filename date compares as a string
        // with the reader's certificate date, which gives date order. A newer file, or no date on
        // the reader, means an update.
        if (filesForCardReader != null && !filesForCardReader.isEmpty()) {
            for (BmsFileInformation file : filesForCardReader) {
                if (file.getFileType() == BmsFileType.CERT) {
                    String filenameDate = ECLStringUtil.getDateYYYYMMDD(file.getFileName());
                    String cardReaderCertificateDate = getBmsCertDate();
                    return (ECLStringUtil.isNullOrEmpty(cardReaderCertificateDate, true) ||
                            filenameDate.compareTo(cardReaderCertificateDate) > 0);
                }
            }
        }
        return false;
    }

    /**
     * Verifies if the BIN whitelist needs to be updated
     *
     * @return true if BIN whitelist needs to be updated
     */
    protected boolean needsBinWhitelistUpdate(List<BmsFileInformation> filesForCardReader) {
        // Same rule for the first BIN file, compared with the reader's BIN whitelist date.
        if (filesForCardReader != null && !filesForCardReader.isEmpty()) {
            for (BmsFileInformation file : filesForCardReader) {
                if (file.getFileType() == BmsFileType.BIN) {
                    String filenameDate = ECLStringUtil.getDateYYYYMMDD(file.getFileName());
                    String cardReaderBinWhitelistDate = getBmsBinDate();
                    return (ECLStringUtil.isNullOrEmpty(cardReaderBinWhitelistDate, true) ||
                            filenameDate.compareTo(cardReaderBinWhitelistDate) > 0);
                }
            }
        }
        return false;
    }

    /**
     * Handles how BMS files are treated when received.
     */
    private void handleBmsFilesReceived() {
        // update config, save files, write dates, ready to get onConfigUpdateFinished from user-app
        if (calledFromScheduler) {
            // From the scheduler, newer certificates or BIN lists lead to a BMS_UPDATE. Otherwise
            // BMS is told to continue its certificate check, and a CONFIG_WRITE stores the new BMS
            // information. Either way the app is asked to start the update.
            if (needsCertificateUpdate(this.bmsFiles) || needsBinWhitelistUpdate(this.bmsFiles)) {
                updateType = UpdateType.BMS_UPDATE;
            } else {
                // If the certificate files do not require update, call manually the method allowing BMS to continue the certificate check process
                bmsInterface.certificateKeystoreUpdateRequired();
                updateType = UpdateType.CONFIG_WRITE;
            }
            configurationState = ConfigurationState.OUT_OF_DATE;
            if (deviceUpdateListener != null) {
                deviceUpdateListener.onDeviceUpdateNeeded();
            }
        } else {
            // Outside the scheduler, the files are applied at once.
            handleBmsCheckInResult(true, null);
        }
    }

    /**
     * Count the number of additional reboots that will be required for a config update
     *
     * @param updateFullBundle whether the full configuration bundle is applied
     * @return the number of additional reboots
     */
    private int countAdditionalReboots(boolean updateFullBundle) {
        // Returns 0 without cached information, and for readers that are not RBA.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null) return 0;

        int additionalReboots = 0;
        // For example, an unsecured IP link with a partial update and a new pinless debit amount
        // gives 2; a full bundle on a secured link gives 0.
        if (deviceInformation.isRbaDevice()) {
            if (isBmsUpdateRequired()) additionalReboots++;
            if (!updateFullBundle && getEmvClessFileUpdateType() != RbaEmvClessFileUpdateType.NONE) additionalReboots++;
        }
        return additionalReboots;
    }

    /**
     * Updates the config for the RBA device based on files published on the BMS portal
     * Also used when custom configuration changes are made
     *
     * @param updateFullBundle when true, the full configuration bundle is applied
     */
    private void updateFenterioConfiguration(boolean updateFullBundle) {
        // Applies the full bundle (true) or custom settings only (false). On RBA readers it can
        // run twice: once to cache the EMV contactless file and reboot, then after reconnect in
        // UPDATE_EMV_CLESS to deploy the file. It ends with a reboot unless an SSL step took over
        // or the update failed.
        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();

        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }

        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation == null) {
            throw new IngenicoRbaWrapperException("device information was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }

        // Start deploying files
        boolean updatingEmvClessRba = configurationState == ConfigurationState.UPDATE_EMV_CLESS;
        // The EMV contactless phase is read before the state moves to UPDATE_SHORT.
        configurationState = ConfigurationState.UPDATE_SHORT;

        notifyDeviceUpdateStarting(UpdateType.FENTERIO);

        // prepare tracking, defaults to all fenterio updates
        if (deviceUpdateOperation == null) {
            // A new tracker includes the extra reboot when the reader already has that flag.
            EnumSet<UpdateType> updateTypes = EnumSet.of(UpdateType.FENTERIO);
            if (deviceInformation.needsAdditionalRebootAfterFenterioUpdate()) {
                updateTypes.add(UpdateType.FENTERIO_ADDITIONAL_REBOOT);
            }
            // One configuration reboot plus any that countAdditionalReboots finds.
            int configUpdateReboots = 1 + countAdditionalReboots(updateFullBundle);
            deviceUpdateOperation = new UpdateProgressTracker(this, updateUtil, updateTypes, configUpdateReboots);
        }
        deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);

        new IngenicoOperation(this).showDeviceUpdatingMessage(operationListener);

        boolean needsEmvClessConfigFileDeploy = false;

        RbaEmvClessFileUpdateType rbaEmvClessFileUpdateType = RbaEmvClessFileUpdateType.NONE;

        // for a full bundle, the pinless debit configuration of the server is applied if enabled
        if (updateFullBundle) {
            // In a full bundle, only a server with pinless debit enabled triggers the contactless
            // file.
            IngenicoTerminalConfiguration serverTerminalConfig = configurationHelper.getServerTerminalConfiguration();
            if (serverTerminalConfig != null) {
                ECLPinlessDebitPreference currentPinlessDebitPreference = serverTerminalConfig.getPinlessDebitPreference();
                if (currentPinlessDebitPreference != null && currentPinlessDebitPreference.isPinlessDebitEnabled()) {
                    needsEmvClessConfigFileDeploy = true;
                    rbaEmvClessFileUpdateType = RbaEmvClessFileUpdateType.PINLESS_DEBIT;
                }
            }
        } else {
            // A partial update compares the reader's amount with the server's.
            rbaEmvClessFileUpdateType = getEmvClessFileUpdateType();
            needsEmvClessConfigFileDeploy = rbaEmvClessFileUpdateType != RbaEmvClessFileUpdateType.NONE;
        }
        // For RBA devices the EmvCless config file is deployed only after a first reboot
        if (deviceInformation.isRbaDevice() && !updateFullBundle && !updatingEmvClessRba && needsEmvClessConfigFileDeploy) {
            // First pass for RBA: the file is cached and the state set to UPDATE_EMV_CLESS, then
            // the reader reboots before anything else is applied.
            updateEmvClessFile(rbaEmvClessFileUpdateType, false);
            rebootForUpdate(updateType);
            return;
        }

        if (updateFullBundle) {
            try {
                commerceLogger.info("applying full config bundle");
                // Errors from the bundle end this method early.
                configurationHelper.applyBaselineBundle(this, manifest, deviceInformation.isRbaDevice(), isFirmwareUpgradeInProgress());
            } catch (IngenicoRbaWrapperException e) {
                return;
            }

            // update the Terminal Date
            IngenicoTerminalVariables.setTerminalDate(this);
        } else if (isDailyRebootConfigured()) {
            // A partial update applies the HHmm reboot time "0400" when isDailyRebootConfigured
            // returns true.
            try {
                // apply daily reboot time
                commerceLogger.info("applying default daily reboot time");
                configurationHelper.setDailyRebootTime(this, "0400", deviceInformation.isRbaDevice(), true);
            } catch (ParseException e) {
                commerceLogger.debug("failed to parse time; reboot time not changed");
                if (updateListener != null) {
                    updateListener.onDeviceUpdateSuccess();
                }
                return;
            }
        }

        // Second pass for RBA: the cached stream and amount text are deployed, and a missing cache
        // fails the update.
        if (updatingEmvClessRba) {
            if (emvClessInputStream == null || pinlessDebitAmountText == null) {
                commerceLogger.error("RBA pinless debit update failed; cached configurations were not set");
                failUpdate();
                return;
            }
            deployEmvClessFile(emvClessInputStream, pinlessDebitAmountText);
        } else {
            // Apply extra configuration value for EMV contactless
            updateEmvClessFile(rbaEmvClessFileUpdateType, updateFullBundle);
        }

        // if deployment of files is needed, write bms dates
        if (bmsFiles != null && !bmsFiles.isEmpty()) {
            // BMS files still held are deployed. BMS is told to update its keystore on an
            // unsecured link, or when a newer certificate arrived.
            if (!isConnectionSecured() || needsCertificateUpdate(this.bmsFiles)) {
                bmsInterface.certificateKeystoreUpdateRequired();
            }

            deployBmsFiles(bmsFiles);
            bmsFiles.clear();
        }

        // Buffered BMS dates from the deploy listeners and earlier changes are written to the
        // reader.
        writeBmsConfigToCardReader();

        if (updateFullBundle) {

            // The manifest's BIN whitelist is installed only in a full bundle, when no BMS BIN
            // file was deployed in this run and the reader has no BIN date. The flag is then reset
            // for the next run.
            if (!binWhitelistDeployed
                    && ECLStringUtil.isNullOrEmpty(getBmsBinDate(), true)
                    && StringUtil.isNotBlank(manifest.getBinWhitelistFile())) {
                commerceLogger.debug("installing default BIN whitelist file");
                deployResourceFile(manifest.getBinWhitelistFile(), defaultEncodingFormat, true, null, null);
            }
            binWhitelistDeployed = false;

            // The configuration version is recorded last, so isUpToDate sees the new version only
            // after the bundle has gone on.
            configurationHelper.setFenterioVersion(this, manifest.getVersion(), deviceInformation.isRbaDevice(), false);
            configurationHelper.persistConfiguration(this);
        }

        // SSL is enabled only after all configuration writes.
        applySslOrTdaUpdate();

        // Skipped when the UPP SSL step already raised rebooting, or when a failure set UNKNOWN.
        if (!rebooting && configurationState != ConfigurationState.UNKNOWN) {
            rebootForUpdate(UpdateType.FENTERIO); // includes config updates.
        }
    }

    private void applySslOrTdaUpdate() {
        // TDA update AFTER commerce updates are done.
        if (connectivitySettings != null && !IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            // Skipped without settings and on readers for which isAxiumDevice() is true. A missing
            // manifest throws.
            ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();
            if (manifest == null) {
                throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
            }
            // Unsecured links switch the reader to TLS: UPP readers through COMM.INI now, RBA
            // readers through TDA.XML after the next reboot. Secured IP links only refresh
            // certificate information and server parameters.
            if (!isConnectionSecured()) {

                final IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();

                if (deviceInformation != null) {

                    if (deviceInformation.isUppDevice()) {

                        // rebooting is raised before the write, so the disconnect caused by the
                        // new COMM.INI is handled as an update reboot. A failed write lowers it
                        // again.
                        setRebooting(true);

                        // UPP devices enable SSL through COMM.INI
                        final String configurationFileContents = CardReaderConfigUtil.getSslOnlyConfigText();

                        final InputStream inputStream = new ByteArrayInputStream(configurationFileContents.getBytes(StandardCharsets.UTF_8));
                        IngenicoConfigurationHelper.getInstance().deployInputStream("COMM.INI", inputStream, new IngenicoDeployListener() {
                            @Override
                            public void onStatusUpdate(IngenicoFileWriteStatus status) {
                                // empty
                            }

                            @Override
                            public void finishedWithError(IngenicoErrorHolder error) {
                                commerceLogger.error("tried to enable SSL but failed with error {}", error);
                                setRebooting(false);
                                failUpdate();
                            }

                            @Override
                            public void finishedSuccessfully() {
                                commerceLogger.info("successfully enabled SSL on device");

                                String certificateDate = (!ECLStringUtil.isNullOrEmpty(IngenicoRbaWrapper.this.certificateDate, false))
                                        ? IngenicoRbaWrapper.this.certificateDate
                                        : getBmsCertDate();

                                notifyCertificateInfoRequired(certificateDate);

                                connectivitySettings.setCurrentEncryptionScheme(ECLEncryptionScheme.TLS_12);

                                updateSslConnectionForServer();

                                // Disconnects Inet links, tells the update listener which reboot
                                // follows, and advances the tracker to
                                // APPLYING_CONFIGURATION_UPDATE.
                                prepareForReconnect();

                            }
                        });
                    } else {
                        // RBA devices enable SSL through TDA.XML, written after the next reboot
                        final ByteArrayOutputStream tdaPlaceHolder = new ByteArrayOutputStream();
                        // The reader's current TDA.XML is read into memory, so only its SSL mode
                        // changes.
                        ERROR_ID readFileStatus = RbaOperationRouter.INSTANCE.retrieveFileFromCardReader("/HOST/TDA.XML", tdaPlaceHolder);
                        if (ERROR_ID.RESULT_SUCCESS == readFileStatus) {

                            // transform the file first to ensure we have something to apply.
                            tdaXmlContent = TdaXmlUtils.enableSslMode(new ByteArrayInputStream(tdaPlaceHolder.toByteArray()));
                            // When the transform yields nothing, or the read failed, the reader
                            // stays in non-SSL mode and the update goes on.
                            if (tdaXmlContent == null) {
                                commerceLogger.error("Could not transform TDA.XML and did not write it to the RBA device. Device will remain in non-SSL mode.");
                            } else {
                                commerceLogger.info("Rebooting for TDA.XML");
                                // UPDATE_SSL makes the next reconnect write the transformed file.
                                configurationState = ConfigurationState.UPDATE_SSL;
                            }
                        } else {
                            commerceLogger.error("Could not get TDA.XML from device. ERROR_ID: " + readFileStatus + " Device will remain in non-SSL mode.");
                        }
                    }
                }
            } else if (connectivitySettings.isIPBased()) {

                // The update listener receives the certificate date and the cached device
                // information before the server parameters change.
                commerceLogger.info("requires certificate info before rebooting device after device update");

                String certificateDate = (!ECLStringUtil.isNullOrEmpty(this.certificateDate, false))
                                ? this.certificateDate
                                : getBmsCertDate();

                notifyCertificateInfoRequired(certificateDate);
                updateSslConnectionForServer();
            }
        }
    }

    /**
     * The selected device operation performs the reboot.
     */
    private void rebootForUpdate(UpdateType updateType) {
        DeviceOperationSelector.INSTANCE.getOperation().rebootForUpdate(updateType, this, commerceLogger);
    }

    /**
     * Report the action result of a given file to BMS, if this file was an action ID file.
     *
     * @param result         the BMS API result of the upload (see {@link ECLBmsActionResultType})
     * @param fileInformation the file information - contains file type, name and action ID.
     */
    private void reportBmsActionResult(ECLBmsActionResultType result, BmsFileInformation fileInformation) {
        // The UUID comes from the cached information; without it nothing is reported.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            bmsInterface.reportBmsActionResult(deviceInformation.getBmsInformation().getUuid(), result, fileInformation);
            commerceLogger.debug("reportBmsActionResult result = " + result + " fileName = " + fileInformation.getFileName());
        }
    }

    /**
     * Store certificate date in the BMS information
     */
    private void storeCertificateDate(String certificateDate) {
        // Buffered only; the next writeBmsConfigToCardReader puts it on the reader.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            bmsInformationUpdater.updateCertDate(deviceInformation.getBmsInformation(), certificateDate);
        }
    }

    /**
     * Store BIN whitelist date in the BMS information
     */
    private void storeBinWhitelistDate(String binWhitelistDate) {
        // Buffered only; the next writeBmsConfigToCardReader puts it on the reader.
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            bmsInformationUpdater.updateBinDate(deviceInformation.getBmsInformation(), binWhitelistDate);
        }
    }

    /**
     * Deploys files received from BMS.
     *
     * @param fileInformation the file information - contains file type, name and (for cert files) action ID.
     */
    void deployBmsFile(final BmsFileInformation fileInformation) {
        // A file without a name is skipped, with no report.
        if (ECLStringUtil.isNullOrEmpty(fileInformation.getFileName(), true)) {
            return;
        }

        // Results are reported to BMS file by file. A BIN success records its filename date and
        // marks the whitelist deployed. A certificate success sets certificateDate and
        // certificateDeployed, which completeUpdateSuccess or failConfigurationUpdate report
        // later. A certificate failure clears certificateDate.
        IngenicoDeployListener bmsDeployListener = new IngenicoDeployListener() {
            @Override
            public void onStatusUpdate(IngenicoFileWriteStatus status) {
                // empty
            }

            @Override
            public void finishedWithError(IngenicoErrorHolder error) {
                if (fileInformation.getFileType() == BmsFileType.BIN) {
                    commerceLogger.error("Deploy failed - bin whitelist file {}", fileInformation.getFileName());
                    reportBmsActionResult(ECLBmsActionResultType.CARD_READER_INSTALL_FAILED, fileInformation);
                } else {
                    commerceLogger.error("Deploy failed - certificate file {}", fileInformation.getFileName());
                    certificateDate = "";
                    reportBmsActionResult(ECLBmsActionResultType.CARD_READER_INSTALL_FAILED, fileInformation);
                }
            }

            @Override
            public void finishedSuccessfully() {
                if (fileInformation.getFileType() == BmsFileType.BIN) {
                    commerceLogger.debug("Deploy succeeded - bin whitelist file {}", fileInformation.getFileName());
                    binWhitelistDeployed = true;
                    String bmsBinWhitelistDate = ECLStringUtil.getDateYYYYMMDD(fileInformation.getFileName());
                    storeBinWhitelistDate(bmsBinWhitelistDate);
                    reportBmsActionResult(ECLBmsActionResultType.INSTALLED, fileInformation);
                    notifyUpdateProgress(ECLTransactionProgress.CUSTOM_BIN_WHITELIST_UPDATE_COMPLETED);

                } else {
                    commerceLogger.debug("Deploy succeeded - certificate file {}", fileInformation.getFileName());
                    certificateDeployed = true;
                    certificateDate = ECLStringUtil.getDateYYYYMMDD(fileInformation.getFileName());
                    storeCertificateDate(certificateDate);
                    reportBmsActionResult(ECLBmsActionResultType.INSTALLED, fileInformation);
                }
            }
        };
        // The selected device operation performs the write.
        DeviceOperationSelector.INSTANCE.getOperation().deployBmsFile(this, fileInformation.getFileName(), fileInformation.getInputStream(), bmsDeployListener, bmsInterface);
    }

    /**
     * Each file is announced and deployed in list order. The last CERT file in the list is the one
     * checked afterwards.
     */
    void deployBmsFiles(final List<BmsFileInformation> fileInformation) {
        BmsFileInformation certFile = null;

        for (BmsFileInformation fileContent : fileInformation) {
            BmsFileType bmsFileType = fileContent.getFileType();
            if (bmsFileType == BmsFileType.CERT) {
                certFile = fileContent;
            }
            notifyBmsFileStarted(bmsFileType);
            deployBmsFile(fileContent);
        }

        // for non-reconnectable connections, write the action ID of a deployed certificate to the card reader
        if (certFile != null && !ECLStringUtil.isNullOrEmpty(certFile.getFileName(), true)) {
            // On a non-reconnectable link, a deployed certificate's action id is written to the
            // reader. After the reboot, onDeviceConnect reports it to BMS and clears it.
            boolean isCloudHostedModeTransactionProcess = !getCurrentConnectivitySettings().isReconnectable();
            // A non-empty certificateDate is read as success, as set by the certificate deploy
            // listener.
            boolean deployWasSuccessful = !ECLStringUtil.isNullOrEmpty(certificateDate, true);

            if (isCloudHostedModeTransactionProcess && deployWasSuccessful) {
                bmsInformationUpdater.updateActionResult(getDeviceInformationCached().getBmsInformation(), certFile.getActionId());
                writeBmsConfigToCardReader();
                commerceLogger.debug("BMS_ACTIONID=\"" + certFile.getActionId() + "\" written to card reader");
            }
        }
    }

    /**
     * The configuration is up to date and can be set back to up to date after a successful update
     */
    void setUpToDate() {
        configurationState = ConfigurationState.UP_TO_DATE;
    }

    // Subcomponent methods for deploying firmware files, and updating Fenterio config (Excluding EMVCAPK.DAT)

    private void installDeployedFirmware() {
        // Activates the base firmware delivered through the file share. Success raises rebooting
        // and sets UPDATE_LONG, so the reconnect continues with the patch or the configuration.
        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();

        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }

        deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.ACTIVATING_FIRMWARE_FILE);

        IngenicoActivateFileListener activateFileListener = new IngenicoActivateFileListener() {
            @Override
            public void onSuccessfullyActivatedFile() {
                commerceLogger.debug("IngenicoRbaWrapper::installDeployedFirmware - onSuccessfullyActivatedFile");
                deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_UPDATE);
                setRebooting(true);
                if (operationListener != null) {
                    operationListener.onRebootDeviceStarting();
                }
                configurationState = ConfigurationState.UPDATE_LONG;
            }

            @Override
            public void onFailedToActivateFile() {
                commerceLogger.debug("IngenicoRbaWrapper::installDeployedFirmware - onFailedToActivateFile");
                // Failed to activate firmware
                failUpdate();
            }
        };

        configurationHelper.activateFile(manifest.getBaseFirmwareFile(), activateFileListener);
    }

    /**
     * Deploys a firmware pre check list of files from the manifest.json json file
     * @param filenames file names of files to be prepared prior to firmware update
     * @return true if all files were successfully deployed, false otherwise
     */
    private boolean deployPreFirmwareFiles(List<String> filenames) {
        // Stops at the first file that fails to start deploying. An empty list returns true.
        for (String filename : filenames) {
            boolean result = deployResourceFile(filename, defaultEncodingFormat, true, Boolean.TRUE, new FirmwarePatchDeployListener(filename));
            if (!result) return false;
        }
        return true;
    }

    /**
     * Listener for pre-firmware files: progress goes to operationListener, and an error clears
     * firmwareUpgradeInProgress and fails the update.
     */
    private class FirmwarePatchDeployListener implements IngenicoDeployListener {

        private final String filename;

        FirmwarePatchDeployListener(String filename) {
            this.filename = filename;
        }

        @Override
        public void onStatusUpdate(IngenicoFileWriteStatus status) {
            // Display to user for displaying file status
            if (operationListener != null) {
                operationListener.onFileWriteStatusUpdate(status, null);
            }
            commerceLogger.debug("firmware patch file [{}] update progress: {}", filename, status);
        }

        @Override
        public void finishedWithError(IngenicoErrorHolder error) {
            setFirmwareUpgradeInProgress(false);
            commerceLogger.error("firmware patch file [{}] update error'd out during a file write operation: {} ",
                    filename, error.getFileWriteStatusError() == null ? error.getProcessMessageError() : error.getFileWriteStatusError());
            failUpdate();
        }

        @Override
        public void finishedSuccessfully() {
            commerceLogger.info("firmware patch file [{}] update finished successfully", filename);
        }
    }

    /**
     * Deploys a resource file of the configuration bundle to the card reader.
     *
     * @return true if the deployment was started successfully, false otherwise
     */
    private boolean deployResourceFile(String filename, String encodingFormat, boolean doFast, Boolean unpack, IngenicoDeployListener deployListener) {
        // The file is looked up in the bundle by model and country. Helper exceptions are logged
        // and turned into false.
        commerceLogger.info("Preparing to deploy: {} / {} / {}", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), filename);
        // write file with the configuration helper
        try {
            return configurationHelper.deployResourceFile(configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), filename, encodingFormat, doFast, unpack, deployListener);
        } catch (IngenicoRbaWrapperException e) {
            commerceLogger.error("Error attempting to deploy: {} / {} / {} ({})", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), filename, e);
        }
        return false;
    }

    /**
     * Writes the patch without unpacking, then activates it; the result is false if either step
     * fails.
     */
    private boolean deployAndActivateFirmwarePatch(String filename) {
        boolean result = deployResourceFile(filename, defaultEncodingFormat, true, Boolean.FALSE, null);
        if (result) {

            // On a non-reconnectable link the patched version is recorded on the reader before
            // activation. Reconnectable links record it in onDeviceConnect instead.
            boolean isCloudHostedModeTransactionProcess = !getCurrentConnectivitySettings().isReconnectable();

            // for non-reconnectable connections the patch version is written before the activation
            if (isCloudHostedModeTransactionProcess) {
                commerceLogger.info("firmware patch applied, writing configuration before activation");
                IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
                configurationHelper.setFirmwarePatchVersion(this, deviceInformation.getAppVersion(), false);
            }

            result = configurationHelper.activateFile(filename, null);
        }
        return result;
    }

    /**
     * Two routes. UPP readers on Android over a non-USB link fetch the firmware from a local file
     * sharing server; all others have it written directly.
     */
    private void deployBaseFirmwareFile(ConfigurationBundleManifest manifest) {
        IngenicoDeviceInformation ingenicoDeviceInformation = getDeviceInformationCached();
        boolean isUppDevice = ingenicoDeviceInformation != null && ingenicoDeviceInformation.isUppDevice();

        if (isUppDevice && isPlatformAndroid() && connectivitySettings.getECLConnectionType() != ECLConnectionType.USB) {
            commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - Starting file share server to perform the UPP FW update");

            // private file sharing mechanism
            final IngenicoPclFileSharingServer fileSharingServer = new IngenicoPclFileSharingServer(fileSharingPort, fileSharingTimeoutMillis);
            final String cardReaderModel = configurationHelper.getCardReaderModel();

            // The sequence is: server ready, PBT file telling the reader where to fetch, reader
            // downloads, then the server stops and the firmware is activated. Any error aborts the
            // firmware update.
            fileSharingServer.shareFile(cardReaderModel, configurationHelper.getTerminalCountryCode(), manifest.getBaseFirmwareFile(), new IngenicoPclFileSharingServerListener() {
                @Override
                public void onReadyToShareFile() {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onReadyToShareFile");
                    commerceLogger.debug("Creating PBT configuration with IP = {} and port = {}", networkManager.getLocalIpAddress(), fileSharingPort);

                    // The PBT file points the reader at this host's local IP and fileSharingPort.
                    // The delay, retry and timeout values are passed as given.
                    PBTConfiguration pbtConfiguration = new PBTConfiguration.Builder()
                            .setFileName(manifest.getBaseFirmwareFile())
                            .setMode(PBTConfiguration.Mode.CLIENT)
                            .setIp(networkManager.getLocalIpAddress())
                            .setPort(fileSharingPort)
                            .setDelayMs(30000)
                            .setRetry(3)
                            .setTimeoutMs(3000)
                            .build();

                    boolean isPBTDeployed = configurationHelper.deployPBTFile("LOCAL.TRDW.PBT", pbtConfiguration, new IngenicoDeployListener() {
                        @Override
                        public void onStatusUpdate(IngenicoFileWriteStatus status) {
                            commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - Status: {}", status);
                        }

                        @Override
                        public void finishedWithError(IngenicoErrorHolder error) {
                            commerceLogger.error("IngenicoRbaWrapper::deployBaseFirmwareFile - We got a problem {}", error);
                            abortFirmwareUpdate();
                        }

                        @Override
                        public void finishedSuccessfully() {
                            commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - PBT file is downloaded");
                            // After the PBT file, PROD-STREAM.OGZ is written. Its success leaves
                            // the firmware written but not activated, raises rebooting, and
                            // disconnects Inet links.
                            configurationHelper.deployResourceFile(cardReaderModel, configurationHelper.getTerminalCountryCode(),
                                    "PROD-STREAM.OGZ", defaultEncodingFormat, true, null, new IngenicoDeployListener() {
                                @Override
                                public void onStatusUpdate(IngenicoFileWriteStatus status) {
                                    if (operationListener != null) {
                                        operationListener.onFileWriteStatusUpdate(status, null);
                                    }
                                    commerceLogger.debug("firmware update progress: {}", status);
                                }

                                @Override
                                public void finishedWithError(IngenicoErrorHolder error) {
                                    commerceLogger.error("firmware update error'd out during a file write operation: {} ",
                                            error.getFileWriteStatusError() == null ? error.getProcessMessageError() : error.getFileWriteStatusError());
                                    abortFirmwareUpdate();
                                }

                                @Override
                                public void finishedSuccessfully() {
                                    configurationState = ConfigurationState.UPDATE_FIRMWARE_NOT_ACTIVATED;
                                    setRebooting(true);
                                    commerceLogger.info("firmware update finished successfully, will automatically reboot soon..");

                                    if (operationListener != null) {
                                        operationListener.onRebootDeviceStarting();
                                    }
                                    if (connectivitySettings instanceof InetConnectivitySettings) {
                                        disconnect(false);
                                    }
                                }
                            });
                        }
                    });
                    // A PBT deployment that does not start aborts the update at once.
                    if (!isPBTDeployed) {
                        commerceLogger.error("IngenicoRbaWrapper::deployBaseFirmwareFile - PBT file was never deployed...");
                        abortFirmwareUpdate();
                    }
                }

                @Override
                public void onStarted() {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onStarted");
                    // firmwareUpgradeInProgress follows whether the server is running.
                    setFirmwareUpgradeInProgress(true);
                }

                @Override
                public void onStopped() {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onStopped");
                    setFirmwareUpgradeInProgress(false);
                }

                @Override
                public void onFileDownloadStarted() {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onFileDownloadStarted");
                    deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_FILE);
                }

                @Override
                public void onFileDownloadStatus(int bytesDownloaded) {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onFileDownloadStatus");
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - BYTES DOWNLOADED: {}", bytesDownloaded);
                }

                @Override
                public void onFileDownloaded() {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onFileDownloaded");
                    // The server is stopped before activation begins.
                    fileSharingServer.stopServer();
                    installDeployedFirmware();
                }

                @Override
                public void onError() {
                    commerceLogger.debug("IngenicoRbaWrapper::deployBaseFirmwareFile - onError");
                    abortFirmwareUpdate();
                }

            });
        } else {
            // deploy the base firmware file directly to the card reader
            IngenicoDeployListener deployListener = new IngenicoDeployListener() {
                @Override
                public void onStatusUpdate(IngenicoFileWriteStatus status) {

                    // Display to user for displaying file status
                    if (operationListener != null) {
                        operationListener.onFileWriteStatusUpdate(status, null);
                    }
                    commerceLogger.debug("firmware update progress: {}", status);
                }

                @Override
                public void finishedWithError(IngenicoErrorHolder error) {
                    commerceLogger.error("firmware update error'd out during a file write operation: {} ",
                            error.getFileWriteStatusError() == null ? error.getProcessMessageError() : error.getFileWriteStatusError());
                    abortFirmwareUpdate();
                }

                @Override
                public void finishedSuccessfully() {
                    // The direct write is finished. The log expects the reader to reboot by
                    // itself, and Inet links disconnect so that reconnect handling takes over.
                    setFirmwareUpgradeInProgress(false);
                    setRebooting(true);
                    commerceLogger.info("firmware update finished successfully, will automatically reboot soon..");
                    deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_UPDATE);

                    if (operationListener != null) {
                        operationListener.onRebootDeviceStarting();
                    }
                    if (connectivitySettings instanceof InetConnectivitySettings) {
                        disconnect(false);
                    }
                }
            };

            commerceLogger.info("Preparing to deploy: {} / {} / {}", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), manifest.getBaseFirmwareFile());
            // The tracker moves to WRITING_FIRMWARE_FILE before the write starts, so its failure
            // is reported from that step.
            deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_FILE);
            try {
                // write file with the configuration helper
                boolean doFast = (connectivitySettings == null || !connectivitySettings.isIPBased());
                // Fast mode is used except on IP links. Errors are logged and rethrown to the
                // caller.
                configurationHelper.deployResourceFile(configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(),
                        manifest.getBaseFirmwareFile(), defaultEncodingFormat, doFast, null, deployListener);
            } catch (IngenicoRbaWrapperException e) {
                commerceLogger.error("Error attempting to deploy: {} / {} / {} ({})", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), manifest.getBaseFirmwareFile(), e);
                throw e; // rethrowing exception
            }
        }
    }

    private void updateFirmware() {
        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();

        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }

        // VERIFY FIRMWARE AVAILABLE
        String baseFirmwareFile = manifest.getBaseFirmwareFile();
        // A manifest without a base firmware file fails with PaymentAppVersionOutOfDate.
        if (ECLStringUtil.isNullOrEmpty(baseFirmwareFile, true)) {
            commerceLogger.error("updateFirmware - no firmware file available");
            failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.PaymentAppVersionOutOfDate);
            return;
        }

        // A new tracker spans firmware and Fenterio. It adds the patch when one exists for the
        // manifest's minimum version, and for the model checked below also the extra reboot. The
        // reboot count is 1 + countAdditionalReboots(true).
        if (deviceUpdateOperation == null) {
            EnumSet<UpdateType> updateTypes = EnumSet.of(UpdateType.FIRMWARE, UpdateType.FENTERIO);
            if (configurationHelper.getFirmwarePatchFile(manifest.getMinimumAppVersion()) != null) {
                updateTypes.add(UpdateType.FIRMWARE_PATCH);
                IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
                if (deviceInformation != null && deviceInformation.getIngenicoDeviceModel() == IngenicoDeviceModel.LANE3000) {
                    // Lane 3000 needs an additional reboot after the Fenterio update
                    updateTypes.add(UpdateType.FENTERIO_ADDITIONAL_REBOOT);
                }
            }
            int configUpdateReboots = 1 + countAdditionalReboots(true);
            deviceUpdateOperation = new UpdateProgressTracker(this, updateUtil, updateTypes, configUpdateReboots);
        }

        deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.STARTING_FIRMWARE_UPDATE);

        // Prepare manifest files
        configurationHelper.prepareForFirmwareUpdate(manifest);

        // The flag is raised and the target version recorded before writing, so isUpToDate on a
        // reconnect during the update does not ask for firmware again.
        setFirmwareUpgradeInProgress(true);

        // update manifest version in custom group
        configurationHelper.setIngenicoFirmwareVersion(this, manifest.getMinimumAppVersion(), false);

        new IngenicoOperation(this).showDeviceUpdatingMessage(operationListener);
        // UPDATE_LONG makes a disconnect during the write count as an update reboot with the long
        // reconnect delay.
        configurationState = ConfigurationState.UPDATE_LONG;

        commerceLogger.info("About to update firmware with: {}/{}", configurationHelper.getCardReaderModel(), baseFirmwareFile);

        notifyDeviceUpdateStarting(UpdateType.FIRMWARE);

        // The base firmware is written only if every pre-firmware file started deploying.
        if (deployPreFirmwareFiles(manifest.getPreFirmwareUpdateFiles())) {
            deployBaseFirmwareFile(manifest);
        }
    }

    /**
     * Clears the firmware flag, resets the reader only if it is still connected, and fails the
     * update.
     */
    private void abortFirmwareUpdate() {
        setFirmwareUpgradeInProgress(false);
        if (isDeviceConnected()) {
            new IngenicoOperation(this).putCardReaderInReadyToStartMode();
        }
        failUpdate();
    }

    /**
     * Only on readers for which isAxiumDevice() is true, and with a string interface set, is the
     * id looked up in the current language's locale. An empty or missing string falls back to
     * defaultValue.
     */
    public String retrieveString(String id, String defaultValue) {
        if (IngenicoConfigurationHelper.getInstance().isAxiumDevice() && commerceStringInterface != null){
            ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getCurrentLanguageInformation(this);
            Locale locale =  ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation);

            String retValue = commerceStringInterface.retrieveString(locale,id);
            if (!ECLStringUtil.isNullOrEmpty(retValue,false)) {
                return retValue;
            }
        }
        return defaultValue;
    }

    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {
        // A null request returns the current language and the terminal country.
        if (language == null) {
            return new ECLLanguageInformation(configurationHelper.getTerminalConfiguration().getCurrentLanguageCode(), configurationHelper.getTerminalCountryCode());
        }
        // UNKNOWN or UNSET is filled in with the current language and country in the caller's
        // object.
        if (language.getLanguageCode() == ECLLanguageCode.UNKNOWN || language.getLanguageCode()  == ECLLanguageCode.UNSET) {
            language.setLanguageCode(configurationHelper.getTerminalConfiguration().getCurrentLanguageCode());
            language.setCountryCode(configurationHelper.getTerminalCountryCode());
            return language;
        }

        // During PIN entry the reader is not touched; only the country is filled in.
        if (!refreshStatusAllowed) {
            commerceLogger.info("IngenicoRbaWrapper::setCurrentLanguage cannot refresh status");
            language.setCountryCode(configurationHelper.getTerminalCountryCode());
            return language;
        }
        // A different language is applied on the reader, and the code it accepted is stored and
        // returned. Otherwise only a differing country is corrected.
        if (language.getLanguageCode() != configurationHelper.getTerminalConfiguration().getCurrentLanguageCode()) {
            ECLLanguageCode retCode = IngenicoTerminalVariables.applyCurrentLanguage(this, language.getLanguageCode());
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(retCode);
            return new ECLLanguageInformation(retCode, configurationHelper.getTerminalCountryCode());
        } else if (language.getCountryCode() != configurationHelper.getTerminalCountryCode()) {
            language.setCountryCode(configurationHelper.getTerminalCountryCode());
            return language;
        } else {
            return language;
        }
    }

    public ECLLanguageCode getCurrentLanguage() {
        return configurationHelper.getTerminalConfiguration().getCurrentLanguageCode();
    }

    public ECLLanguageInformation resetCurrentLanguage() {
        ECLLanguageCode defaultLanguage = configurationHelper.getTerminalConfiguration().getDefaultLanguageCode();
        ECLLanguageCode currentLanguage = configurationHelper.getTerminalConfiguration().getCurrentLanguageCode();

        // Only a current language that differs from the default is reverted on the reader, and the
        // code it accepted is stored.
        if (defaultLanguage != currentLanguage) {
            ECLLanguageCode retLanguage = IngenicoTerminalVariables.revertToDefaultLanguage(this);
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(retLanguage);
            return new ECLLanguageInformation(retLanguage, configurationHelper.getTerminalCountryCode());
        }
        return new ECLLanguageInformation(defaultLanguage, configurationHelper.getTerminalCountryCode());
    }

    /**
     * Mark the current language no longer needed by the application
     */
    public void currentLanguageNotNeededAnymore() {
        // Without a connection nothing happens. With a card inserted, the reset waits until
        // handleCardStatus sees the card removed.
        if (isDeviceConnected()) {
            IngenicoOperation ingenicoOperation = new IngenicoOperation(this);
            IngenicoStatusResponse statusResponse = ingenicoOperation.retrieveEmvStatus();
            if (statusResponse.getEmvCardInsertedStatus() != IngenicoEmvCardInsertedStatus.INSERTED) {
                resetCurrentLanguage();
            } else {
                languageResetPending = true;
            }
        }
    }

    /**
     * Helper for getting the RBA connector version
     *
     * @return the version of RBA in use
     */
    public static String getRBAVersion() {
        return RbaOperationRouter.INSTANCE.getVersion();
    }

    /**
     * Disconnects and reconnects to the PIN pad device. If the wrapper is not connected to any device it will try to connect
     *
     * @return true if disconnects & connects operations succeed, false otherwise
     */
    public boolean disconnectAndConnectPinPad() {
        // Uses the stored settings and reports success only for RESULT_SUCCESS.
        return CardReaderConnectionManager.INSTANCE.disconnectAndConnectCardReader(this, connectivitySettings, connections, configurationHelper) == ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * If true, the wrapper will send DISCONNECT and CONNECT notifications to the connection listener
     *
     * @param allowConnectionNotificationsForOutsideListeners whether the connection notifications should be allowed for outside listeners
     */
    public void setAllowConnectionNotificationsForOutsideListeners(boolean allowConnectionNotificationsForOutsideListeners) {
        // Also stops onDeviceConnect from putting the reader into ready-to-start mode.
        this.connectionNotificationsAllowed = allowConnectionNotificationsForOutsideListeners;
    }

    // for reconnecting and re-initializing the device
    /**
     * Sets up a task for reconnecting & re-initializing the device
     */
    private void scheduleReconnectTask() {

        // Non-reconnectable links never schedule reconnects. Null settings pass this check.
        if (this.connectivitySettings != null && !this.connectivitySettings.isReconnectable()) {
            return;
        }

        // Only one reconnect task runs at a time.
        if (reconnectExecutor == null) {
            reconnectExecutor = Executors.newScheduledThreadPool(1);
            ((ScheduledThreadPoolExecutor) reconnectExecutor).setRemoveOnCancelPolicy(true);
        } else if (reconnectTask != null && !reconnectTask.isDone()) {
            // reconnecting task already in progress
            commerceLogger.debug("reconnect task already in progress");
            return;
        }

        reconnectAttemptCount = 0;

        int maxReconnectionAttemptsForDevice;
        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null && deviceInformation.isUppDevice()) {
            maxReconnectionAttemptsForDevice = uppReconnectAttempts;
        } else {
            maxReconnectionAttemptsForDevice = reconnectAttempts;
        }
        int reconnectionInitialDelay;

        // The first attempt waits longer after a firmware update; the settings supply both delays.
        if (configurationState == ConfigurationState.UPDATE_LONG) {
            reconnectionInitialDelay = connectivitySettings.getReconnectDelayForLongUpdate(deviceInformation, updateUtil);
        } else {
            reconnectionInitialDelay = connectivitySettings.getReconnectDelayForShortUpdate();
        }

        commerceLogger.debug("scheduling reconnecting task after {} seconds", reconnectionInitialDelay);

        // Each run either gives up or starts one connect attempt. Throwing from the task ends a
        // fixed-delay schedule, since ScheduledExecutorService suppresses later runs after an
        // exception.
        reconnectTask = reconnectExecutor.scheduleWithFixedDelay(() -> {
            // throwing stops the periodic task
            if (CardReaderConnectionManager.INSTANCE.isConnected()) {
                // Already connected, so the task stops.
                throw new RuntimeException();
            }

            // From the second run on, the update listener is told again which reboot is in
            // progress, and the daily reboot listener hears that a reconnect follows.
            if (reconnectAttemptCount > 0) {
                notifyRebootAfterState();
                // let the app know we're reconnecting because of daily reboot, in case they want to reset properties
                if (dailyRebootPending && dailyRebootNotificationListener != null) {
                    dailyRebootNotificationListener.onCardReaderWillReconnect();
                }
            }

            reconnectAttemptCount++;

            // device was not available after reset, consider the config update failed
            if (reconnectAttemptCount >= maxReconnectionAttemptsForDevice) {
                // Gives up: the update fails with ReconnectFailed, the connection listener hears
                // of it, and the task ends by throwing.
                commerceLogger.debug("unable to reconnect and initialize the device, failing the device update");
                connectionState = ConnectionState.DISCONNECTED;
                failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.ReconnectFailed);

                if (connectionListener != null) {
                    connectionListener.onDeviceReconnectFailure();
                }

                reconnectAttemptCount = 0;
                throw new RuntimeException();

            } else {
                commerceLogger.debug("trying to reconnect to device..");
                // The connect result arrives through the connection callbacks, and onDeviceConnect
                // cancels this task.
                CardReaderConnectionManager.INSTANCE.connectCardReader(false, this, connectivitySettings, connections, configurationHelper);
            }
        }, reconnectionInitialDelay, reconnectIntervalSeconds, TimeUnit.SECONDS);

    }

    // other functions called from callback
    /**
     * Notification handler when the device disconnects
     */
    public void onDeviceDisconnect() {
        // Runs on every disconnect, from the SDK callback or after a successful disconnect().
        // Cached configuration is dropped, then one of three paths follows: update reboot, daily
        // reboot, or a real disconnect.
        commerceLogger.debug("[INGENICO] Wrapper :: onDeviceDisconnect() configurationState is " + configurationState);

        configurationHelper.clearCachedConfig();

        // An expected reboot in an update state moves to DISCONNECTED_UPDATING and schedules
        // reconnects; the listener is not told.
        if (rebooting &&
                (configurationState == ConfigurationState.UPDATE_SHORT ||
                        configurationState == ConfigurationState.UPDATE_LONG ||
                        configurationState == ConfigurationState.UPDATE_KEY ||
                        configurationState == ConfigurationState.UPDATE_SSL ||
                        configurationState == ConfigurationState.UPDATE_EMV_CLESS ||
                        configurationState == ConfigurationState.UPDATE_FIRMWARE_NOT_ACTIVATED ||
                        configurationState == ConfigurationState.UPDATE_FIRMWARE_PATCH ||
                        configurationState == ConfigurationState.UPDATE_SHORT_ADDITIONAL_REBOOT)) {

            // this will be reset to CONNECTED if it succeeds
            connectionState = ConnectionState.DISCONNECTED_UPDATING;

            scheduleReconnectTask();

        } else if (isDailyRebootDisconnect()) {
            // A daily reboot keeps the device information and reconnects; IP links also tell the
            // connection listener.
            commerceLogger.info("disconnect from V4 daily reboot, will try to reconnect");
            connectionState = ConnectionState.DISCONNECTED;
            if (connectivitySettings.isIPBased()) {
                notifyReconnectingIp();
            }

            scheduleReconnectTask();

        } else {
            // A real disconnect forgets the cached device information and cancels the scheduled
            // BMS check-in.
            connectionState = ConnectionState.DISCONNECTED;
            IngenicoDeviceRegistry.getInstance().setDeviceInformation(null);

            schedulerManager.cancelTask("BMS_CHECK_IN");
        }

        // Reported unless an update reconnect is pending. The first argument and the reason both
        // follow dailyRebootPending.
        if (connectionState != ConnectionState.DISCONNECTED_UPDATING && connectionListener != null && connectionNotificationsAllowed) {
            connectionListener.onDeviceDisconnect(dailyRebootPending, dailyRebootPending
                    ? ECLDeviceConnectionChangeReason.DISCONNECTED_DAILY_REBOOT
                    : ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
        }

        // The connection manager and the settings are told last, after the listeners.
        CardReaderConnectionManager.INSTANCE.onDisconnectedSignal();

        if (null != connectivitySettings) {
            connectivitySettings.handleDisconnected();
        }
    }

    /**
     * Notification handler when the device disconnects without an instance id
     */
    public void onDeviceDisconnectedWithoutInstanceId() {
        commerceLogger.debug("[INGENICO] Wrapper :: onDeviceDisconnectedWithoutInstanceId()");

        if (null != connectivitySettings) {
            connectivitySettings.handleDisconnectedWithoutInstanceId();
        }
    }

    /**
     * True while a daily reboot is pending. Otherwise the reader's time difference must lie within
     * one minute either side of the time to the configured reboot, extended 30 minutes later for
     * UPP readers. A match sets dailyRebootPending.
     */
    private boolean isDailyRebootDisconnect() {
        if (dailyRebootPending) {
            return true;
        }

        IngenicoTerminalConfiguration deviceConfig = configurationHelper.getTerminalConfiguration();

        // A blank or "0" reboot time means no daily reboot.
        String dailyRebootTime = deviceConfig.getCardReaderDailyRebootTime();

        if (!StringUtil.isNotBlank(dailyRebootTime)
                || dailyRebootTime.trim().equals("0")) {
            return false;
        }

        final long diffCurrentTimeFromTerminalTime = deviceConfig.getTimeDiffMillis();

        try {
            // get TZ offset
            IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
            String timezoneOffsetOnDevice = deviceInformation != null
                    ? deviceInformation.getTimeZoneOffsetFromUTC()
                    : null;

            long diffCurrentTimeFromRebootTime = DateUtils.timeDifferenceFromNow(dailyRebootTime, hourMinutePattern, timezoneOffsetOnDevice);
            // For example, with the reboot 600,000 ms away the window is 540,000 to 660,000 ms, or
            // up to 2,460,000 ms on UPP readers.
            long rebootTimeIntervalMin = diffCurrentTimeFromRebootTime - 60000L;
            long rebootTimeIntervalMax = diffCurrentTimeFromRebootTime + 60000L;

            if (deviceInformation != null && deviceInformation.isUppDevice()) {
                rebootTimeIntervalMax += 1800000L;
            }

            if (diffCurrentTimeFromTerminalTime < rebootTimeIntervalMin || diffCurrentTimeFromTerminalTime > rebootTimeIntervalMax) {
                return false;
            } else {
                dailyRebootPending = true;
                return true;
            }

        } catch (ParseException e) {
            commerceLogger.debug("isDailyRebootDisconnect :: could not parse reboot time, won't try to reconnect");
            return false;
        }
    }

    /**
     * The held keys response is reported and cleared only when a listener exists. The state is set
     * last.
     */
    public void notifyDeviceKeyUpdateSuccess(ConfigurationState newState) {
        completeDeviceUpdateOperation();

        if (operationListener != null) {
            operationListener.onKeysUpdateCompleted(keysUpdateResponse);
            keysUpdateResponse = null;
        }
        configurationState = newState;
    }

    /**
     * Interrupts a running attempt; the remove-on-cancel policy also drops it from the queue.
     */
    private void cancelReconnectTask() {
        if (reconnectTask != null) {
            commerceLogger.debug("Canceling reconnect task...");
            reconnectTask.cancel(true);
            reconnectTask = null;
        }
    }

    /**
     * Default window: a random time starting from 04:30 over 3 hours.
     */
    public String calculateBmsDailyCallTimeDefault() {
        ECLTime time = new ECLTime(4, 30);
        return calculateBmsDailyCallTime(time, 3);
    }


    /**
     * Draws a random time for today from the start time and window length, formats it as HHmmss,
     * and buffers and writes it to the reader when device information is cached.
     */
    public String calculateBmsDailyCallTime(ECLTime startTime, int durationInHours) {
        LocalDateTime currentTimePoint = LocalDateTime.now();
        String currentDay = currentTimePoint.format(dateFormatter);
        Calendar calendar = RandomGenerator.INSTANCE.generateRandomTimestampByDate(currentDay, 1, startTime.getHour(), durationInHours, startTime.getMinute());
        String callTime = timeOfDayFormat.format(calendar.getTime());

        IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        if (deviceInformation != null) {
            bmsInformationUpdater.updateDailyCallTime(deviceInformation.getBmsInformation(), callTime);
            writeBmsConfigToCardReader();
        }

        return callTime;
    }

    /**
     * Makes the call to BMS & re-schedules next call
     */
    protected void callBmsNow() {
        // Protected so that subclasses may change it. Does nothing when disconnected.
        if (isDeviceConnected()) {
            commerceLogger.info("callBmsAndScheduleNextUpdate");
            requestBmsFiles(true);
            scheduleNextBmsCall(getBmsDailyCallTime());
        }
    }

    /**
     * Schedules BMS call based on a given start time.
     *
     * @param bmsDailyCallTime the daily call time received
    */
    private void scheduleNextBmsCall(String bmsDailyCallTime) {

        // default time is 1 day
        long timeUntilNextCallMs = oneDayMillis;
        // The difference runs from the current local time to the call time, both in HHmmss.
        try {
            // find time diff for next call
            timeUntilNextCallMs = DateUtils.timeOfDayDifferenceMillis(bmsDailyCallTime, LocalDateTime.now().format(timeFormatter), hourMinuteSecondPattern);

            // A difference of 0 means the time is now, so the call moves a full day ahead. A parse
            // failure keeps the one-day default.
            if (timeUntilNextCallMs == 0) {
                timeUntilNextCallMs = oneDayMillis;
            }
        } catch (Exception e) {
            commerceLogger.warn("scheduleNextBmsCall - failed to convert BMS daily call time >" + bmsDailyCallTime + "<");
        }

        commerceLogger.debug("scheduleNextBmsCall - scheduled call in {} ms", timeUntilNextCallMs);
        // The millisecond delay is passed as an int.
        schedulerManager.scheduleTask("BMS_CHECK_IN", (int) timeUntilNextCallMs);

    }

    /**
     * Schedules the daily reboot notifications for an initialized card reader
     */
    public void startScheduledNotificationsForInitializedCardReader() {
        scheduleDailyRebootNotifications();
    }

    /**
     * Schedule daily reboot notification receptions for the card reader, in milliseconds...
     */
    private void scheduleDailyRebootNotifications() {

        // Only the previous task is cancelled. Every schedule reuses one single-thread
        // executor.
        if (dailyRebootNotificationTask != null) {
            // Cancelling does not interrupt a warning that is already running.
            dailyRebootNotificationTask.cancel(false);
        }

        final IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
        // −1 means unknown. UPP readers report seconds until their automatic reboot; others use
        // the configured daily time.
        long millisUntilReboot = -1;

        if (deviceInformation != null) {
            if (deviceInformation.isUppDevice()) {
                final String automaticRebootCounter = IngenicoTerminalVariables.getAutomaticRebootCounter(this);

                if (StringUtil.isNotBlank(automaticRebootCounter)) {
                    try {
                        // For example, a counter of "1200" gives 1,200,000 ms. A value that cannot
                        // be parsed leaves −1.
                        millisUntilReboot = Long.parseLong(automaticRebootCounter) * 1000;
                    } catch (Exception ignored) {
                        commerceLogger.debug("[INGENICO] Wrapper :: scheduleDailyRebootNotification - couldn't parse automatic reboot counter");
                    }
                }
            } else {
                millisUntilReboot = getDailyRebootTimeDifference();
            }
        }

        // An unknown or negative time schedules nothing.
        if (millisUntilReboot < 0) {
            return;
        }

        commerceLogger.debug("[INGENICO] Wrapper :: scheduleDailyRebootNotification - daily reboot in {} ms", millisUntilReboot);

        // if daily reboot is inferior to notification threshold then notify
        if (millisUntilReboot <= rebootWarningLeadMillis) {
            // first notify about the upcoming reboot
            if (dailyRebootNotificationListener != null) {
                // Within 15 minutes, the first warning is sent at once with the actual time left.
                dailyRebootNotificationListener.onCardReaderWillPerformDailyReboot(millisUntilReboot);
            }

            // if there is still time left before the final warning, schedule it
            if (millisUntilReboot > rebootFinalWarningMillis) {
                // For example, with 600,000 ms left the final warning follows in 510,000 ms. With
                // 90,000 ms or less only the immediate warning is sent.
                scheduleDailyRebootNotification(millisUntilReboot - rebootFinalWarningMillis, false);
            }
        } else { // schedule the first warning, then the final warning one period later
            // For example, with 3,600,000 ms left the repeating task first runs after 2,700,000
            // ms.
            scheduleDailyRebootNotification(millisUntilReboot - rebootWarningLeadMillis, true);
        }
    }

    private void scheduleDailyRebootNotification(long initialDelay, boolean scheduleAnother) {
        // The executor is created once and shared by every notification schedule.
        if (dailyRebootNotificationExecutor == null) {
            dailyRebootNotificationExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        commerceLogger.debug("scheduling daily reboot notification task...");

        if (scheduleAnother) {
            rebootNotificationSent = false;
            // The first run sends the 900,000 ms warning. The second run, 810,000 ms later, sends
            // the 90,000 ms warning and cancels the task.
            this.dailyRebootNotificationTask = dailyRebootNotificationExecutor.scheduleAtFixedRate(() -> {
                if (!rebootNotificationSent) {
                    rebootNotificationSent = true;
                    if (dailyRebootNotificationListener != null) {
                        dailyRebootNotificationListener.onCardReaderWillPerformDailyReboot(rebootWarningLeadMillis);
                    }
                } else {
                    if (dailyRebootNotificationListener != null) {
                        dailyRebootNotificationListener.onCardReaderWillPerformDailyReboot(rebootFinalWarningMillis);
                    }
                    rebootNotificationSent = false;
                    this.dailyRebootNotificationTask.cancel(false);
                }
            }, initialDelay, rebootWarningLeadMillis - rebootFinalWarningMillis, TimeUnit.MILLISECONDS);
        } else {
            // A single final warning after the given delay.
            this.dailyRebootNotificationTask = dailyRebootNotificationExecutor.schedule(() -> {
                if (dailyRebootNotificationListener != null) {
                    dailyRebootNotificationListener.onCardReaderWillPerformDailyReboot(rebootFinalWarningMillis);
                }
            }, initialDelay, TimeUnit.MILLISECONDS);
        }
    }

    // IP specific
    /**
     * Notifies the connection listener that the device is reconnecting over IP
     */
    void notifyReconnectingIp() {
        if (connectionListener != null) {
            connectionListener.uponReconnectingDevice(ECLConnectionType.IP);
        }
    }

    void prepareForReconnect() {
        // Inet links disconnect so that the reboot's reconnect goes through scheduleReconnectTask.
        if (connectivitySettings instanceof InetConnectivitySettings) {
            disconnect(false);
        }

        notifyRebootAfterState();

        // The tracker advances only when an update is being tracked.
        if (deviceUpdateOperation != null) {
            deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.APPLYING_CONFIGURATION_UPDATE);
        }
    }

    private void notifyRebootAfterState() {
        // Tells the update listener which kind of reboot is in progress. A short update reports a
        // certificate reboot when a BMS update brought certificates.
        switch (configurationState) {
            case UPDATE_LONG:
            case UPDATE_FIRMWARE_NOT_ACTIVATED:
                notifyRebootAfterFirmwareUpdate();
                break;
            case UPDATE_SHORT:
                if (isCertificateUpdatePending()) {
                    notifyCertificateUpdateReboot();
                } else {
                    notifyFenterioUpdateReboot();
                }
                break;
            case UPDATE_SHORT_ADDITIONAL_REBOOT:
                notifyFenterioUpdateReboot();
                break;
            case UPDATE_KEY:
                notifyDeviceUpdateRebootAfterEmvKeysUpdate();
                break;
            case UPDATE_FIRMWARE_PATCH:
                notifyRebootAfterFirmwarePatch();
                break;
            default:
                commerceLogger.debug("config state does not require reboot, skipping notification sending");
        }
    }


    private void notifyBmsFileStarted(BmsFileType bmsFileType) {
        // Only CERT and BIN files have progress events.
        switch(bmsFileType) {
            case CERT:
                notifyUpdateProgress(ECLTransactionProgress.CERTIFICATE_UPDATE_STARTED);
                break;
            case BIN:
                notifyUpdateProgress(ECLTransactionProgress.CUSTOM_BIN_WHITELIST_UPDATE_STARTED);
                break;
            default: break;
        }
    }

    private boolean isCertificateUpdatePending() {
        // True only for a BMS update whose last file list held a CERT file.
        return (updateType == UpdateType.BMS_UPDATE && bmsFileTypes.contains(BmsFileType.CERT));
    }

    private void notifyRebootAfterFirmwareUpdate() {
        if (updateListener != null) {
            commerceLogger.info("notify listener device will be rebooted after firmware update");
            updateListener.onDeviceRebootAfterFirmwareUpdate();
        }
    }

    private void notifyRebootAfterFirmwarePatch() {
        if (updateListener != null) {
            commerceLogger.info("notify listener device will be rebooted after firmware patch");
            updateListener.onDeviceRebootAfterFirmwarePatch();
        }
    }


    void notifyFenterioUpdateReboot() {
        if (updateListener != null) {
            commerceLogger.info("notify listener device will be rebooted after fenterio update");
            updateListener.onDeviceRebootAfterFenterioUpdate();
        }
    }

    void notifyCertificateUpdateReboot() {
        if (updateListener != null) {
            commerceLogger.info("notify listener device will be rebooted after certificate update");
            updateListener.onDeviceRebootAfterCertificateUpdate();
        }
    }

    /**
     * Notifies the callback that a reboot would be done after an emv keys update
     */
    public void notifyDeviceUpdateRebootAfterEmvKeysUpdate() {
        if (updateListener != null) {
            commerceLogger.info("notify listener device will be rebooted after emv key update");
            updateListener.onDeviceRebootAfterEMVKeyUpdate();
        }
    }

    // other notification methods
    private void notifyCertificateInfoRequired(final String certificateDate) {
        if (updateListener != null) {
            commerceLogger.info("notify listener device requires certificate info to reconnect");
            // The date is stored in the cached BMS information before the listener asks for
            // certificate info. Without a listener nothing happens, not even the store.
            IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
            if (deviceInformation != null) {
                deviceInformation.getBmsInformation().setCertDate(certificateDate);
            }
            updateListener.onDeviceRequiresCertificateInfo(deviceInformation);
        }
    }

    /**
     * Complete a config update
     */
    void completeUpdateSuccess() {
        // A certificate deployed during this update is reported to BMS as SUCCESS once, then the
        // flag is cleared.
        completeDeviceUpdateOperation();
        if (certificateDeployed) {
            BmsFileInformation fileInformation = new BmsFileInformation("CERT", null, "");
            reportBmsActionResult(ECLBmsActionResultType.SUCCESS, fileInformation);
            certificateDeployed = false;
        }
        if (updateListener != null) {
            updateListener.onDeviceUpdateSuccess();
        }
    }

    /**
     * Fail a config update
     */
    void failUpdate() {
        failConfigurationUpdate(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
    }

    private void failConfigurationUpdate(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Drops the tracker and resets the state to UNKNOWN. A deployed certificate is reported to
        // BMS as CARD_READER_CERT_CONNECT_FAILED.
        deviceUpdateOperation = null;
        configurationState = ConfigurationState.UNKNOWN;
        if (certificateDeployed) {
            BmsFileInformation fileInformation = new BmsFileInformation("CERT", null, "");
            reportBmsActionResult(ECLBmsActionResultType.CARD_READER_CERT_CONNECT_FAILED, fileInformation);
            certificateDeployed = false;
        }
        if (updateListener != null) {
            updateListener.onDeviceUpdateFailure(ingenicoRbaWrapperError);
        }
    }

    private void notifyDeviceUpdateStarting(final UpdateType updateType) {
        if (updateListener != null) {
            updateListener.onDeviceUpdateStarting(updateType);
        }
    }

    public void notifyDeviceUpdateProgress(final int percentComplete, final ECLCardReaderUpdateOperation currentOperation) {
        if (updateListener != null) {
            updateListener.onDeviceUpdateProgress(percentComplete, currentOperation);
        }
    }


    private void notifyUpdateProgress(final ECLTransactionProgress progress) {
        if (updateListener != null) {
            updateListener.onDeviceUpdateProgress(progress);
        }
    }

    private void notifyDeviceUpdateStarted() {
        // deviceUpdateListener hears about BMS check-ins; the update listener hears about the
        // update itself.
        if (deviceUpdateListener != null) {
            deviceUpdateListener.onDeviceUpdateStarted();
        }
    }

    private void notifyDeviceUpdateCompleted() {
        if (deviceUpdateListener != null) {
            deviceUpdateListener.onDeviceUpdateCompleted();
        }
    }

    // helper functions
    private void completeDeviceUpdateOperation() {
        // Advances the tracker to COMPLETE and forgets it, so the next update builds a new one.
        if (deviceUpdateOperation != null) {
            deviceUpdateOperation.advance(ECLCardReaderUpdateOperation.COMPLETE);
            deviceUpdateOperation = null;
        }
    }

    public void clearSessionKeys() {
        configurationHelper.clearSessionKeys();
    }

    /**
     * Determines which EMV contactless config file update is needed, comparing the pinless debit
     * amount on the device with the one of the server configuration
     *
     * @return the type of EMV contactless config file update needed
     */
    public RbaEmvClessFileUpdateType getEmvClessFileUpdateType() {
        // Compares the reader's stored amount with the server's, as strings. For example, if the
        // reader has "" and the server enables a threshold whose amount is 5000, the strings
        // differ and the expected value is not empty, giving PINLESS_DEBIT. If the reader has
        // "5000" and the server has pinless debit off, the result is GENERIC. Equal strings give
        // NONE.
        IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getServerTerminalConfiguration();
        if (terminalConfiguration != null) {
            IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
            if (deviceInformation != null) {
                // A reader with no stored amount counts as "".
                String currentEmvContactlessPinlessDebitAmount = deviceInformation.getEmvClessPinlessDebitAmount();
                if (currentEmvContactlessPinlessDebitAmount == null) {
                    currentEmvContactlessPinlessDebitAmount = "";
                }

                ECLPinlessDebitPreference pinlessDebitPreference = terminalConfiguration.getPinlessDebitPreference();
                // The expected amount is "" unless pinless debit is enabled on the server.
                String expectedEmvContactlessPinlessDebitAmount = pinlessDebitPreference != null
                        && pinlessDebitPreference.isPinlessDebitEnabled()
                        ? String.valueOf(pinlessDebitPreference.getPinlessDebitThresholdAmount().getAmount())
                        : "";

                if (!currentEmvContactlessPinlessDebitAmount.equalsIgnoreCase(expectedEmvContactlessPinlessDebitAmount)) {
                    if (expectedEmvContactlessPinlessDebitAmount.equalsIgnoreCase("")) {
                        commerceLogger.debug("getEmvClessFileUpdateType: EmvCless Generic");
                        return RbaEmvClessFileUpdateType.GENERIC;
                    }
                    commerceLogger.debug("getEmvClessFileUpdateType: EmvCless PINLESS_DEBIT");
                    return RbaEmvClessFileUpdateType.PINLESS_DEBIT;
                }
            } else {
                commerceLogger.debug("deviceInformation was null so cannot update emv contactless config file");
            }
        } else {
            commerceLogger.debug("terminalConfiguration was null so cannot update emv contactless config file");
        }
        return RbaEmvClessFileUpdateType.NONE;
    }

    /**
     * Prepares the EMV contactless config file and deploys it, or caches it for RBA devices
     * until the device has rebooted
     */
    private void updateEmvClessFile(RbaEmvClessFileUpdateType rbaEmvClessFileUpdateType, boolean updateFullBundle) {
        // Loads the bundle's EMV contactless file, writes the pinless debit threshold into it when
        // needed, then deploys it or caches it. Every failure aborts through abortFirmwareUpdate.
        if (rbaEmvClessFileUpdateType == RbaEmvClessFileUpdateType.NONE) {
            return;
        }

        String filename = DisplayPromptResolver.instance.getEmvConfigFileName();
        try {
            InputStream inputStream = IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream(filename);
            if (inputStream == null) {
                commerceLogger.debug("Couldn't access emv contactless config file {}", filename);
                abortFirmwareUpdate();
                return;
            }

            ECLMoney pinlessDebitAmount = null;
            if (rbaEmvClessFileUpdateType == RbaEmvClessFileUpdateType.PINLESS_DEBIT) {
                IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getServerTerminalConfiguration();
                if (terminalConfiguration != null) {
                    ECLPinlessDebitPreference pinlessDebitPreference = terminalConfiguration.getPinlessDebitPreference();
                    if (pinlessDebitPreference != null) {
                        pinlessDebitAmount = pinlessDebitPreference.getPinlessDebitThresholdAmount();
                        if (pinlessDebitAmount != null) {
                            commerceLogger.debug("Updating emv contactless config with pinless debit amount {}",
                                    String.valueOf(pinlessDebitAmount.getAmount()));
                            // The selected device operation returns a new stream with the
                            // threshold applied; null aborts.
                            inputStream = DeviceOperationSelector.INSTANCE.getOperation()
                                    .createFileStreamForPinlessDebitCvmLimits(filename, inputStream, pinlessDebitAmount,
                                            updateFullBundle, operationListener, commerceLogger);
                            if (inputStream == null) {
                                commerceLogger.debug("Couldn't access emv contactless config file {}", filename);
                                abortFirmwareUpdate();
                                return;
                            }
                        }
                    }
                }
            }

            // No amount is recorded as a single space.
            String pinlessDebitAmountString = pinlessDebitAmount != null
                    ? String.valueOf(pinlessDebitAmount.getAmount())
                    : " ";

            IngenicoDeviceInformation deviceInformation = getDeviceInformationCached();
            // RBA readers in a partial update keep the stream and move to UPDATE_EMV_CLESS for
            // after the reboot; others deploy at once. This dereferences cached information.
            if (!updateFullBundle && deviceInformation.isRbaDevice()) {
                emvClessInputStream = inputStream;
                pinlessDebitAmountText = pinlessDebitAmountString;
                configurationState = ConfigurationState.UPDATE_EMV_CLESS;
                commerceLogger.debug("Rebooting for RBA device after reading file {} from card reader", filename);
            } else {
                deployEmvClessFile(inputStream, pinlessDebitAmountString);
            }
        } catch (Exception e) {
            commerceLogger.debug("Unexpected problem during emv contactless config file update: {}", e.toString());
            abortFirmwareUpdate();
        }
    }

    private void deployEmvClessFile(InputStream inputStream, String pinlessDebitAmountString) {
        // On success the amount is written to the reader's configuration and to the cached device
        // information; a write error aborts.
        String filename = DisplayPromptResolver.instance.getEmvConfigFileName();
        IngenicoDeployListener deployListener = new IngenicoDeployListener() {
            @Override
            public void onStatusUpdate(IngenicoFileWriteStatus status) {
                commerceLogger.debug("Updating emv contactless config file to {} progress: {}", filename, status);
                if (operationListener != null) {
                    operationListener.onFileWriteStatusUpdate(status, null);
                }
            }

            @Override
            public void finishedWithError(IngenicoErrorHolder error) {
                commerceLogger.debug("Unable to deploy emv contactless config file {} to device", filename);
                abortFirmwareUpdate();
            }

            @Override
            public void finishedSuccessfully() {
                commerceLogger.debug("Updated emv contactless config file to {}", filename);
                configurationHelper.setEmvClessPinlessDebitAmount(IngenicoRbaWrapper.this, pinlessDebitAmountString, true, true);
                updateCachedPinlessDebitAmount(pinlessDebitAmountString);
            }
        };

        commerceLogger.debug("Updating emv contactless config file to {}...", filename);
        configurationHelper.deployInputStream(filename, inputStream, DisplayPromptResolver.instance.getEmvClessConfigFileUnpack(), deployListener);
    }

    private void updateCachedPinlessDebitAmount(String pinlessDebitAmountString) {
        // The selected device operation updates the cached device information with the new amount.
        DeviceOperationSelector.INSTANCE.getOperation().updateCachedDeviceInfo(this, pinlessDebitAmountString, commerceLogger);
    }

    private static IngenicoConfigurationParameterType toConfigurationParameterType(ECLFenterioConfigurationType commerceConfigurationType) {
        // Null for a null type or one without a parameter, which readConfiguration then drops.
        if (commerceConfigurationType == null) return null;

        switch(commerceConfigurationType) {
            case EMV_KEY_DATE:
                return IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE;
            case FIRMWARE_VERSION:
                return IngenicoConfigurationParameterType.CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION;
            case BMS_INFORMATION:
                return IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION;
            case COUNTRY:
                return IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_COUNTRY;
            case DAILY_REBOOT_TIME:
                return IngenicoConfigurationParameterType.CUSTOM_GROUP_DAILY_REBOOT;
            case FENTERIO_CONFIGURATION_VERSION:
                return IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION;
            case EMV_BRAND_DISCOVER:
                return IngenicoConfigurationParameterType.EMV_BRAND_GROUP_DISCOVER;
            case EMV_BRAND_MASTERCARD:
                return IngenicoConfigurationParameterType.EMV_BRAND_GROUP_MASTERCARD;
            case EMV_BRAND_VISA:
                return IngenicoConfigurationParameterType.EMV_BRAND_GROUP_VISA;
            case EMV_BRAND_UPI:
                return IngenicoConfigurationParameterType.EMV_BRAND_GROUP_UPI;
            case LANGUAGE:
                return IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_LANGUAGE;
            default:
                return null;
        }
    }
}
