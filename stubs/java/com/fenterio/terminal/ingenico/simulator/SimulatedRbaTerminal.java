/*
 * Stand-in for the payment terminal (a device) and the vendor device SDK that reaches it. It is
 * not the terminal's software: it is a plain simulated terminal that answers the messages the
 * terminal driver sends through RbaOperationInterface. Install it with
 * RbaOperationRouter.INSTANCE.setImplementation(new SimulatedRbaTerminal(...)).
 *
 * The terminal keeps what the driver sets (configuration groups, variables, files, session keys)
 * and answers the way the driver reads: synchronous replies are readable as soon as the call
 * returns; the other replies arrive through the message notification, at once before the call
 * returns or later on the terminal's own thread; repeated parameters and EMV tags are read in
 * turn; connection events come from another
 * thread. What the cardholder does (the card presented, the PIN block, the signature, the keys
 * pressed, the text typed) comes from its input: a properties file and the set(key, value)
 * setter (simulated-terminal.properties beside this file is an example). The terminal's identity
 * and the configuration groups of a new terminal have factory values that the input may change.
 * Keys of the input:
 *   device, serialNumber, applicationVersion, appName, deviceName, name,
 *   batteryLevel, batteryChargingState                                      the terminal itself
 *   usb, ip.host, ip.port, bt.name, pos.port                                how it can be reached
 *   config.GROUP.INDEX, variable.ID, key.INDEX, key.ksn                     its memory
 *   card (swipe | chip | manual | contactless), card.track1, card.track2,
 *   card.track3, card.pan, card.name, card.expiry, card.serviceCode,
 *   card.paymentType, card.type, card.cvv, card.tags (hex TLV read by the
 *   chip), card.key (the card's cryptogram key), card.remove (true),
 *   card.removeDelay.ms, currency, country                                  the card presented
 *   pin (PIN block and KSN), signature, signature.blockSize, keys (comma
 *   separated, taken in turn), key (when none are left), numeric, alpha,
 *   delay.ms, reboot.ms                                                     the cardholder
 */
package com.fenterio.terminal.ingenico.simulator;

import com.fenterio.commerce.PlatformInformation;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.RbaOperationInterface;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Settings_Constants;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedRbaTerminal implements RbaOperationInterface {

    private static final String VERSION = "Simulator";
    /** Interface ids of Comm_Settings: TCP, serial, USB HID, Bluetooth, TLS. */
    private static final int TCP = 0, SERIAL = 1, USB_HID = 2, BLUETOOTH = 3, TLS = 5;
    /** Connection types of deviceFound: USB, Bluetooth, IP. */
    private static final int FOUND_USB = 0, FOUND_BT = 1, FOUND_IP = 2;

    private final Properties input = new Properties();

    // the terminal's memory
    private final Map<String, String> configuration = new HashMap<>();
    private final Map<String, String> variables = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> sessionKeys = new HashMap<>();
    private final Map<String, Integer> configurationItems = new HashMap<>();

    // what the driver set and what it reads back
    private final Map<MESSAGE_ID, List<ParamData>> requests = new EnumMap<>(MESSAGE_ID.class);
    private final Map<MESSAGE_ID, List<TagParamData>> requestTags = new EnumMap<>(MESSAGE_ID.class);
    private final Map<PARAMETER_ID, Deque<String>> responses = new EnumMap<>(PARAMETER_ID.class);
    private final Map<MESSAGE_ID, Deque<Object[]>> responseTags = new EnumMap<>(MESSAGE_ID.class);
    private final List<String> customMessages = new ArrayList<>();
    private final Deque<String> keysPressed = new ArrayDeque<>();

    // the SDK's callbacks and threads
    private RbaOperation.LogNotification logNotification;
    private RbaOperation.ConnectionNotification connectionNotification;
    private RbaOperation.MessageNotification messageNotification;
    private RbaOperation.TcpServerNotification serverNotification;
    private final ScheduledExecutorService connectionThread = thread("SimulatedTerminalConnection");
    private final ScheduledExecutorService messageThread = thread("SimulatedTerminal");

    // link state
    private boolean linked;
    private boolean connected;
    private boolean rebooting;
    private boolean serverStarted;
    private boolean clientConnected;
    private RBA_API.LOG_LEVEL logLevel;
    private List<RBASdkAttribute> serverAttributes = Collections.emptyList();

    // the interaction on the screen
    private MESSAGE_ID pendingCardRead;
    private String enabledDevices = "";
    private boolean cardInserted;
    private boolean emvActive;
    private long ksnCounter;

    public SimulatedRbaTerminal() {
        factoryMemory();
    }

    public SimulatedRbaTerminal(Path inputFile) throws IOException {
        this();
        load(inputFile);
    }

    private static ScheduledExecutorService thread(String name) {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The terminal as it leaves the factory: its identity and the groups the driver reads. */
    private void factoryMemory() {
        input.setProperty("device", "ipp320-11P2613A");
        input.setProperty("serialNumber", "80012345");
        input.setProperty("applicationVersion", "23.0.40");
        input.setProperty("appName", "Retail Base Application");
        input.setProperty("deviceName", "iPP320");
        configuration.put("6.7", "1");      // PIN encryption: DUKPT
        configuration.put("6.12", "12");    // PIN maximum length
        configuration.put("7.2", "1");      // language
        configuration.put("7.3", "1");      // supported languages count
        configuration.put("7.14", "2");     // volume
        configuration.put("7.44", "0");     // country: US
        configuration.put("7.46", "0400");  // daily reboot time
        configuration.put("8.1", "1");      // contactless mode
        configuration.put("9.5", "9");      // signature encoding: 3 byte ASCII
        configuration.put("19.1", "1");     // EMV POS support
        configuration.put("91.1", "0");     // no card data encryption
        variables.put("409", "1");
        variables.put("410", "1");
        variables.put("395", "0");
        variables.put("500", "0");
    }

    // ---------------------------------------------------------------- input

    /** Loads input from a properties file; config.*, variable.* and keys go into the memory. */
    public synchronized void load(Path inputFile) throws IOException {
        Properties loaded = new Properties();
        try (Reader reader = Files.newBufferedReader(inputFile, StandardCharsets.UTF_8)) {
            loaded.load(reader);
        }
        for (String key : loaded.stringPropertyNames()) {
            set(key, loaded.getProperty(key));
        }
    }

    /** Sets one input value, e.g. set("card", "swipe") or set("keys", "Y,B"). */
    public synchronized void set(String key, String value) {
        if (key.startsWith("config.")) {
            configuration.put(key.substring("config.".length()), value);
        } else if (key.startsWith("variable.")) {
            variables.put(key.substring("variable.".length()), value);
        } else if (key.equals("keys")) {
            keysPressed.clear();
            for (String pressed : value.split(",")) {
                if (!pressed.trim().isEmpty()) {
                    keysPressed.add(pressed.trim());
                }
            }
        } else if (value == null) {
            input.remove(key);
        } else {
            input.setProperty(key, value);
        }
        // A card presented while the terminal waits for one is read at once.
        if (key.equals("card") && pendingCardRead != null && !input("card", "").isEmpty()) {
            readCard(pendingCardRead);
        }
    }

    public synchronized String get(String key) {
        if (key.startsWith("sessionKey.")) {
            return sessionKeys.get(key.substring("sessionKey.".length()));
        }
        if (key.startsWith("configurationItem.")) {
            Integer value = configurationItems.get(key.substring("configurationItem.".length()));
            return value != null ? value.toString() : null;
        }
        if (key.startsWith("config.")) {
            return configuration.get(key.substring("config.".length()));
        }
        if (key.startsWith("variable.")) {
            return variables.get(key.substring("variable.".length()));
        }
        return input.getProperty(key);
    }

    /** The files written to the terminal, by name. */
    public synchronized Map<String, byte[]> getFiles() {
        return new LinkedHashMap<>(files);
    }

    /** The parameters the driver sent with the last message of this id. */
    public synchronized List<ParamData> getLastRequest(MESSAGE_ID messageId) {
        return requests.getOrDefault(messageId, Collections.emptyList());
    }

    /** The raw messages (forms, menus) the driver sent, in order. */
    public synchronized List<String> getCustomMessages() {
        return new ArrayList<>(customMessages);
    }

    private String input(String key, String defaultValue) {
        return input.getProperty(key, defaultValue);
    }

    private long delay() {
        return Long.parseLong(input("delay.ms", "20"));
    }

    private String requested(MESSAGE_ID messageId, PARAMETER_ID parameterId) {
        List<String> values = requestedAll(messageId, parameterId);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    private List<String> requestedAll(MESSAGE_ID messageId, PARAMETER_ID parameterId) {
        List<String> values = new ArrayList<>();
        for (ParamData parameter : requests.getOrDefault(messageId, Collections.emptyList())) {
            if (parameter.name.equals(parameterId.name()) && parameter.data != null) {
                values.add(parameter.data);
            }
        }
        return values;
    }

    private String nextKey(String fallbackKey) {
        String pressed = keysPressed.poll();
        return pressed != null ? pressed : input(fallbackKey, "");
    }

    // ---------------------------------------------------------------- SDK set-up

    @Override
    public String getVersion() {
        // Always gives the fixed text "Simulator", not a version string of the vendor SDK, so code
        // that parses or logs the SDK version sees only this name.
        return VERSION;
    }

    @Override
    public synchronized ERROR_ID initialize(RbaOperation.LogNotification log, RbaOperation.ConnectionNotification connection,
                                            RbaOperation.MessageNotification message, PlatformInformation platform) {
        logNotification = log;
        connectionNotification = connection;
        messageNotification = message;
        log("initialized for " + (platform != null ? platform.getPlatform() : null));
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public synchronized ERROR_ID shutdown() {
        linked = false;
        connected = false;
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public synchronized void setDefaultLogLevel(RBA_API.LOG_LEVEL level) {
        logLevel = level;
    }

    @Override
    public synchronized ERROR_ID setTimeouts(int connectTimeout, int sendTimeout, int receiveTimeout) {
        // Every reply is given at once or on the terminal's thread; nothing waits for a timeout.
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public ERROR_ID restoreTimeouts() {
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public ERROR_ID setProcessMessageSyncMode() {
        // Every reply the driver reads at once is ready when processMessageWithParameters returns.
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public synchronized void setConfigurationItem(String item, Integer value) {
        configurationItems.put(item, value);
    }

    private void log(String message) {
        RbaOperation.LogNotification log = logNotification;
        if (log != null && logLevel != RBA_API.LOG_LEVEL.LTL_NONE) {
            log.log("[SIMULATED TERMINAL] " + message);
        }
    }

    // ---------------------------------------------------------------- connection

    /** The name the terminal reports when it is found. */
    private String terminalName() {
        return input("name", input("serialNumber", serialNumber()));
    }

    private String serialNumber() {
        return input("serialNumber", "");
    }

    @Override
    public synchronized ERROR_ID connect(Comm_Settings settings) {
        int type;
        if (settings.Interface_id == Comm_Settings_Constants.USB_INTERFACE || settings.Interface_id == USB_HID || settings.Interface_id == SERIAL) {
            if (!Boolean.parseBoolean(input("usb", "true"))) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            type = FOUND_USB;
        } else if (settings.Interface_id == BLUETOOTH) {
            if (settings.BT_Name == null || !settings.BT_Name.equals(input("bt.name", null))) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            type = FOUND_BT;
        } else if (settings.Interface_id == TCP || settings.Interface_id == TLS) {
            return connectViaIp(settings.Interface_id == TLS, settings.IP_Address, parsePort(settings.Port_Num), null);
        } else {
            return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }
        return link(type);
    }

    @Override
    public ERROR_ID connectViaSerial(String port) {
        Comm_Settings settings = new Comm_Settings();
        settings.Interface_id = SERIAL;
        settings.Com_Port = port;
        return connect(settings);
    }

    @Override
    public synchronized ERROR_ID connectViaIp(boolean secure, String host, int port, List<RBASdkAttribute> attributes) {
        // Reached only at the address its input gives it.
        if (host == null || !host.equals(input("ip.host", null)) || port != parsePort(input("ip.port", "-1"))) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        return link(FOUND_IP);
    }

    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Opens the link: the terminal answers with deviceFound; it connects once the driver picks it
     * with setDeviceToUse.
     */
    private ERROR_ID link(int type) {
        if (rebooting) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        if (connected) {
            return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
        }
        linked = true;
        final String name = terminalName();
        connectionThread.schedule(() -> connectionNotification.deviceFound(name, type), delay(), TimeUnit.MILLISECONDS);
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public synchronized boolean setDeviceToUse(String name) {
        if (!linked || rebooting || !terminalName().equals(name)) {
            return false;
        }
        if (!connected) {
            connected = true;
            connectionThread.schedule(() -> connectionNotification.connected(), delay(), TimeUnit.MILLISECONDS);
        }
        return true;
    }

    @Override
    public synchronized ERROR_ID disconnect() {
        // The driver handles its own disconnect; the SDK reports only the terminal's.
        linked = false;
        connected = false;
        pendingCardRead = null;
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public synchronized RBA_API.ConnectionStatus getConnectionStatus() {
        return connected ? RBA_API.ConnectionStatus.CONNECTED : RBA_API.ConnectionStatus.DISCONNECTED;
    }

    /** The terminal drops the link, e.g. when it reboots. */
    private void dropLink() {
        linked = false;
        connected = false;
        clientConnected = false;
        pendingCardRead = null;
        emvActive = false;
        connectionThread.schedule(() -> connectionNotification.disconnected(), delay(), TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- TCP server on the host

    @Override
    public synchronized ERROR_ID startIpServer(String host, int port, List<RBASdkAttribute> attributes, RbaOperation.TcpServerNotification notification) {
        serverStarted = true;
        serverNotification = notification;
        serverAttributes = attributes != null ? attributes : Collections.emptyList();
        // The terminal dials in when it is set up to reach the host at this port.
        if (port == parsePort(input("pos.port", "-1"))) {
            connectionThread.schedule(this::dialIn, delay(), TimeUnit.MILLISECONDS);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public ERROR_ID startIpServerHostedMode(String host, int port, List<RBASdkAttribute> attributes, RbaOperation.TcpServerNotification notification) {
        return startIpServer(host, port, attributes, notification);
    }

    @Override
    public synchronized ERROR_ID startIpServerNonListening(List<RBASdkAttribute> attributes, RbaOperation.TcpServerNotification notification) {
        serverStarted = true;
        serverNotification = notification;
        serverAttributes = attributes != null ? attributes : Collections.emptyList();
        return ERROR_ID.RESULT_SUCCESS;
    }

    private void dialIn() {
        RbaOperation.TcpServerNotification notification;
        synchronized (this) {
            if (!serverStarted || rebooting) {
                return;
            }
            clientConnected = true;
            notification = serverNotification;
        }
        notification.deviceConnected(terminalName(), serialNumber(), isSecured(serverAttributes), input("ip.host", ""));
    }

    private static boolean isSecured(List<RBASdkAttribute> attributes) {
        for (RBASdkAttribute attribute : attributes) {
            if (attribute.contents != null && !attribute.contents.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void updateIpServerConnectionAttributes(List<RBASdkAttribute> attributes) {
        serverAttributes = attributes != null ? attributes : Collections.emptyList();
    }

    @Override
    public synchronized void stopIpServer() {
        serverStarted = false;
        clientConnected = false;
    }

    @Override
    public synchronized ERROR_ID connectViaIpServer() {
        if (!serverStarted || !clientConnected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        return link(FOUND_IP);
    }

    /** Hands the client socket to another process: the data is the terminal's serial number. */
    @Override
    public synchronized byte[] duplicateAndCloseClientSocket(String serialNumber, long processId) {
        if (!clientConnected || !serialNumber().equals(serialNumber)) {
            return null;
        }
        clientConnected = false;
        linked = false;
        connected = false;
        // Gives back the terminal's serial number as UTF-8 bytes instead of duplicated
        // operating-system socket information. These bytes are only good for injectClientSocket on
        // this same simulated terminal.
        return serialNumber.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized boolean closeClientSocket(String serialNumber) {
        if (!clientConnected || !serialNumber().equals(serialNumber)) {
            return false;
        }
        clientConnected = false;
        linked = false;
        connected = false;
        return true;
    }

    @Override
    public synchronized boolean injectClientSocket(byte[] socketData) {
        // Accepts only the bytes that duplicateAndCloseClientSocket returned, meaning this
        // terminal's serial number in UTF-8. Any other data, null included, returns false. No real
        // socket is taken over: the reconnection is reported through deviceConnected on the
        // connection thread.
        if (socketData == null || !serialNumber().equals(new String(socketData, StandardCharsets.UTF_8))) {
            return false;
        }
        clientConnected = true;
        connectionThread.schedule(() -> {
            RbaOperation.TcpServerNotification notification = serverNotification;
            if (notification != null) {
                notification.deviceConnected(terminalName(), serialNumber(), isSecured(serverAttributes), input("ip.host", ""));
            }
        }, delay(), TimeUnit.MILLISECONDS);
        return true;
    }

    // ---------------------------------------------------------------- parameters

    @Override
    public synchronized String getStringParam(PARAMETER_ID parameterId) {
        Deque<String> values = responses.get(parameterId);
        String value = values != null ? values.poll() : null;
        return value != null ? value : "";
    }

    @Override
    public synchronized int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream out) {
        Deque<Object[]> tags = responseTags.get(messageId);
        Object[] tag = tags != null ? tags.poll() : null;
        if (tag == null) {
            return 0;
        }
        byte[] value = (byte[]) tag[1];
        out.write(value, 0, value.length);
        return (Integer) tag[0];
    }

    @Override
    public synchronized int resetTagParam(MESSAGE_ID messageId, int tag) {
        // The tag argument is ignored. Every queued tag of the message is dropped, and the call
        // always returns 0.
        responseTags.remove(messageId);
        return 0;
    }

    /** Clears the replies of this message, so nothing from an earlier one is read. */
    private void clearReplies(MESSAGE_ID messageId) {
        String name = messageId.name();
        if (!name.startsWith("M")) {
            return;
        }
        String prefix = "P" + name.substring(1, name.startsWith("M33_") ? 6 : 3) + "_RES_";
        for (PARAMETER_ID parameterId : PARAMETER_ID.values()) {
            if (parameterId.name().startsWith(prefix)) {
                responses.remove(parameterId);
            }
        }
    }

    private void reply(PARAMETER_ID parameterId, String... values) {
        Deque<String> queue = new ArrayDeque<>();
        for (String value : values) {
            queue.add(value == null ? "" : value);
        }
        responses.put(parameterId, queue);
    }

    private void replyTag(MESSAGE_ID messageId, int tag, byte[] value) {
        responseTags.computeIfAbsent(messageId, id -> new ArrayDeque<>()).add(new Object[]{tag, value});
    }

    /**
     * Sends a message of the terminal to the driver, after its replies are set: after the delay on
     * the terminal's thread, or without one at once, before the terminal takes up the next message.
     */
    private void notifyLater(MESSAGE_ID messageId, long delayMillis, Runnable setReplies) {
        Runnable notify = () -> {
            try {
                synchronized (SimulatedRbaTerminal.this) {
                    if (!connected) {
                        return;
                    }
                    if (setReplies != null) {
                        setReplies.run();
                    }
                }
                messageNotification.message(messageId);
            } catch (RuntimeException e) {
                log("failed to send " + messageId + ": " + e);
            }
        };
        if (delayMillis == 0) {
            notify.run();
        } else {
            messageThread.schedule(notify, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void notifyLater(MESSAGE_ID messageId, Runnable setReplies) {
        notifyLater(messageId, delay(), setReplies);
    }

    // ---------------------------------------------------------------- messages

    @Override
    public synchronized ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> parameters, List<TagParamData> tags) {
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        keepRequest(messageId, parameters, tags);
        log("received " + messageId);
        switch (messageId) {
            // answered at once
            case M07_UNIT_DATA:
                unitData();
                return ERROR_ID.RESULT_SUCCESS;
            case M08_HEALTH_STAT:
                healthStatus();
                return ERROR_ID.RESULT_SUCCESS;
            case M11_STATUS:
                clearReplies(messageId);
                reply(PARAMETER_ID.P11_RES_STATUS_INDICATOR, pendingCardRead != null ? "01" : "99");
                return ERROR_ID.RESULT_SUCCESS;
            case M28_SET_VARIABLE:
                setVariable();
                return ERROR_ID.RESULT_SUCCESS;
            case M29_GET_VARIABLE:
                getVariable();
                return ERROR_ID.RESULT_SUCCESS;
            case M60_CONFIGURATION_WRITE:
                writeConfiguration();
                return ERROR_ID.RESULT_SUCCESS;
            case M61_CONFIGURATION_READ:
                readConfiguration();
                return ERROR_ID.RESULT_SUCCESS;
            case M33_01_EMV_STATUS:
                emvStatus();
                return ERROR_ID.RESULT_SUCCESS;
            case M03_SET_SESSION_KEY:
                setSessionKey();
                return ERROR_ID.RESULT_SUCCESS;
            case M80_MAC_CALCULATION:
                calculateMac();
                return ERROR_ID.RESULT_SUCCESS;

            // no reply
            case M14_SET_TXN_TYPE:
            case M30_ADVERTISING:
            case M51_BEEP:
            case M09_SET_ALLOWED_PAYMENT:
                return ERROR_ID.RESULT_SUCCESS;
            case M15_SOFT_RESET:
                // Stops what the screen shows; the reset itself is not answered.
                pendingCardRead = null;
                return ERROR_ID.RESULT_SUCCESS;
            case M97_REBOOT:
                reboot();
                return ERROR_ID.RESULT_SUCCESS;

            // answered later
            case M00_OFFLINE:
                endInteraction();
                notifyLater(messageId, 0, null);
                return ERROR_ID.RESULT_SUCCESS;
            case M10_HARD_RESET:
                endInteraction();
                notifyLater(messageId, () -> {
                    clearReplies(MESSAGE_ID.M10_HARD_RESET);
                    reply(PARAMETER_ID.P10_RES_DESTINATION, "0");
                });
                return ERROR_ID.RESULT_SUCCESS;
            case M04_SET_PAYMENT_TYPE:
            case M13_AMOUNT:
                notifyLater(messageId, null);
                // After the card is read, the kernel goes on once it has both payment type and amount.
                if (emvPrepared) {
                    emvInputs.add(messageId);
                    if (emvInputs.size() == 2) {
                        requestAuthorization();
                    }
                }
                return ERROR_ID.RESULT_SUCCESS;
            case M70_UPDATE_FORM_ELEMENT:
            case M34_STATE_SAVE_RESTORE:
                notifyLater(messageId, null);
                return ERROR_ID.RESULT_SUCCESS;
            case M23_CARD_READ:
                enabledDevices = requested(messageId, PARAMETER_ID.P23_REQ_ENABLE_DEVICES);
                enabledDevices = enabledDevices != null ? enabledDevices : "";
                pendingCardRead = messageId;
                if (!input("card", "").isEmpty()) {
                    readCard(messageId);
                }
                return ERROR_ID.RESULT_SUCCESS;
            case M19_BIN_LOOKUP:
                manualEntryValidated();
                return ERROR_ID.RESULT_SUCCESS;
            case M24_FORM_ENTRY:
                formEntry(messageId);
                return ERROR_ID.RESULT_SUCCESS;
            case M20_SIGNATURE:
                signature();
                return ERROR_ID.RESULT_SUCCESS;
            case M21_NUMERIC_INPUT:
                textInput(messageId, PARAMETER_ID.P21_RES_EXIT_TYPE, PARAMETER_ID.P21_RES_INPUT_DATA, "numeric");
                return ERROR_ID.RESULT_SUCCESS;
            case M27_ALPHA_INPUT:
                textInput(messageId, PARAMETER_ID.P27_RES_EXIT_TYPE, PARAMETER_ID.P27_RES_DATA_INPUT, "alpha");
                return ERROR_ID.RESULT_SUCCESS;
            case M31_PIN_ENTRY:
                pinEntry();
                return ERROR_ID.RESULT_SUCCESS;
            default:
                return emvMessage(messageId, tags);
        }
    }

    private void keepRequest(MESSAGE_ID messageId, List<ParamData> parameters, List<TagParamData> tags) {
        List<ParamData> kept = new ArrayList<>();
        if (parameters != null) {
            for (ParamData parameter : parameters) {
                // A parameter sent without data resets the earlier values of its name.
                if (parameter.data == null) {
                    kept.removeIf(earlier -> earlier.name.equals(parameter.name));
                } else {
                    kept.add(parameter);
                }
            }
        }
        requests.put(messageId, kept);
        List<TagParamData> keptTags = new ArrayList<>();
        if (tags != null) {
            for (TagParamData tag : tags) {
                if (tag.data == null) {
                    keptTags.clear();
                } else {
                    keptTags.add(tag);
                }
            }
        }
        requestTags.put(messageId, keptTags);
    }

    @Override
    public synchronized ERROR_ID sendCustomMessage(String message, boolean ackSent) {
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        customMessages.add(message);
        log("received raw " + message);
        // Raw forms ("24.<form>...") and menus are answered like the message of their number.
        if (message.startsWith("24.")) {
            // A form of text elements only is a message to read; any other waits for the cardholder.
            boolean textOnly = true;
            String[] elements = message.split("\u001c");
            for (int i = 1; i < elements.length; i++) {
                textOnly &= elements[i].startsWith("T") || elements[i].startsWith("t");
            }
            if (!textOnly) {
                formEntry(MESSAGE_ID.M24_FORM_ENTRY);
            }
        } else if (message.startsWith("21.")) {
            textInput(MESSAGE_ID.M21_NUMERIC_INPUT, PARAMETER_ID.P21_RES_EXIT_TYPE, PARAMETER_ID.P21_RES_INPUT_DATA, "numeric");
        } else if (message.startsWith("35.")) {
            final String key = nextKey("key");
            notifyLater(MESSAGE_ID.M35_MENU, () -> {
                clearReplies(MESSAGE_ID.M35_MENU);
                reply(PARAMETER_ID.P35_RES_STATUS, "0");
                reply(PARAMETER_ID.P35_RES_ID, key);
            });
        } else if (message.startsWith("70.")) {
            notifyLater(MESSAGE_ID.RAW_PINPAD_RESPONSE, () -> {
                reply(PARAMETER_ID.RAW_REQUEST_DATA, message);
                reply(PARAMETER_ID.RAW_PINPAD_RESPONSE_DATA, message);
            });
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    private void unitData() {
        clearReplies(MESSAGE_ID.M07_UNIT_DATA);
        reply(PARAMETER_ID.P07_RES_APPLICATION_VERSION, input("applicationVersion", ""));
        reply(PARAMETER_ID.P07_RES_DEVICE, input("device", ""));
        reply(PARAMETER_ID.P07_RES_UNIT_SERIAL_NUMBER, serialNumber());
        reply(PARAMETER_ID.P07_RES_RAM_SIZE, input("ramSize", ""));
        reply(PARAMETER_ID.P07_RES_FLASH_SIZE, input("flashSize", ""));
        reply(PARAMETER_ID.P07_RES_OS_VERSION, input("osVersion", ""));
        reply(PARAMETER_ID.P07_RES_EMV_DC_KERNEL_TYPE, input("emvKernel", ""));
        // A terminal without a battery reports N/A for its level and charging state.
        reply(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_LEVEL, input("batteryLevel", "N/A"));
        reply(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_CHRG_STAT, input("batteryChargingState", "N/A"));
    }

    private void healthStatus() {
        clearReplies(MESSAGE_ID.M08_HEALTH_STAT);
        reply(PARAMETER_ID.P08_RES_DEVICE_NAME, input("deviceName", ""));
        reply(PARAMETER_ID.P08_RES_APP_NAME, input("appName", ""));
        reply(PARAMETER_ID.P08_RES_APP_VERSION, input("applicationVersion", ""));
        reply(PARAMETER_ID.P08_RES_PEN_STATUS, input("penStatus", ""));
        reply(PARAMETER_ID.P08_RES_MANUFACTURING_SERIAL_NUMBER, serialNumber());
        reply(PARAMETER_ID.P08_RES_COUNT_MSR_SWIPES, Integer.toString(counter("swipes")));
        reply(PARAMETER_ID.P08_RES_COUNT_SIGNATURES, Integer.toString(counter("signatures")));
        reply(PARAMETER_ID.P08_RES_COUNT_REBOOT, Integer.toString(counter("reboots")));
    }

    private final Map<String, Integer> counters = new HashMap<>();

    private int counter(String name) {
        return counters.getOrDefault(name, 0);
    }

    private void count(String name) {
        counters.merge(name, 1, Integer::sum);
    }

    private void setVariable() {
        String id = requested(MESSAGE_ID.M28_SET_VARIABLE, PARAMETER_ID.P28_REQ_VARIABLE_ID);
        String data = requested(MESSAGE_ID.M28_SET_VARIABLE, PARAMETER_ID.P28_REQ_VARIABLE_DATA);
        clearReplies(MESSAGE_ID.M28_SET_VARIABLE);
        if (id == null) {
            reply(PARAMETER_ID.P28_RES_STATUS, "5");
            return;
        }
        variables.put(id, data != null ? data : "");
        reply(PARAMETER_ID.P28_RES_STATUS, "2");
    }

    private void getVariable() {
        String id = requested(MESSAGE_ID.M29_GET_VARIABLE, PARAMETER_ID.P29_REQ_VARIABLE_ID);
        clearReplies(MESSAGE_ID.M29_GET_VARIABLE);
        String data = id != null ? variables.get(id) : null;
        if (data == null) {
            reply(PARAMETER_ID.P29_RES_STATUS, id == null ? "5" : "6");
            return;
        }
        reply(PARAMETER_ID.P29_RES_STATUS, "2");
        reply(PARAMETER_ID.P29_RES_VARIABLE_ID, id);
        reply(PARAMETER_ID.P29_RES_VARIABLE_DATA, data);
    }

    private void writeConfiguration() {
        List<String> groups = requestedAll(MESSAGE_ID.M60_CONFIGURATION_WRITE, PARAMETER_ID.P60_REQ_GROUP_NUM);
        List<String> indexes = requestedAll(MESSAGE_ID.M60_CONFIGURATION_WRITE, PARAMETER_ID.P60_REQ_INDEX_NUM);
        List<String> data = requestedAll(MESSAGE_ID.M60_CONFIGURATION_WRITE, PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM);
        clearReplies(MESSAGE_ID.M60_CONFIGURATION_WRITE);
        if (groups.isEmpty() || groups.size() != indexes.size() || groups.size() != data.size()) {
            reply(PARAMETER_ID.P60_RES_STATUS, "3");
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            configuration.put(groups.get(i) + "." + indexes.get(i), data.get(i));
        }
        reply(PARAMETER_ID.P60_RES_STATUS, "2");
    }

    private void readConfiguration() {
        List<String> groups = requestedAll(MESSAGE_ID.M61_CONFIGURATION_READ, PARAMETER_ID.P61_REQ_GROUP_NUM);
        List<String> indexes = requestedAll(MESSAGE_ID.M61_CONFIGURATION_READ, PARAMETER_ID.P61_REQ_INDEX_NUM);
        clearReplies(MESSAGE_ID.M61_CONFIGURATION_READ);
        if (groups.isEmpty() || groups.size() != indexes.size()) {
            reply(PARAMETER_ID.P61_RES_STATUS, "3");
            return;
        }
        String[] names = new String[groups.size()];
        String[] values = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            names[i] = "CONFIG_" + groups.get(i) + "_" + indexes.get(i);
            values[i] = configuration.getOrDefault(groups.get(i) + "." + indexes.get(i), "");
        }
        reply(PARAMETER_ID.P61_RES_STATUS, "2");
        reply(PARAMETER_ID.P61_RES_GROUP_NUM, groups.toArray(new String[0]));
        reply(PARAMETER_ID.P61_RES_INDEX_NUM, indexes.toArray(new String[0]));
        reply(PARAMETER_ID.P61_RES_CONFIG_NAME, names);
        reply(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER, values);
    }

    private void setSessionKey() {
        String key = requested(MESSAGE_ID.M03_SET_SESSION_KEY, PARAMETER_ID.P03_REQ_SESSION_KEY);
        clearReplies(MESSAGE_ID.M03_SET_SESSION_KEY);
        boolean valid = key != null && key.matches("[0-9A-Fa-f]{16}|[0-9A-Fa-f]{32}");
        if (valid) {
            sessionKeys.put("pin", key);
        }
        reply(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS, valid ? "0" : "1");
    }

    /**
     * MAC (ANSI X9.19) over the data with the key of the requested index; a non-zero session key
     * is first decrypted under that key. DUKPT calculations also report the next KSN.
     */
    private void calculateMac() {
        String index = requested(MESSAGE_ID.M80_MAC_CALCULATION, PARAMETER_ID.P80_REQ_MASTER_KEY_IDX);
        String sessionKey = requested(MESSAGE_ID.M80_MAC_CALCULATION, PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY);
        String data = requested(MESSAGE_ID.M80_MAC_CALCULATION, PARAMETER_ID.P80_REQ_MAC_DATA);
        clearReplies(MESSAGE_ID.M80_MAC_CALCULATION);
        String key = input("key." + index, null);
        if (key == null || data == null) {
            reply(PARAMETER_ID.P80_RES_STATUS, "1");
            return;
        }
        try {
            byte[] macKey = hex(key);
            if (sessionKey != null && !sessionKey.matches("0*")) {
                macKey = tripleDes(Cipher.DECRYPT_MODE, macKey, hex(sessionKey));
            }
            byte[] mac = retailMac(macKey, data.getBytes(StandardCharsets.ISO_8859_1));
            reply(PARAMETER_ID.P80_RES_STATUS, "0");
            reply(PARAMETER_ID.P80_RES_MAC_VALUE, toHex(Arrays.copyOf(mac, 4)));
            reply(PARAMETER_ID.P80_RES_KSN, nextKsn());
        } catch (Exception e) {
            log("MAC calculation failed: " + e);
            reply(PARAMETER_ID.P80_RES_STATUS, "9");
        }
    }

    private String nextKsn() {
        String ksn = input("key.ksn", "");
        if (ksn.length() < 5) {
            return ksn;
        }
        ksnCounter++;
        String counter = String.format("%05X", ksnCounter & 0xFFFFF);
        return ksn.substring(0, ksn.length() - 5) + counter;
    }

    private static byte[] tripleDes(int mode, byte[] key, byte[] data) throws Exception {
        byte[] fullKey = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key.length == 8 ? concat(concat(key, key), key) : key;
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(fullKey, "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] retailMac(byte[] key, byte[] data) throws Exception {
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"), new IvParameterSpec(new byte[8]));
        byte[] chained = des.doFinal(padded);
        byte[] last = Arrays.copyOfRange(chained, chained.length - 8, chained.length);
        return tripleDes(Cipher.ENCRYPT_MODE, key, last);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    static byte[] hex(String text) {
        String clean = text.replaceAll("\\s", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private void reboot() {
        count("reboots");
        rebooting = true;
        dropLink();
        // The terminal is back after it restarts; the driver reconnects on its own schedule.
        connectionThread.schedule(() -> {
            synchronized (this) {
                rebooting = false;
            }
            if (serverStarted) {
                dialIn();
            }
        }, Long.parseLong(input("reboot.ms", "1000")), TimeUnit.MILLISECONDS);
    }

    /** An offline or reset message clears the screen: a waiting card read ends without an answer. */
    private void endInteraction() {
        pendingCardRead = null;
        if (emvActive || cardInserted) {
            endEmv();
        }
    }

    // ---------------------------------------------------------------- card read

    /**
     * Reads the card of the input if its kind is enabled by the request: swipe and manual entry
     * answer with the track data; a chip card starts the EMV flow.
     */
    private void readCard(MESSAGE_ID messageId) {
        String kind = input("card", "");
        String source;
        switch (kind) {
            case "swipe":
                source = enabledDevices.contains("M") ? "M" : null;
                break;
            case "manual":
                source = enabledDevices.contains("H") ? "H" : null;
                break;
            case "chip":
                source = enabledDevices.contains("S") ? "S" : null;
                break;
            case "contactless":
                source = enabledDevices.contains("C") ? "E" : null;
                break;
            default:
                source = null;
        }
        // A read that takes manual entry only: the cardholder keys the number of the card.
        if (source == null && !kind.isEmpty() && enabledDevices.equals("H")) {
            source = "H";
        }
        if (source == null) {
            log("card " + kind + " not accepted by this read (" + enabledDevices + ")");
            return;
        }
        pendingCardRead = null;
        final String cardSource = source;
        if ("H".equals(source)) {
            manualEntry();
            return;
        }
        if ("M".equals(source)) {
            count("swipes");
        }
        final Track track = new Track(input("card.track1", ""), input("card.track2", ""));
        if ("S".equals(source)) {
            cardInserted = true;
        }
        notifyLater(messageId, () -> {
            onDemandCardVariables(track);
            clearReplies(MESSAGE_ID.M23_CARD_READ);
            reply(PARAMETER_ID.P24_RES_KEYID, "");
            reply(PARAMETER_ID.P24_RES_BUTTONID, "");
            reply(PARAMETER_ID.P23_RES_EXIT_TYPE, "0");
            reply(PARAMETER_ID.P23_RES_CARD_SOURCE, cardSource);
            reply(PARAMETER_ID.P23_RES_CARD_TYPE, input("card.type", ""));
            if ("M".equals(cardSource)) {
                reply(PARAMETER_ID.P23_RES_TRACK1, track.track1);
                reply(PARAMETER_ID.P23_RES_TRACK2, track.track2);
                reply(PARAMETER_ID.P23_RES_TRACK3, input("card.track3", ""));
            }
        });
        if ("S".equals(source) || "E".equals(source)) {
            startEmv(source);
        }
        // A tapped card is read at once: the kernel sends its data and its authorization request,
        // and repeats the request once the host resumes it (M33_09).
        if ("E".equals(source)) {
            sendPreparation();
            requestAuthorization();
            emvSuspended = true;
            pendingEmvStep = this::sendAuthorizationRequest;
        }
    }

    /** The variables the driver reads on demand after a card read, taken from the tracks. */
    private void onDemandCardVariables(Track track) {
        variables.put("398", input("card.pan", track.pan()));
        variables.put("399", input("card.name", track.name()));
        variables.put("400", input("card.expiry", track.expiry()));
        variables.put("394", input("card.serviceCode", track.serviceCode()));
        variables.put("404", input("card.paymentType", track.formatCode()));
        variables.put("395", configuration.getOrDefault("91.1", "0"));
    }

    /** Track 1 "%B<pan>^<name>^<yymm><service code>..." and track 2 "<pan>=<yymm><service code>...". */
    private static final class Track {
        final String track1;
        final String track2;

        Track(String track1, String track2) {
            this.track1 = track1;
            this.track2 = track2;
        }

        private String track2Data() {
            String data = track2.replace(";", "").replace("?", "");
            return data.contains("=") ? data : "";
        }

        String pan() {
            if (!track2Data().isEmpty()) {
                return track2Data().substring(0, track2Data().indexOf('='));
            }
            String[] fields = track1.split("\\^");
            return fields.length > 1 ? fields[0].replaceAll("^%?B", "") : "";
        }

        String name() {
            String[] fields = track1.split("\\^");
            return fields.length > 2 ? fields[1].trim() : "";
        }

        private String afterSeparator() {
            if (!track2Data().isEmpty()) {
                return track2Data().substring(track2Data().indexOf('=') + 1);
            }
            String[] fields = track1.split("\\^");
            return fields.length > 2 ? fields[2] : "";
        }

        String expiry() {
            String data = afterSeparator();
            return data.length() >= 4 ? data.substring(0, 4) : "";
        }

        String serviceCode() {
            String data = afterSeparator();
            return data.length() >= 7 ? data.substring(4, 7) : "";
        }

        String formatCode() {
            return track1.startsWith("%") ? track1.substring(1, 2) : track1.isEmpty() ? "" : track1.substring(0, 1);
        }
    }

    /**
     * Manual entry: the cardholder keys the PAN, the terminal asks the host which further data it
     * needs (M19), then reports the entry as a card read.
     */
    private void manualEntry() {
        final String pan = input("card.pan", new Track(input("card.track1", ""), input("card.track2", "")).pan());
        notifyLater(MESSAGE_ID.M19_BIN_LOOKUP, () -> {
            clearReplies(MESSAGE_ID.M19_BIN_LOOKUP);
            reply(PARAMETER_ID.P19_REQ_ACCOUNT_DATA_ORIGIN, "H");
            reply(PARAMETER_ID.P19_REQ_COUNTER, "1");
            reply(PARAMETER_ID.P19_REQ_PAN_LENGTH, Integer.toString(pan.length()));
            reply(PARAMETER_ID.P19_REQ_LEADING_PAN_DIGS, pan.length() >= 6 ? pan.substring(0, 6) : pan);
            reply(PARAMETER_ID.P19_REQ_TRAILING_PAN_DIGS, pan.length() >= 4 ? pan.substring(pan.length() - 4) : pan);
        });
    }

    /** The host answered M19: the terminal takes expiry and CVV as asked, then reports the card. */
    private void manualEntryValidated() {
        final String pan = input("card.pan", new Track(input("card.track1", ""), input("card.track2", "")).pan());
        final String expiry = input("card.expiry", new Track(input("card.track1", ""), input("card.track2", "")).expiry());
        final String cvv = input("card.cvv", "");
        String asked = requested(MESSAGE_ID.M19_BIN_LOOKUP, PARAMETER_ID.P19_RES_M_VALIDATION_REQUIRED);
        final boolean withExpiry = !"y".equals(asked) && !"z".equals(asked);
        final boolean withCvv = !"x".equals(asked) && !"z".equals(asked);
        notifyLater(MESSAGE_ID.M23_CARD_READ, () -> {
            variables.put("398", pan);
            variables.put("399", "");
            variables.put("400", withExpiry ? expiry : "");
            variables.put("394", "");
            variables.put("404", "");
            variables.put("395", configuration.getOrDefault("91.1", "0"));
            clearReplies(MESSAGE_ID.M23_CARD_READ);
            reply(PARAMETER_ID.P24_RES_KEYID, "");
            reply(PARAMETER_ID.P24_RES_BUTTONID, "");
            reply(PARAMETER_ID.P23_RES_EXIT_TYPE, "0");
            reply(PARAMETER_ID.P23_RES_CARD_SOURCE, "H");
            reply(PARAMETER_ID.P23_RES_TRACK1, "");
            reply(PARAMETER_ID.P23_RES_TRACK2, pan + "=" + (withExpiry ? expiry : "") + (withCvv ? cvv : ""));
            reply(PARAMETER_ID.P23_RES_TRACK3, input("card.track3", ""));
        });
    }

    // ---------------------------------------------------------------- cardholder prompts

    /** A form: the cardholder presses the next key of the input. */
    private void formEntry(MESSAGE_ID messageId) {
        final String key = nextKey("key");
        if (key.isEmpty()) {
            log("form waits for a key");
            return;
        }
        notifyLater(messageId, () -> {
            clearReplies(MESSAGE_ID.M24_FORM_ENTRY);
            reply(PARAMETER_ID.P24_RES_EXIT_TYPE, "0");
            reply(PARAMETER_ID.P24_RES_KEYID, key);
            reply(PARAMETER_ID.P24_RES_BUTTONID, key);
            reply(PARAMETER_ID.P24_RES_BUTTON_STATE, "1");
        });
    }

    private void textInput(MESSAGE_ID messageId, PARAMETER_ID exitType, PARAMETER_ID data, String inputKey) {
        final String text = input(inputKey, null);
        if (text == null) {
            log(messageId + " waits for input");
            return;
        }
        notifyLater(messageId, () -> {
            clearReplies(messageId);
            reply(exitType, "0");
            reply(data, text);
        });
    }

    /** PIN entry for the account of the request; the PIN block and KSN come from the input. */
    private void pinEntry() {
        final String account = requested(MESSAGE_ID.M31_PIN_ENTRY, PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM);
        final String pinBlock = input("pin", null);
        if (pinBlock == null) {
            log("PIN entry waits for the cardholder");
            return;
        }
        notifyLater(MESSAGE_ID.M31_PIN_ENTRY, () -> {
            clearReplies(MESSAGE_ID.M31_PIN_ENTRY);
            boolean bypassed = pinBlock.isEmpty();
            reply(PARAMETER_ID.P31_RES_STATUS, account == null || account.trim().isEmpty() ? "7" : bypassed ? "4" : "0");
            reply(PARAMETER_ID.P31_RES_PIN_DATA, pinBlock);
        });
    }

    /**
     * Signature capture: the signature of the input is stored in the signature blocks (700-709,
     * count in 712) that the driver reads after the answer.
     */
    private void signature() {
        final String signature = input("signature", null);
        if (signature == null) {
            log("signature capture waits for the cardholder");
            return;
        }
        count("signatures");
        notifyLater(MESSAGE_ID.M20_SIGNATURE, () -> {
            int blockSize = Integer.parseInt(input("signature.blockSize", "1000"));
            int blocks = Math.min(10, (signature.length() + blockSize - 1) / blockSize);
            for (int i = 0; i < 10; i++) {
                variables.remove(Integer.toString(700 + i));
            }
            for (int i = 0; i < blocks; i++) {
                variables.put(Integer.toString(700 + i), signature.substring(i * blockSize, Math.min(signature.length(), (i + 1) * blockSize)));
            }
            variables.put("712", Integer.toString(blocks));
            clearReplies(MESSAGE_ID.M20_SIGNATURE);
            reply(PARAMETER_ID.P20_RES_STATUS, signature.isEmpty() ? "1" : "0");
            reply(PARAMETER_ID.P20_RES_KEY, "");
            reply(PARAMETER_ID.P20_RES_DATA, "");
        });
    }

    // ---------------------------------------------------------------- EMV

    private void emvStatus() {
        clearReplies(MESSAGE_ID.M33_01_EMV_STATUS);
        reply(PARAMETER_ID.P33_01_RES_CARD_INSERTED_STATUS, cardInserted ? "I" : "-");
        reply(PARAMETER_ID.P33_01_RES_TRANSACTION_STEP, emvActive ? emvStep : "");
        reply(PARAMETER_ID.P33_01_RES_FLOW_SUSPENDED_STATUS, emvActive && emvSuspended ? "1" : "-");
        reply(PARAMETER_ID.P33_01_RES_TRANSACTION_TYPE, emvActive ? emvTransactionType : "");
    }

    private String emvStep = "";
    private boolean emvSuspended;
    private String emvTransactionType = "00";
    private String suspendSteps = "";
    private boolean emvPrepared;
    private boolean emvAuthorizationRequested;
    private int applicationTransactionCounter;

    /** A chip card was read: the kernel starts once the host sends the initiation (M33_00). */
    private void startEmv(String source) {
        emvActive = true;
        emvStep = "A";
        emvSuspended = false;
        emvPrepared = false;
        emvAuthorizationRequested = false;
        emvInputs.clear();
        suspendSteps = "";
    }

    private ERROR_ID emvMessage(MESSAGE_ID messageId, List<TagParamData> tags) {
        switch (messageId) {
            case M33_00_EMV_TRANSACTION_INITIATION:
                String steps = requested(messageId, PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST);
                suspendSteps = steps != null ? steps : "";
                // A return (transaction type 03) runs as an EMV refund; everything else as a purchase.
                emvTransactionType = "03".equals(requested(MESSAGE_ID.M14_SET_TXN_TYPE, PARAMETER_ID.P14_REQ_TXN_TYPE)) ? "01" : "00";
                notifyLater(messageId, () -> {
                    clearReplies(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
                    reply(PARAMETER_ID.P33_00_RES_STATUS, "00");
                    reply(PARAMETER_ID.P33_00_RES_EMVH_PACKET_TYPE, "0");
                });
                if (emvActive) {
                    // application selection and read: the card's data go to the host (M33_02)
                    runEmvStep("H", this::sendPreparation);
                }
                return ERROR_ID.RESULT_SUCCESS;
            case M33_07_EMV_TERMINAL_CAPABILITIES:
                // The host's capabilities are kept with the request; nothing is answered.
                return ERROR_ID.RESULT_SUCCESS;
            case M33_09_EMV_SET_DATA:
                String command = requested(messageId, PARAMETER_ID.P33_09_REQ_COMMAND_TYPE);
                notifyLater(messageId, () -> {
                    clearReplies(MESSAGE_ID.M33_09_EMV_SET_DATA);
                    reply(PARAMETER_ID.P33_09_RES_STATUS, "00");
                    reply(PARAMETER_ID.P33_09_RES_EMVH_PACKET_TYPE, "0");
                });
                if ("C".equals(command) || "A".equals(command)) {
                    endEmv();
                } else if (emvSuspended && !"T".equals(command)) {
                    emvSuspended = false;
                    Runnable resumed = pendingEmvStep;
                    pendingEmvStep = null;
                    if (resumed != null) {
                        resumed.run();
                    }
                }
                return ERROR_ID.RESULT_SUCCESS;
            case M33_04_EMV_AUTHORIZATION_RESPONSE:
                authorizationResponse(tags);
                return ERROR_ID.RESULT_SUCCESS;
            case M33_12_EMV_EXTERNAL_AID_SELECT:
            case M35_MENU:
                return ERROR_ID.RESULT_SUCCESS;
            default:
                log("message " + messageId + " is not supported");
                return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }
    }

    private Runnable pendingEmvStep;
    private final java.util.Set<MESSAGE_ID> emvInputs = java.util.EnumSet.noneOf(MESSAGE_ID.class);

    /**
     * Reaches an EMV step: a step the host asked to suspend at is reported (M33_01) and waits for
     * the host to resume it (M33_09); any other step runs on at once.
     */
    private void runEmvStep(String step, Runnable next) {
        if (!emvActive) {
            return;
        }
        emvStep = step;
        if (suspendSteps.contains(step)) {
            emvSuspended = true;
            pendingEmvStep = next;
            notifyLater(MESSAGE_ID.M33_01_EMV_STATUS, 0, this::emvStatus);
        } else {
            next.run();
        }
    }

    private void sendPreparation() {
        emvPrepared = true;
        notifyLater(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE, () -> {
            clearReplies(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE);
            responseTags.remove(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE);
            reply(PARAMETER_ID.P33_02_RES_STATUS, "00");
            for (Map.Entry<Integer, byte[]> tag : cardTags().entrySet()) {
                replyTag(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE, tag.getKey(), tag.getValue());
            }
        });
    }

    /** The host set the payment type: the kernel asks for an online authorization (M33_03). */
    private void requestAuthorization() {
        if (!emvActive || !emvPrepared || emvAuthorizationRequested) {
            return;
        }
        emvAuthorizationRequested = true;
        sendAuthorizationRequest();
        // The kernel then waits online for the host's answer (M33_04).
        runEmvStep("R", () -> { });
    }

    private void sendAuthorizationRequest() {
        notifyLater(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST, () -> {
            responseTags.remove(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST);
            for (Map.Entry<Integer, byte[]> tag : transactionTags((byte) 0x80).entrySet()) {
                replyTag(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST, tag.getKey(), tag.getValue());
            }
        });
    }

    /**
     * The host's answer (tag 8A, authorization response code): the card approves ("00") with a
     * transaction certificate, anything else is declined; the kernel confirms with M33_05.
     */
    private void authorizationResponse(List<TagParamData> tags) {
        byte[] responseCode = null;
        for (TagParamData tag : tags != null ? tags : Collections.<TagParamData>emptyList()) {
            if (tag.tag == 0x8A && tag.data != null) {
                responseCode = tag.data;
            }
        }
        final byte[] code = responseCode != null ? responseCode : "Z3".getBytes(StandardCharsets.US_ASCII);
        final boolean approved = "00".equals(new String(code, StandardCharsets.US_ASCII));
        notifyLater(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION, 0, () -> {
            clearReplies(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
            responseTags.remove(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
            reply(PARAMETER_ID.P33_05_RES_STATUS, "00");
            Map<Integer, byte[]> confirmation = transactionTags(approved ? (byte) 0x40 : (byte) 0x00);
            confirmation.put(0x8A, code);
            confirmation.put(0x9B, hex("E800"));
            for (Map.Entry<Integer, byte[]> tag : confirmation.entrySet()) {
                replyTag(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION, tag.getKey(), tag.getValue());
            }
        });
        runEmvStep("U", this::endEmv);
    }

    /** The kernel is done: the cardholder takes the card out when asked, unless the input says not to. */
    private void endEmv() {
        emvActive = false;
        emvSuspended = false;
        pendingEmvStep = null;
        emvStep = "";
        if (cardInserted && Boolean.parseBoolean(input("card.remove", "true"))) {
            notifyLater(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT, Long.parseLong(input("card.removeDelay.ms", "200")), () -> {
                cardInserted = false;
                clearReplies(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT);
                reply(PARAMETER_ID.P09_RES_CARD_STATUS, "R");
                reply(PARAMETER_ID.P09_RES_CARD_TYPE, "");
            });
        }
    }

    /** The card's own data objects (BER-TLV of the input). */
    private Map<Integer, byte[]> cardTags() {
        Map<Integer, byte[]> tags = new LinkedHashMap<>();
        byte[] data = hex(input("card.tags", ""));
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int next;
                do {
                    next = data[i++] & 0xFF;
                    tag = (tag << 8) | next;
                } while ((next & 0x80) != 0);
            }
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int lengthBytes = length & 0x7F;
                length = 0;
                for (int b = 0; b < lengthBytes; b++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            tags.put(tag, Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
        return tags;
    }

    /**
     * The card's data with the terminal's transaction data and the card's cryptogram: an
     * authorization request cryptogram (0x80) or a transaction certificate (0x40) or an
     * application authentication cryptogram (0x00), a MAC over the transaction data under the
     * card key of the input.
     */
    private Map<Integer, byte[]> transactionTags(byte cryptogramType) {
        Map<Integer, byte[]> tags = cardTags();
        String amount = requested(MESSAGE_ID.M13_AMOUNT, PARAMETER_ID.P13_REQ_AMOUNT);
        String amountDigits = String.format("%012d", Long.parseLong(amount != null && amount.matches("\\d+") ? amount : "0"));
        tags.put(0x9F02, hex(amountDigits));
        tags.put(0x5F2A, hex(input("currency", "0840")));
        tags.put(0x9F1A, hex(input("country", "0840")));
        tags.put(0x9A, hex(new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date())));
        tags.put(0x9C, hex("01".equals(emvTransactionType) ? "20" : "00"));
        byte[] unpredictable = new byte[4];
        new java.security.SecureRandom().nextBytes(unpredictable);
        tags.put(0x9F37, unpredictable);
        tags.put(0x9F36, hex(String.format("%04X", ++applicationTransactionCounter)));
        tags.putIfAbsent(0x95, hex("0000000000"));
        tags.put(0x9F27, new byte[]{cryptogramType});
        String cardKey = input("card.key", null);
        if (cardKey != null) {
            try {
                byte[] transactionData = concat(concat(concat(tags.get(0x9F02), tags.get(0x5F2A)), concat(tags.get(0x9A), tags.get(0x9F37))),
                        concat(tags.get(0x9F36), tags.get(0x9F27)));
                tags.put(0x9F26, retailMac(hex(cardKey), transactionData));
            } catch (Exception e) {
                log("cryptogram failed: " + e);
            }
        }
        return tags;
    }

    // ---------------------------------------------------------------- files

    @Override
    public ERROR_ID downloadFile(String path, String destination, boolean unpack, boolean fast, boolean upp) {
        return downloadFile(path, destination, "8", unpack, fast, upp);
    }

    @Override
    public synchronized ERROR_ID downloadFile(String path, String destination, String encoding, boolean unpack, boolean fast, boolean upp) {
        clearReplies(MESSAGE_ID.M62_FILE_WRITE);
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        try {
            // The file is only read from the host path and kept in memory under the destination
            // name, with nothing sent over a link. The encoding, unpack, fast and upp arguments
            // are ignored, so an archive is stored as its packed bytes and is never unpacked.
            byte[] content = Files.readAllBytes(Paths.get(path));
            files.put(destination, content);
            reply(PARAMETER_ID.P62_RES_STATUS, "0");
            reply(PARAMETER_ID.P62_RES_FILE_LENGTH, Integer.toString(content.length));
            log("file " + destination + " written, " + content.length + " bytes");
            return ERROR_ID.RESULT_SUCCESS;
        } catch (IOException | RuntimeException e) {
            reply(PARAMETER_ID.P62_RES_STATUS, "2");
            return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
        }
    }

    @Override
    public synchronized ERROR_ID createNewFileOnDevice(String content, String destination, boolean unpack, boolean fast) {
        clearReplies(MESSAGE_ID.M62_FILE_WRITE);
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        if (content == null || destination == null) {
            reply(PARAMETER_ID.P62_RES_STATUS, "3");
            return ERROR_ID.RESULT_ERROR_PARAMETER;
        }
        // The content is stored as its UTF-8 bytes under the destination name, and unpack and fast
        // are ignored. P62_RES_FILE_LENGTH is not set here, unlike in downloadFile, so a read of
        // it after this call gives "".
        files.put(destination, content.getBytes(StandardCharsets.UTF_8));
        reply(PARAMETER_ID.P62_RES_STATUS, "0");
        return ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public synchronized ERROR_ID activateFile(String name) {
        if (!connected) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        // Activation only checks that a file of that name was written. Nothing is installed and
        // the terminal does not restart.
        return files.containsKey(name) ? ERROR_ID.RESULT_SUCCESS : ERROR_ID.RESULT_ERROR_FILE_OPERATION;
    }

    @Override
    public synchronized ERROR_ID retrieveFileFromCardReader(String name, ByteArrayOutputStream out) {
        byte[] content = files.get(name);
        if (content == null) {
            return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
        }
        out.write(content, 0, content.length);
        return ERROR_ID.RESULT_SUCCESS;
    }
}
