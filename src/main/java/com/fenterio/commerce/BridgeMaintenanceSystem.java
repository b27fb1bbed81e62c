package com.fenterio.commerce;

import com.fenterio.commerce.datatype.BmsCardReaderDates;
import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Client of the Bridge Maintenance System (BMS), the server that registers card readers
 * ("bridges") and hands out the certificate and BIN whitelist files they need. One instance serves
 * the SDK; the card reader drivers reach it through BmsInterface and the account through
 * validateCredentials.
 *
 * <p>Settings (Java system properties):
 * <ul>
 * <li>{@value #URL_SETTING}: the server's URL; every request is POSTed to it. Without it no
 * request is sent and every call fails with ECLBridgeMaintenanceSystemError.</li>
 * <li>{@value #USERNAME_SETTING} and {@value #PASSWORD_SETTING}: the BMS credentials, sent as HTTP
 * Basic authentication when both are set.</li>
 * <li>{@value #CERTIFICATE_DIRECTORY_SETTING}: where certificate files for this POS are saved
 * (default: bms-certificates in the temporary directory).</li>
 * </ul>
 *
 * <p>Protocol: each request is an XML document
 * {@code <BridgeRequest><OP>op</OP><Name>value</Name>...</BridgeRequest>}. Except for GetFile,
 * the server answers {@code <BridgeResponse><Status>s</Status>...</BridgeResponse>}, where status
 * 0 is success and 10, 20, 30, 40 and 50 stand for an error processing the request, an invalid
 * bridge id, an invalid name, a missing or invalid customer and a missing or invalid location;
 * any other status is a general BMS error. HTTP 401 means the credentials were refused.
 * <ul>
 * <li>Register (Country, PaymentApp, Model, SerialNumber, Platform, ConnectionType, CertDate,
 * BinDate) answers {@code <BridgeID>}, the bridge's UUID.</li>
 * <li>CheckIn (BridgeID, the Register fields and ForceInstall true/false) answers zero or more
 * {@code <Action>} elements, each with ActionID and FileName; an action for this POS also has
 * Parameter (an ECLConnectionParameter name) and, when it carries the value itself, Value.</li>
 * <li>GetFile (BridgeID, ActionID, FileName) answers the file's bytes as the body.</li>
 * <li>ActionResult (BridgeID, ActionID, Result, Status, TransferDate) reports what became of an
 * action (see BridgeMaintenanceSystemActionResultRequest).</li>
 * </ul>
 */
public class BridgeMaintenanceSystem implements BmsInterface, BridgeMaintenanceSystemRetrievalListener {
    private static final Logger logger = LoggerFactory.getLogger(BridgeMaintenanceSystem.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, BridgeMaintenanceSystem.class.getName());

    public static final String URL_SETTING = "com.fenterio.commerce.bms.url";
    public static final String USERNAME_SETTING = "com.fenterio.commerce.bms.username";
    public static final String PASSWORD_SETTING = "com.fenterio.commerce.bms.password";
    public static final String CERTIFICATE_DIRECTORY_SETTING = "com.fenterio.commerce.bms.certificateDirectory";

    private static final int TIMEOUT_SECONDS = 30;
    private static final String CONTENT_TYPE = "application/xml";

    private static final BridgeMaintenanceSystem INSTANCE = new BridgeMaintenanceSystem();

    private volatile BmsListener listener;
    private volatile boolean getUuidOnly;

    private ECLCountryCode country;
    private String paymentAppName;
    private String cardReaderModel;
    private String serialNumber;
    private String platform;
    private String connectionType;
    private BmsCardReaderDates dates;
    private boolean forceInstallation;
    private String bridgeId;

    private final Deque<BridgeMaintenanceSystemAction> actionsToFetch = new ArrayDeque<>();
    private final ArrayList<BmsFileInformation> cardReaderFiles = new ArrayList<>();
    private final Map<ECLConnectionParameter, String> pendingPosParameters = new EnumMap<>(ECLConnectionParameter.class);
    private final List<BridgeMaintenanceSystemAction> pendingPosActions = new ArrayList<>();
    private final Map<ECLConnectionParameter, String> posParameters = new EnumMap<>(ECLConnectionParameter.class);

    private BridgeMaintenanceSystem() {
    }

    public static BridgeMaintenanceSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the BMS credentials by registering with them. The listener hears accountDidValidate
     * or accountDidFailToValidate for the most recently created account, on that account's
     * callback queue.
     */
    public void validateCredentials(ECLAccountValidationListener validationListener) {
        if (validationListener == null) {
            return;
        }
        ECLAccountInterface account = AccountRegistry.getInstance().getCurrentAccount();
        ECLAccountValidationListener nextAction = validationListener;
        if (account instanceof Account && ((Account<?>) account).getCallbackQueue() != null) {
            nextAction = new AccountValidationListenerDispatcher(validationListener, ((Account<?>) account).getCallbackQueue());
        }
        if (!areCredentialsProvided()) {
            nextAction.accountDidFailToValidate(account, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
            return;
        }
        new UuidRetrieval(new RegisterRequest(createRequest("Register")), this, nextAction).sendRequest(createTransport());
    }

    @Override
    public void setListener(BmsListener bmsListener) {
        listener = bmsListener;
    }

    /**
     * Keeps the card reader's details for the next requests. The driver passes them in this order.
     */
    @Override
    public synchronized void init(ECLCountryCode countryCode,
                                  String paymentAppNameParam,
                                  String cardReaderModelParam,
                                  String serialNumberParam,
                                  String platformParam,
                                  String connectionTypeParam,
                                  BmsCardReaderDates cardReaderDates) {
        country = countryCode;
        paymentAppName = paymentAppNameParam;
        cardReaderModel = cardReaderModelParam;
        serialNumber = serialNumberParam;
        platform = platformParam;
        connectionType = connectionTypeParam;
        dates = cardReaderDates;
    }

    /**
     * Registers the card reader. The listener gets the UUID with the same flag; when the flag is
     * false (a check-in), the files are requested next with the new UUID.
     */
    @Override
    public void getUuid(boolean isGetUuidOnly) {
        getUuidOnly = isGetUuidOnly;
        new UuidRetrieval(new RegisterRequest(createRequest("Register")), this, null).sendRequest(createTransport());
    }

    /**
     * Checks in with the bridge's UUID, fetches the file of every pending action and hands the
     * card reader's files to the listener. A requested forced installation goes with this
     * check-in only.
     */
    @Override
    public void getFilesFromBms(String uuid) {
        CheckInRequest request;
        synchronized (this) {
            bridgeId = uuid;
            actionsToFetch.clear();
            cardReaderFiles.clear();
            request = new CheckInRequest(createRequest("CheckIn")
                    .with("BridgeID", uuid)
                    .with("ForceInstall", Boolean.toString(forceInstallation)));
            forceInstallation = false;
        }
        new ActionsRetrieval(request, this).sendRequest(createTransport());
    }

    /**
     * The card reader's certificates changed, so this POS switches to the certificate files and
     * values received for it: they become the valid ones, and the valid certificate and key files
     * they replace become the expired ones. Their actions are reported as installed.
     */
    @Override
    public void certificateKeystoreUpdateRequired() {
        List<BridgeMaintenanceSystemAction> activated;
        String uuid;
        synchronized (this) {
            if (pendingPosParameters.isEmpty()) {
                return;
            }
            keepAsExpired(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE, ECLConnectionParameter.EXPIRED_SSL_CLIENT_CERTIFICATE_FILE);
            keepAsExpired(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE, ECLConnectionParameter.EXPIRED_SSL_CLIENT_CERTIFICATE_KEY_FILE);
            posParameters.putAll(pendingPosParameters);
            pendingPosParameters.clear();
            activated = new ArrayList<>(pendingPosActions);
            pendingPosActions.clear();
            uuid = bridgeId;
        }
        commerceLogger.info("BMS: POS certificates updated");
        for (BridgeMaintenanceSystemAction action : activated) {
            sendActionResult(uuid, action.getActionId(), ECLBmsActionResultType.INSTALLED);
        }
    }

    private void keepAsExpired(ECLConnectionParameter valid, ECLConnectionParameter expired) {
        if (pendingPosParameters.containsKey(valid) && posParameters.containsKey(valid)) {
            posParameters.put(expired, posParameters.get(valid));
        }
    }

    @Override
    public synchronized Map<ECLConnectionParameter, String> getPosCertificateFileNamesAsConnectionParameterMap() {
        return new EnumMap<>(posParameters);
    }

    /**
     * Reports the result for the file's action. A file without an action id has nothing to
     * report. Without a UUID the one of the last check-in is used.
     */
    @Override
    public void reportBmsActionResult(String uuid, ECLBmsActionResultType resultType, BmsFileInformation bmsFileInfo) {
        if (bmsFileInfo == null || ECLStringUtil.isNullOrEmpty(bmsFileInfo.getActionId(), true)) {
            commerceLogger.debug("BMS: no action id, result {} not reported", resultType);
            return;
        }
        String bridge;
        synchronized (this) {
            bridge = !ECLStringUtil.isNullOrEmpty(uuid, true) ? uuid : bridgeId;
        }
        sendActionResult(bridge, bmsFileInfo.getActionId(), resultType);
    }

    /**
     * The name without any directory part, e.g. "certs/CERT_20240131.PGZ" gives
     * "CERT_20240131.PGZ". Null gives null.
     */
    @Override
    public String getBaseFilename(String filename) {
        if (filename == null) {
            return null;
        }
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return filename.substring(separator + 1);
    }

    @Override
    public synchronized void setShouldForceInstallation(boolean forceInstallationParam) {
        forceInstallation = forceInstallationParam;
    }

    @Override
    public boolean areCredentialsProvided() {
        return !ECLStringUtil.isNullOrEmpty(System.getProperty(USERNAME_SETTING), true)
                && !ECLStringUtil.isNullOrEmpty(System.getProperty(PASSWORD_SETTING), true);
    }

    // ________________________________________________________________________
    // Retrieval results
    // ________________________________________________________________________

    @Override
    public void bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(String uuid, ECLAccountValidationListener nextAction) {
        if (nextAction != null) {
            nextAction.accountDidValidate(AccountRegistry.getInstance().getCurrentAccount());
            return;
        }
        boolean onlyUuid = getUuidOnly;
        BmsListener bmsListener = listener;
        if (bmsListener != null) {
            bmsListener.getUuidDidSucceed(uuid, onlyUuid);
        }
        if (!onlyUuid) {
            getFilesFromBms(uuid);
        }
    }

    @Override
    public void bridgeMaintenanceSystemGetUuidRetrievalDidFail(ECCError error, ECLAccountValidationListener nextAction) {
        commerceLogger.warn("BMS: registration failed: {}", error);
        if (nextAction != null) {
            nextAction.accountDidFailToValidate(AccountRegistry.getInstance().getCurrentAccount(), error);
            return;
        }
        BmsListener bmsListener = listener;
        if (bmsListener != null) {
            bmsListener.getUuidDidFail(error, getUuidOnly);
        }
    }

    @Override
    public void bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(List<BridgeMaintenanceSystemAction> actions) {
        synchronized (this) {
            for (BridgeMaintenanceSystemAction action : actions) {
                if (action.getConnectionParameter() != null && action.getValue() != null) {
                    pendingPosParameters.put(action.getConnectionParameter(), action.getValue());
                    pendingPosActions.add(action);
                } else {
                    actionsToFetch.add(action);
                }
            }
        }
        fetchNextFile();
    }

    @Override
    public void bridgeMaintenanceSystemGetActionsRetrievalDidFail(ECCError error) {
        commerceLogger.warn("BMS: check-in failed: {}", error);
        BmsListener bmsListener = listener;
        if (bmsListener != null) {
            bmsListener.getFilesDidFail(error);
        }
    }

    /**
     * A file for this POS is saved and waits for certificateKeystoreUpdateRequired; a card reader
     * file is kept for the listener.
     */
    @Override
    public void bridgeMaintenanceSystemGetFileRetrievalDidSucceed(BridgeMaintenanceSystemAction action, InputStream file) {
        if (action.getConnectionParameter() != null) {
            try {
                String path = savePosFile(action, file);
                synchronized (this) {
                    pendingPosParameters.put(action.getConnectionParameter(), path);
                    pendingPosActions.add(action);
                }
            } catch (IOException e) {
                commerceLogger.error("BMS: cannot save {}: {}", action.getFileName(), e.getMessage());
                sendActionResult(currentBridgeId(), action.getActionId(), ECLBmsActionResultType.POS_DOWNLOAD_FAILED);
            }
        } else {
            synchronized (this) {
                cardReaderFiles.add(new BmsFileInformation(action.getFileName(), file, action.getActionId()));
            }
        }
        fetchNextFile();
    }

    /**
     * The failed download is reported and the other files are still fetched.
     */
    @Override
    public void bridgeMaintenanceSystemGetFileRetrievalDidFail(BridgeMaintenanceSystemAction action, ECCError error) {
        commerceLogger.warn("BMS: download of {} failed: {}", action.getFileName(), error);
        ECLBmsActionResultType result = action.getConnectionParameter() != null
                ? ECLBmsActionResultType.POS_DOWNLOAD_FAILED : ECLBmsActionResultType.CARD_READER_CERT_DOWNLOAD_FAILED;
        sendActionResult(currentBridgeId(), action.getActionId(), result);
        fetchNextFile();
    }

    @Override
    public void bridgeMaintenanceSystemActionResultRetrievalDidSucceed() {
        commerceLogger.debug("BMS: action result reported");
    }

    @Override
    public void bridgeMaintenanceSystemActionResultRetrievalDidFail(ECCError error) {
        commerceLogger.warn("BMS: action result not reported: {}", error);
    }

    // ________________________________________________________________________
    // Helpers
    // ________________________________________________________________________

    /**
     * Fetches the next pending file, or hands the card reader files to the listener when none is
     * left.
     */
    private void fetchNextFile() {
        BridgeMaintenanceSystemAction next;
        ArrayList<BmsFileInformation> files = null;
        String uuid;
        synchronized (this) {
            next = actionsToFetch.poll();
            if (next == null) {
                files = new ArrayList<>(cardReaderFiles);
                cardReaderFiles.clear();
            }
            uuid = bridgeId;
        }
        if (next != null) {
            FileRequest request = new FileRequest(new BmsRequest("GetFile")
                    .with("BridgeID", uuid)
                    .with("ActionID", next.getActionId())
                    .with("FileName", next.getFileName()));
            new FileRetrieval(request, this, next).sendRequest(createTransport());
        } else {
            BmsListener bmsListener = listener;
            if (bmsListener != null) {
                bmsListener.getFilesDidSucceed(files);
            }
        }
    }

    private synchronized String currentBridgeId() {
        return bridgeId;
    }

    private void sendActionResult(String uuid, String actionId, ECLBmsActionResultType resultType) {
        new BridgeMaintenanceSystemActionResultRetrieval(
                new BridgeMaintenanceSystemActionResultRequest(uuid, actionId, resultType), this).sendRequest(createTransport());
    }

    private String savePosFile(BridgeMaintenanceSystemAction action, InputStream file) throws IOException {
        String directorySetting = System.getProperty(CERTIFICATE_DIRECTORY_SETTING);
        Path directory = !ECLStringUtil.isNullOrEmpty(directorySetting, true)
                ? Paths.get(directorySetting)
                : Paths.get(System.getProperty("java.io.tmpdir"), "bms-certificates");
        Files.createDirectories(directory);
        Path target = directory.resolve(getBaseFilename(action.getFileName()));
        try (InputStream in = file) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return target.toAbsolutePath().toString();
    }

    /**
     * A request carrying the card reader's details given to init.
     */
    private synchronized BmsRequest createRequest(String op) {
        return new BmsRequest(op)
                .with("Country", country != null ? country.getIsoAlpha3Code() : null)
                .with("PaymentApp", paymentAppName)
                .with("Model", cardReaderModel)
                .with("SerialNumber", serialNumber)
                .with("Platform", platform)
                .with("ConnectionType", connectionType)
                .with("CertDate", dates != null ? dates.getCardReaderCertificateDate() : null)
                .with("BinDate", dates != null ? dates.getCardReaderBinWhitelistDate() : null);
    }

    /**
     * @return a transport to the server of the URL setting, or null when the setting is missing
     */
    private Transport createTransport() {
        String url = System.getProperty(URL_SETTING);
        if (ECLStringUtil.isNullOrEmpty(url, true)) {
            commerceLogger.error("BMS: no server URL; set the system property {}", URL_SETTING);
            return null;
        }
        nornelin.util.Base64 base64 = ECLCommerce.commerceFactories != null ? ECLCommerce.commerceFactories.getBase64() : null;
        return new Transport(new ServerInfo(url.trim()), base64, OkHttpClientFactory.RequestType.POST, OkHttpClientFactory.PayloadType.XML);
    }

    private static ECCSensitiveData sensitiveSetting(String name) {
        String value = System.getProperty(name);
        return ECLStringUtil.isNullOrEmpty(value, true) ? null : new ECCSensitiveData(value);
    }

    /**
     * The BMS server: one of the SDK's own servers, with credentials from the settings when both
     * are set. Requests without credentials are allowed, as for card readers on IP connections.
     */
    private static class ServerInfo implements ECCTransportServerInfo {
        private final String url;

        ServerInfo(String url) {
            this.url = url;
        }

        @Override
        public URL getUrl() throws MalformedURLException {
            return new URL(url);
        }

        @Override
        public boolean isExternal() {
            return false;
        }

        @Override
        public boolean isUsernamePasswordRequired() {
            return false;
        }

        @Override
        public ECCSensitiveDataInterface getUsername() {
            return sensitiveSetting(USERNAME_SETTING);
        }

        @Override
        public ECCSensitiveDataInterface getPassword() {
            return sensitiveSetting(PASSWORD_SETTING);
        }

        @Override
        public ECLProxyInfo getProxyInfo() {
            return null;
        }
    }

    // ________________________________________________________________________
    // Requests
    // ________________________________________________________________________

    /**
     * A BridgeRequest document; the answer's status is checked and the rest left to subclasses.
     */
    private static class BmsRequest extends TransportRequest {
        private final Map<String, String> fields = new LinkedHashMap<>();

        BmsRequest(String op) {
            super(TIMEOUT_SECONDS, CONTENT_TYPE);
            fields.put("OP", op);
        }

        BmsRequest(BmsRequest copy) {
            super(copy);
            fields.putAll(copy.fields);
        }

        BmsRequest with(String name, String value) {
            fields.put(name, value != null ? value : "");
            return this;
        }

        @Override
        public byte[] getContent() {
            StringBuilder sb = new StringBuilder("<BridgeRequest>");
            for (Map.Entry<String, String> field : fields.entrySet()) {
                sb.append('<').append(field.getKey()).append('>')
                        .append(escape(field.getValue()))
                        .append("</").append(field.getKey()).append('>');
            }
            sb.append("</BridgeRequest>");
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public void parseResponse(InputStream inputStream) throws IOException {
            Element root = parseXml(inputStream);
            String status = childText(root, "Status");
            if (!"0".equals(status)) {
                failed(new ECLCommerceError(errorForStatus(status)));
                return;
            }
            readResponse(root);
        }

        void readResponse(Element root) throws IOException {
        }

        private static ECLCommerceError.Codes errorForStatus(String status) {
            switch (status != null ? status : "") {
                case "10":
                    return ECLCommerceError.Codes.ECLBridgeMaintenanceSystemErrorProcessingRequest;
                case "20":
                    return ECLCommerceError.Codes.ECLBridgeMaintenanceSystemUuidInvalid;
                case "30":
                    return ECLCommerceError.Codes.ECLBridgeMaintenanceSystemNameInvalid;
                case "40":
                    return ECLCommerceError.Codes.ECLBridgeMaintenanceSystemCustomerMissingOrInvalid;
                case "50":
                    return ECLCommerceError.Codes.ECLBridgeMaintenanceSystemLocationMissingOrInvalid;
                default:
                    return ECLCommerceError.Codes.ECLBridgeMaintenanceSystemError;
            }
        }

        private static String escape(String value) {
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        private static Element parseXml(InputStream inputStream) throws IOException {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                return factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
            } catch (ParserConfigurationException | SAXException e) {
                throw new IOException("Invalid BMS response", e);
            }
        }

        static String childText(Element parent, String name) {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                    return child.getTextContent().trim();
                }
            }
            return null;
        }
    }

    /**
     * Register: the answer must hold the bridge's UUID.
     */
    private static class RegisterRequest extends BmsRequest {
        private String uuid;

        RegisterRequest(BmsRequest request) {
            super(request);
        }

        @Override
        void readResponse(Element root) {
            uuid = childText(root, "BridgeID");
            if (ECLStringUtil.isNullOrEmpty(uuid, true)) {
                failed(new ECLCommerceError(ECLCommerceError.Codes.ECLBridgeMaintenanceSystemUuidInvalid));
            }
        }
    }

    /**
     * CheckIn: the answer lists the pending actions. An action without an id, or naming an unknown
     * parameter, is skipped.
     */
    private static class CheckInRequest extends BmsRequest {
        private final List<BridgeMaintenanceSystemAction> actions = new ArrayList<>();

        CheckInRequest(BmsRequest request) {
            super(request);
        }

        @Override
        void readResponse(Element root) {
            NodeList actionElements = root.getElementsByTagName("Action");
            for (int i = 0; i < actionElements.getLength(); i++) {
                Element actionElement = (Element) actionElements.item(i);
                String actionId = childText(actionElement, "ActionID");
                String fileName = childText(actionElement, "FileName");
                String parameterName = childText(actionElement, "Parameter");
                String value = childText(actionElement, "Value");
                ECLConnectionParameter parameter = null;
                if (!ECLStringUtil.isNullOrEmpty(parameterName, true)) {
                    try {
                        parameter = ECLConnectionParameter.valueOf(parameterName);
                    } catch (IllegalArgumentException e) {
                        commerceLogger.warn("BMS: action {} names unknown parameter {}", actionId, parameterName);
                        continue;
                    }
                }
                boolean hasContent = !ECLStringUtil.isNullOrEmpty(fileName, true) || (parameter != null && value != null);
                if (ECLStringUtil.isNullOrEmpty(actionId, true) || !hasContent) {
                    commerceLogger.warn("BMS: incomplete action skipped");
                    continue;
                }
                actions.add(new BridgeMaintenanceSystemAction(actionId, fileName, parameter, parameter != null ? value : null));
            }
        }
    }

    /**
     * GetFile: the answer's body is the file.
     */
    private static class FileRequest extends BmsRequest {
        private byte[] content;

        FileRequest(BmsRequest request) {
            super(request);
        }

        @Override
        public void parseResponse(InputStream inputStream) throws IOException {
            content = inputStream.readAllBytes();
        }
    }

    // ________________________________________________________________________
    // Retrievals
    // ________________________________________________________________________

    /**
     * Sends one request and turns the transport's answer into onSuccess or onFailure.
     */
    private abstract static class BmsRetrieval extends TransportRetrieval<TransportRequest> {
        private final TransportRequest request;

        BmsRetrieval(TransportRequest request) {
            this.request = request;
        }

        @Override
        public void sendRequest(Transport transport) {
            if (transport == null) {
                onFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLBridgeMaintenanceSystemError));
                return;
            }
            boolean issued;
            try {
                issued = transport.issueRequest(request, this);
            } catch (Exception e) {
                commerceLogger.error("BMS: request not sent: {}", e.getMessage());
                issued = false;
            }
            // When the transport refused the request after telling this receiver, the error is
            // already on the request and reported.
            if (!issued && request.getError() == null) {
                onFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
            }
        }

        @Override
        public void requestDone(TransportRequest completedRequest) {
            if (completedRequest.getError() != null) {
                onFailure(completedRequest.getError());
            } else {
                onSuccess();
            }
        }

        @Override
        public void requestCancelled(TransportRequest cancelledRequest) {
            onFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }

        @Override
        public void requestNotIssued(TransportRequest notIssuedRequest, ECCError cause) {
            onFailure(cause);
        }

        abstract void onSuccess();

        abstract void onFailure(ECCError error);
    }

    private static class UuidRetrieval extends BmsRetrieval {
        private final RegisterRequest request;
        private final BridgeMaintenanceSystemRetrievalListener retrievalListener;
        private final ECLAccountValidationListener nextAction;

        UuidRetrieval(RegisterRequest request, BridgeMaintenanceSystemRetrievalListener retrievalListener, ECLAccountValidationListener nextAction) {
            super(request);
            this.request = request;
            this.retrievalListener = retrievalListener;
            this.nextAction = nextAction;
        }

        @Override
        void onSuccess() {
            retrievalListener.bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(request.uuid, nextAction);
        }

        @Override
        void onFailure(ECCError error) {
            retrievalListener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(error, nextAction);
        }
    }

    private static class ActionsRetrieval extends BmsRetrieval {
        private final CheckInRequest request;
        private final BridgeMaintenanceSystemRetrievalListener retrievalListener;

        ActionsRetrieval(CheckInRequest request, BridgeMaintenanceSystemRetrievalListener retrievalListener) {
            super(request);
            this.request = request;
            this.retrievalListener = retrievalListener;
        }

        @Override
        void onSuccess() {
            retrievalListener.bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(request.actions);
        }

        @Override
        void onFailure(ECCError error) {
            retrievalListener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(error);
        }
    }

    private static class FileRetrieval extends BmsRetrieval {
        private final FileRequest request;
        private final BridgeMaintenanceSystemRetrievalListener retrievalListener;
        private final BridgeMaintenanceSystemAction action;

        FileRetrieval(FileRequest request, BridgeMaintenanceSystemRetrievalListener retrievalListener, BridgeMaintenanceSystemAction action) {
            super(request);
            this.request = request;
            this.retrievalListener = retrievalListener;
            this.action = action;
        }

        @Override
        void onSuccess() {
            retrievalListener.bridgeMaintenanceSystemGetFileRetrievalDidSucceed(action, new ByteArrayInputStream(request.content));
        }

        @Override
        void onFailure(ECCError error) {
            retrievalListener.bridgeMaintenanceSystemGetFileRetrievalDidFail(action, error);
        }
    }
}
