/*
 * Runs one card transaction on an RBA card reader as a chain of state objects. Each start method
 * builds a BaseTransactionState with an anonymous listener, makes it current and starts it, and
 * the listener's onStateFinished calls gotoNextState, which switches on the current state to pick
 * the next step. Point-of-sale calls are queued as Commands on the ResponseProcessor registered by
 * setTransactionFlowListener, and each checks the current state before acting. Terminal messages
 * enter through RbaResponseHandler. Fields such as cardData, cardDataHandler, emvTlvData, the CVM
 * data and approved carry results between states until finalizeTransaction removes the processor.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.ECLStoreAndForwardAccountInterface;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLServiceFeeType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.AlphaNumericInputResponse;
import com.fenterio.terminal.ingenico.AmountResponse;
import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.CardholderValidationFailureAction;
import com.fenterio.terminal.ingenico.CardholderValidationList;
import com.fenterio.terminal.ingenico.CardholderValidationMethod;
import com.fenterio.terminal.ingenico.CardholderValidationOutcome;
import com.fenterio.terminal.ingenico.CardholderValidationResult;
import com.fenterio.terminal.ingenico.CardholderValidationRule;
import com.fenterio.terminal.ingenico.CardholderValidationSettings;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.DefaultResponseHandler;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.EmvAuthorizationConfirmationResponse;
import com.fenterio.terminal.ingenico.EmvAuthorizationRequestResponse;
import com.fenterio.terminal.ingenico.EmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.EmvExtApplicationSelectionRequestResponse;
import com.fenterio.terminal.ingenico.EmvInitiationResponse;
import com.fenterio.terminal.ingenico.EmvPreparationResponse;
import com.fenterio.terminal.ingenico.EmvStatusResponse;
import com.fenterio.terminal.ingenico.EmvTerminalCapabilitiesResponse;
import com.fenterio.terminal.ingenico.FormEntryResponse;
import com.fenterio.terminal.ingenico.HardResetResponse;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoDeviceRegistry;
import com.fenterio.terminal.ingenico.IngenicoEmvApplicationConfirmedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvApplicationSelectedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvContactlessTransactionStartedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvContactlessTransactionSuspendStep;
import com.fenterio.terminal.ingenico.IngenicoEmvFlowSuspendedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvLanguageSelectedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvOfflinePinEnteredStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.IngenicoEventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoManualCardEntryMode;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPanDigits;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoRequestMapper;
import com.fenterio.terminal.ingenico.IngenicoRestartCardReadReason;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.OfflineResponse;
import com.fenterio.terminal.ingenico.PinEntryResponse;
import com.fenterio.terminal.ingenico.ResponseProcessor;
import com.fenterio.terminal.ingenico.SignatureResponse;
import com.fenterio.terminal.ingenico.TlvDataMergerHolder;
import com.fenterio.terminal.ingenico.UpdateFormElementResponse;
import com.fenterio.terminal.ingenico.ManualCardEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetEmvTagDataOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardEligibilityLookupOutcomeListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardholderVerificationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowChangeLanguageListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCheckingCardEligibilityListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowConfigurationCheckerListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthConfirmationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvExtApplicationSelectionRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvExtApplicationSelectionResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvInitListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTerminalCapabilitiesListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionCompletedListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionFailedListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionPreparationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowGratuityEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPinEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPreparingEmvAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPromptingCardholderListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowRetrieveAvsFieldListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionAmountListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionPaymentTypeListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionTypeListener;
import com.fenterio.terminal.ingenico.util.EmvCapabilityCodec;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.MoneyLocaleFormatter;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTransactionFlow extends TransactionFlowPlaceholder {
    private static final Logger logger = LoggerFactory.getLogger(DefaultTransactionFlow.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DefaultTransactionFlow.class.getName());
    /**
     * Queue that every enqueued Command runs on. It is registered in setTransactionFlowListener
     * and set back to null in finalizeTransaction, under the pendingEnded lock. While it is null,
     * enqueueCommand logs an error and drops the command.
     */
    private ResponseProcessor processor = null;
    /**
     * What endTransactionWithError still has to run once the transaction has ended; guards the
     * processor's removal.
     */
    private final List<Runnable> pendingEnded = new ArrayList<>();

    /**
     * Event source for terminal responses. The flow registers its RbaResponseHandler with it as a
     * processor, and configuration and gratuity states also receive it.
     */
    private final IngenicoEventCallbackHandler rbaHandler;
    /**
     * Combines the TLV data from an EMV authorization request with the TLV data captured at
     * transaction preparation; see prepareEmvAuthRequest.
     */
    private final TlvDataMergerHolder tlvDataMerger = new TlvDataMergerHolder();
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    /**
     * Receives every status update and every piece of data the flow produces for the point-of-sale
     * side. sendStatusUpdate and applyLanguageChange tolerate null here, but most listener
     * callbacks call it directly.
     */
    private IngenicoDefaultTransactionFlowListener flowListener = null;
    /**
     * The state that incoming commands and terminal messages are checked against. It starts as
     * NotStartedState and is replaced only through setTransactionState, which lets the old state
     * run onExit first.
     */
    private BaseTransactionState currentState = new NotStartedState();
    /**
     * True when the last card read came from an EMV source. gotoNextState uses it to choose
     * between the EMV authorization path and the plain authorization path.
     */
    private boolean emvCardDetected = false;
    /**
     * Tip amount entered during gratuity entry. It stays null until then. When the gratuity flow
     * is on and no tip was entered, it is set to zero in the base amount's currency while an
     * authorization request is built.
     */
    private ECLMoney gratuityAmount = null;
    /**
     * Set by the card read or gratuity listeners when the cardholder asks for another language.
     * gotoNextState then detours through ChangeLanguageState, and startChangeLanguage clears it.
     */
    private boolean changeLanguageRequested = false;
    /**
     * Attributes saved so an interrupted card read can resume where it stopped.
     * takeCardReadResumeAttributes hands them out only once and nulls the field.
     */
    public Map<String, Object> cardReadResumeAttributes = null;

    /**
     * Properties of the running transaction. applyTransactionFlowProperties sets them when the
     * start command is accepted. Most steps read them and do not null-check them.
     */
    public IngenicoTransactionFlowProperties transactionFlowProperties;
    /**
     * Card reader interfaces currently enabled for this transaction. Fallback, EMV-only and
     * proximity-removal paths change this set, and resetCardReaderModes rebuilds it from the
     * properties.
     */
    private CardReaderModes cardReaderModes = null;
    /**
     * Source of the offline-authorization flag used by isAuthorizingOffline. A null value counts
     * as online.
     */
    private ECLStoreAndForwardAccountInterface storeAndForwardAccount;
    /**
     * TLV data from the EMV transaction preparation response. It is null until that response
     * arrives and again after resetEmvState. A null value with a quick chip or unattended
     * proximity source selects the paths that build the request from the confirmation instead.
     */
    private IngenicoTlvData emvTlvData = null;
    /**
     * Outcome of the latest authorization as the flow sees it. It is set by
     * applyAuthorizationResult or the non-EMV auth response, and cleared when a confirmation
     * forces a reversal.
     */
    private boolean approved = false;
    /**
     * Both flags are derived in applyAuthorizationResult. They choose which cardDataStrategy hook
     * runs when the EMV flow suspends at transaction completion or waits for card removal.
     */
    private boolean partiallyApproved = false;
    private boolean surchargeDeclined = false;
    /**
     * Card data from the last successful card read. Its card source decides the EMV branch in
     * routeAfterCardRead and is copied onto EMV requests and confirmations.
     */
    private IngenicoCardData cardData = null;
    private IngenicoPaymentType paymentType = null;
    private IngenicoAccountType accountType = null;
    private IngenicoPinData pinData = null;
    /**
     * Per-read wrapper that builds the authorization request. It is a SwipedCardData for non-EMV
     * reads, EmvCardData once an EMV request is built, and TlvCardData for contactless data before
     * the transaction result. resetEmvState clears it.
     */
    private CardDataWrapper cardDataHandler = null;
    private IngenicoAuthorizationResponse authorizationResponse = null;
    /**
     * Confirmation captured before or in place of the usual authorization step. Its tags fill gaps
     * in later EMV requests, and its presence changes how the auth response is displayed and
     * routed.
     */
    private IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation = null;
    private IngenicoRbaWrapper ingenicoRbaWrapper;
    /**
     * CVM list and CVM results for the transaction, parsed from EMV tags 8E and 9F34 or built by
     * hand for the signature rule. Cardholder verification and the card-removal decision read
     * them.
     */
    private CardholderValidationList cvmList = null;
    private CardholderValidationOutcome cvmResults = null;
    /**
     * Previous EMV status. It lets onEmvStatusResponse send language, application and offline-PIN
     * updates only when the matching field changes.
     */
    private IngenicoStatusResponse lastEmvStatus = null;
    /**
     * Card source of the latest card read response, set in RbaResponseHandler.handleCardRead. It
     * may differ from cardData's source because clearCardSource can null it independently.
     */
    private IngenicoCardSource cardSource;
    /**
     * Volatile because it is set through a public setter and read by the flow. Combined with a
     * swipe source, it makes an EMV confirmation failure restart the read in EMV mode.
     */
    private volatile boolean transactionPreparationResponseReceived;
    /**
     * Raised whenever the flow restarts the card reader for a new read, and exposed through
     * isCardReadRedoPending.
     */
    private boolean cardReadRedoPending;
    /**
     * Raised when a contactless read must be abandoned because proximity is no longer allowed. The
     * next authorization confirmation then restarts the read by card source instead of continuing,
     * and clears the flag.
     */
    private boolean cardReaderResetPending;
    /**
     * Number of upcoming form entry responses to swallow. ignoreNextFormResponse adds one, and
     * handleFormEntry consumes one for each response it drops.
     */
    private int ignoredFormResponseCount = 0;
    /**
     * Per-card-source behaviour created on each card read. Many branches consult it, and
     * resetEmvState and the ready-to-start restart set it to null.
     */
    private CardDataProcessingStrategy cardDataStrategy;
    /**
     * Handlers for surcharge, service fee and DCC prompts, rebuilt by buildCardEligibilityChecks.
     * When the list is not empty, the flow goes through the card eligibility steps before
     * authorization.
     */
    private List<AdditionalPromptHandler> additionalPromptHandlers;
    /**
     * Kind of extra charge the eligibility handlers can add. It is NONE unless a surcharge or
     * service fee handler was installed.
     */
    private ECLExtraChargeType extraChargeType;
    /**
     * Cleared when the EMV authorization request step starts. After that, a card-not-supported or
     * bad-data confirmation failure no longer falls back to swipe.
     */
    boolean emvAuthRequestAllowed = true;
    /**
     * Volatile flag, raised by sendStatusUpdate whenever CARD_REMOVE_PROMPTED is reported and
     * readable or resettable from outside.
     */
    private volatile boolean cardRemovedPromptNotificationSent = false;

    /**
     * Answer from doWhatWithCancel about what a cancel request can do in the current state.
     */
    public enum CancelAction {
        unableToCancel,
        cancelSignature,
        cancelTransaction
    }

    /**
     * Only stores the event source. The response processor is not registered until
     * setTransactionFlowListener is called.
     */
    public DefaultTransactionFlow(IngenicoEventCallbackHandler handler) {
        rbaHandler = handler;
    }

    boolean isCardReadRedoPending() {
        return cardReadRedoPending;
    }

    /**
     * Inverse of the volatile preparation flag: true until
     * setTransactionPreparationResponseReceived(true) is called.
     */
    boolean isTransactionPreparationResponsePending() {
        return !transactionPreparationResponseReceived;
    }

    /**
     * Reports UNKNOWN when setTransactionState has been given null.
     */
    public TransactionFlowState getCurrentTransactionFlowState() {
        return currentState != null ? currentState.getState() : TransactionFlowState.UNKNOWN;
    }

    /**
     * A refund uses the refund fallback and any other type uses the swipe fallback. Either is told
     * whether SWIPE was among the supported modes in the properties, not in the current
     * cardReaderModes.
     */
    void configureSwipeFallback() {
        if (getTransactionType().isRefund()) {
            cardReaderModes.inRefundFallback(transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.SWIPE));
        } else {
            cardReaderModes.inSwipeFallback(transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.SWIPE));
        }
    }

    /**
     * Tells the reader modes whether contact chip is among the supported modes, for the contact
     * fallback.
     */
    void configureEmvContactFallback() {
        cardReaderModes.inEmvContactFallback(transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.CHIP_CONTACT));
    }

    void clearCardSource() {
        cardSource = null;
    }

    public void setIngenicoRbaWrapper(IngenicoRbaWrapper theWrapper) {
        ingenicoRbaWrapper = theWrapper;
    }

    public void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward) {
        storeAndForwardAccount = storeAndForward;
    }

    /**
     * Also registers a new RbaResponseHandler and keeps the returned processor. Commands enqueued
     * before this call are logged and dropped.
     */
    public void setTransactionFlowListener(IngenicoDefaultTransactionFlowListener defaultTransactionFlowListener) {
        flowListener = defaultTransactionFlowListener;
        processor = rbaHandler.addProcessor(new RbaResponseHandler(), "DefaultTransactionFlow_TransactionFlow");
    }

    public void setTransactionPreparationResponseReceived(boolean transactionPreparationResponseReceived) {
        this.transactionPreparationResponseReceived = transactionPreparationResponseReceived;
    }

    /**
     * Validates and applies time zone and eligibility checks on the caller's thread, then queues
     * the state-dependent start.
     */
    public void startTransaction(final IngenicoTransactionFlowProperties theTransactionFlowProperties) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: startTransaction {}", theTransactionFlowProperties.getOrigin());

        // Unattended devices reject some transaction types. The failure state then starts right
        // away, and nothing is queued.
        IngenicoRbaWrapperError error = validateTransactionProperties(theTransactionFlowProperties);
        if(error != null) {
            onStateSetTransactionFailure(error, false);
            return;
        }
        ECLTimeZone timeZone = theTransactionFlowProperties.getTimeZone();
        if(timeZone != null) {
            ingenicoRbaWrapper.updateTimeZone(timeZone);
        }
        // Runs before the command is queued, so the surcharge, service fee and DCC handlers for
        // these properties are already built when the command runs.
        buildCardEligibilityChecks(theTransactionFlowProperties);
        Command command = () -> {
            // The current state's onTransactionCancel decides whether a start is accepted. If not,
            // the properties are not applied and the listener is told the start was ignored.
            if(currentState.onTransactionCancel()) {
                applyTransactionFlowProperties(theTransactionFlowProperties);
                sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_STARTED);
                // The device-specific operation takes over from here. The flow only moves on when
                // a state it starts calls gotoNextState.
                notifyTransactionStart();
            } else {
                flowListener.onIgnoredEmvTransactionStart();
            }
        };
        enqueueCommand(command);
    }

    /**
     * The reason and error are not used. The current state's isValidForFlow(this) performs any
     * restart, and a false result is only logged.
     */
    public void restartCardRead(IngenicoRestartCardReadReason reason, IngenicoRbaWrapperError error) {
        Command command = () -> {
            boolean didRestartCardRead = currentState.isValidForFlow(this);
            if(!didRestartCardRead) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: restartCardRead - not handled by state");
            }
        };
        enqueueCommand(command);
    }

    /**
     * Queues the error end with a no-op completion callback.
     */
    public void endTransactionWithError(IngenicoRbaWrapperError error){
        endTransactionWithError(error, () -> { });
    }

    /**
     * Ends the transaction as endTransactionWithError(error) does, then runs ended on the flow's
     * thread, once the flow has sent the terminal what ends the transaction. If the flow is
     * finalized before that, ended runs once it is, or at once.
     */
    public void endTransactionWithError(IngenicoRbaWrapperError error, Runnable ended){
        // Runs on the processor. Outside a cancellable state the request is only reported as
        // ignored.
        Command command = () -> {
                if (currentState.isCancellableState()) {
                    // An error the current state can retry ends nothing.
                    if (currentState.isRetryableError(error)) {
                        return;
                    }

                    // While an authorization response is awaited, a response with an UNKNOWN
                    // result is injected so the EMV authorization steps can complete instead of
                    // waiting.
                    if (currentState.isAuthorizationPending()) {
                        commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError - current state expects auth response - send an empty one");
                        routeEmvAuthResponse(new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.UNKNOWN));
                    } else if (cardDataStrategy != null && cardDataStrategy.handleWrapperError(error)) {
                        return;
                    } else {
                        // A cancel from the commerce side or a decline gets a dedicated state.
                        // With no card read yet (cardSource null) it is an error state, and after
                        // a read it is a recovery state. If the current state offers neither, the
                        // generic failure runs.
                        if (error == IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce || error == IngenicoRbaWrapperError.CardReadError.CardDeclined) {
                            commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError - error: {}, current card source: {}", error, cardSource);
                            BaseTransactionState transactionState;
                            if(cardSource == null) {
                                transactionState = currentState.createErrorState(error, false);
                            } else {
                                transactionState = currentState.createRecoveryState(error, false);
                            }
                            if(transactionState != null) {
                                commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError cancelling txn from POS at card read prompt");
                                setTransactionState(transactionState);
                                transactionState.start();
                            } else {
                                commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError cancelling txn from POS after card read");
                                // The true flag marks the failure as coming from outside the card
                                // reader.
                                onStateSetTransactionFailure(error, true);
                            }
                        } else {
                            onStateSetTransactionFailure(error, true);
                        }
                    }
                } else {
                    flowListener.onIgnoredEmvTransactionEnd();
                }
        };
        // The callback is recorded before the command is queued. finalizeTransaction takes the
        // list under the same lock, so a concurrent finalize either sees this callback in the list
        // or this code sees the processor already gone.
        boolean flowEnded;
        synchronized (pendingEnded) {
            pendingEnded.add(ended);
            flowEnded = processor == null;
        }
        // After the end command runs, the callback fires if nothing ran it earlier. If the command
        // itself led to finalizeTransaction, the callback already ran from the dropped list, and
        // runIfPending finds it removed.
        enqueueCommand(() -> {
            command.execute();
            runIfPending(ended);
        });
        // With no processor the command above was dropped, so the callback runs now on the
        // caller's thread.
        if (flowEnded) {
            runIfPending(ended);
        }
    }

    /**
     * Runs the callback only if this call removes it from pendingEnded. Each registration
     * therefore runs once, whichever of the command, finalizeTransaction or the immediate path
     * gets there first.
     */
    private void runIfPending(Runnable ended) {
        boolean pending;
        synchronized (pendingEnded) {
            // ArrayList.remove(Object) drops only the first equal entry, so a callback added twice
            // runs twice, once for each removal.
            pending = pendingEnded.remove(ended);
        }
        if (pending) {
            ended.run();
        }
    }

    /**
     * Eligibility outcomes are applied only while the current state's isCardInsertionRequired() is
     * true. Otherwise they are reported as ignored.
     */
    public void handleCardEligibilityLookupOutcome(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome){
        Command command = () -> {
            if(currentState.isCardInsertionRequired()) {
                startCardEligibilityOutcome(cardEligibilityLookupOutcome);
            } else {
                flowListener.onIgnoredCardEligibilityLookupOutcome();
            }
        };
        enqueueCommand(command);
    }

    /**
     * Application choices from the point of sale are applied only while the current state's
     * isAwaitingPin() is true. The single-application shortcut in
     * startEmvExtApplicationSelectionRequest goes through this same check.
     */
    public void sendEmvApplicationSelectionResponse(IngenicoEmvExtApplicationSelectionResponse emvExtApplicationSelectionResponse){
        Command command = () -> {
            if(currentState.isAwaitingPin()) {
                startEmvExtAppSelectionResponse(emvExtApplicationSelectionResponse);
            } else {
                flowListener.onIgnoredEmvExtApplicationSelectionResponse();
            }
        };
        enqueueCommand(command);
    }

    /**
     * The state's failCancelledOnDevice() result decides whether the state receives the selection
     * through handleExtResponse or the listener hears it was ignored.
     */
    public void sendPaymentTypeSelectionResponse(IngenicoExtPaymentTypeSelectionResponse response){
        Command command = () -> {
            boolean handledViaDelegation = currentState.failCancelledOnDevice();
            if(handledViaDelegation) {
                currentState.handleExtResponse(response);
            } else {
                flowListener.onIgnoredExtPaymentTypeSelectionResponse();
            }
        };
        enqueueCommand(command);
    }

    /**
     * Same pattern as the payment type response, gated by the state's onCardRemovedHook() result.
     */
    public void sendAccountTypeSelectionResponse(IngenicoExtAccountTypeSelectionResponse response){
        Command command = () -> {
            boolean handledViaDelegation = currentState.onCardRemovedHook();
            if(handledViaDelegation) {
                currentState.handleExtResponse(response);
            } else {
                flowListener.onIgnoredExtAccountTypeSelectionResponse();
            }
        };
        enqueueCommand(command);
    }

    /**
     * The state's onTransactionEnd() result gates the response. Accepted responses go to the quick
     * chip or the full EMV auth response path.
     */
    public void sendEmvAuthResponse(final IngenicoEmvAuthorizationResponse theEmvAuthorizationResponse) {
        Command command = () -> {
            if (currentState.onTransactionEnd()) {
                routeEmvAuthResponse(theEmvAuthorizationResponse);
            } else {
                flowListener.onIgnoredAuthResponse();
            }
        };
        enqueueCommand(command);
    }

    /**
     * Non-EMV authorization responses are not gated here. AuthResponseTransactionState replaces
     * whatever state is current.
     */
    public void sendAuthResponse(IngenicoAuthorizationResponse theAuthorizationResponse) {
        Command command = () -> startAuthResponse(theAuthorizationResponse);
        enqueueCommand(command);
    }

    /**
     * Asks the terminal whether the card is still inserted (a synchronous status query) and, if
     * so, reports the remove-card prompt. The response itself is not read.
     */
    public void handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse response) {
        if (isCardInserted()) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
        }
    }

    /**
     * A null status answer counts as not inserted.
     */
    public boolean isCardInserted() {
        IngenicoOperation operation = new IngenicoOperation(ingenicoRbaWrapper);
        IngenicoStatusResponse statusResponse = operation.retrieveEmvStatus();
        return statusResponse != null &&  statusResponse.getEmvCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED;
    }

    /**
     * The properties receive their own resolved mode set, and cardReaderModes receives a second
     * object built the same way. Later removals from cardReaderModes therefore act on a different
     * object than the properties hold.
     */
    private void applyTransactionFlowProperties(IngenicoTransactionFlowProperties theTransactionFlowProperties) {
        transactionFlowProperties = theTransactionFlowProperties;
        if(transactionFlowProperties != null) {
            transactionFlowProperties.setSupportedCardReaderModes(createCardReaderModes(theTransactionFlowProperties));
            cardReaderModes = createCardReaderModes(theTransactionFlowProperties);
        }
    }

    /**
     * No modes or an empty set falls back to the device defaults. Otherwise a CardReaderModes is
     * built from the given modes.
     */
    private CardReaderModes createCardReaderModes(IngenicoTransactionFlowProperties theTransactionFlowProperties) {
        CardReaderModes ret;
        CardReaderModes cardModes = theTransactionFlowProperties.getSupportedCardReaderModes();
        if(cardModes == null || cardModes.isEmpty()){
            ret = new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes());
        } else {
            ret = new CardReaderModes(cardModes);
        }
        return ret;
    }

    /**
     * Ignored before the transaction properties have been applied.
     */
    public void removeCardReaderMode(IngenicoCardReaderMode mode){
        if(cardReaderModes != null){
            cardReaderModes.removeMode(mode);
        }
    }
    /**
     * Reads the field once, so a finalize on another thread between the check and the call cannot
     * turn it into a null dereference.
     */
    private void enqueueCommand(Command command) {
        ResponseProcessor currentProcessor = processor;
        if(currentProcessor != null) {
            currentProcessor.addCommand(command);
        } else {
            commerceLogger.error("no processor for command");
        }
    }

    /**
     * True only for a magstripe read after the preparation response has been flagged. That
     * combination makes a confirmation failure restart the reader in EMV mode.
     */
    private boolean isSwipeCardPendingPreparation() {
        return ((cardSource == IngenicoCardSource.SWIPE || cardSource == IngenicoCardSource.SWIPE2) && transactionPreparationResponseReceived);
    }

    private void notifyTransactionStart() {
        DeviceOperationSelector.INSTANCE.getOperation().uponStartTransaction(
            ingenicoRbaWrapper,
            this
        );
    }

    /**
     * Central transition table. Every listener's onStateFinished lands here, and the case for the
     * current state starts the next step, usually through a start method that replaces
     * currentState. A state with no case leaves the flow where it is.
     */
    public void gotoNextState() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: gotoNextState :: currentState == {}", currentState.getState());
        switch (currentState.getState()) {
            // A language change returns to the step that asked for it: the card read resumes with
            // its saved attributes, and gratuity entry starts over.
            case CHANGE_LANGUAGE: {
                ChangeLanguageState state = (ChangeLanguageState) currentState;
                switch (state.getInitiatingState()) {
                    case CARD_READ:
                        operateUponCardReadAfterLanguageChange(state.getResumeAttributes());
                        break;
                    case GRATUITY_INPUT:
                        startGratuityEntry();
                        break;
                    default:
                        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: goToNextState - Failure: trying to go to "
                                + state.getInitiatingState() + " from " + currentState.getState());
                        break;
                }
                break;
            }

            // The amount shown before the card read leads straight into the card read, using any
            // resume attributes saved earlier.
            case SET_AMOUNT_DISPLAY_PRIOR_TO_CARD_READ:
                onStateCardRead(takeCardReadResumeAttributes());
                break;

            // After a card read the route depends on the card source, the language request and AVS
            // needs; see routeAfterCardRead.
            case CARD_READ:
                routeAfterCardRead();
                break;

            case PAYMENT_TYPE_SELECTION:
                routeAfterPaymentTypeSelection();
                break;

            // Account type is chosen only for debit, so PIN entry always follows it.
            case ACCOUNT_TYPE_SELECTION:
                startPinEntry();
                break;

            // After PIN entry the flow may still need eligibility checks before authorization.
            case PIN_ENTRY:
                routeAfterCardEligibility();
                break;

            // The eligibility and prompting steps end in the EMV authorization path if the card
            // was read as EMV, and in the plain authorization request otherwise.
            case CHECKING_CARD_ELIGIBILITY:
            case CARD_ELIGIBILITY_LOOKUP_OUTCOME:
            case PROMPTING_CARDHOLDER:
                if(emvCardDetected) {
                    startPreparingEmvAuthRequest();
                } else {
                    startAuthRequest();
                }
                break;

            // Set type, set amount and card read run in that order. The card read is left to the
            // device-specific operation and consumes any saved resume attributes.
            case SET_TXN_TYPE:
                onStateSetTransactionAmount();
                break;

            case SET_TXN_AMOUNT:
                operateUponCardRead(takeCardReadResumeAttributes());
                break;

            // Non-EMV responses go to signature or completion according to the response prompt.
            case TXN_AUTH_RESPONSE:
                handleAuthResponse();
                break;

            // After EMV preparation only non-proximity EMV reads set the payment type. Proximity
            // reads wait for terminal messages.
            case EMV_TXN_PREP_RESPONSE:
                if( emvCardDetected && !IngenicoCardSource.isChipProximity(cardData.getCardSource())) {
                    startSetTransactionPaymentType();
                }
                break;

            case EMV_TXN_PREPARING_AUTH_REQUEST:
                startEmvAuthRequest();
                break;

            // A quick chip read without preparation TLV waits in the quick chip state. Any other
            // read waits for the host response.
            case EMV_TXN_AUTH_REQUEST:

                if(isQuickChipWithoutTlv()) {
                    startEmvAuthorization();
                } else {
                    startEmvWaitingResponse();
                }
                break;

            // Both waiting states continue with the authorization confirmation.
            case EMV_TXN_AUTH_WAITING_RESPONSE:
            case EMV_TXN_AUTH_WAITING_RESPONSE_QUICKCHIP:
                startEmvAuthConfirmation();
                break;

            case EMV_TXN_AUTH_RESPONSE:
                handleEmvAuthResponseStep();
                break;

            case EMV_TXN_WAITING_CONFIRMATION:
                startEmvAuthConfirmation();
                break;

            // The remove-card prompt applies only to a contact chip. When approved and the CVM
            // result needs a signature, the card is removed first. Otherwise verification runs
            // with a card removal check. A decline goes straight to completion with the check.
            case EMV_TXN_AUTH_CONFIRMATION:
                if (cardSource == IngenicoCardSource.CHIP_CONTACT){
                    sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
                }
                if (approved) {
                    if (isCardRemovalRequiredByCvm()) {
                        onStateWaitForCardRemoval(false);
                    } else {
                        startCardholderVerification(true);
                    }
                } else {
                    proceedToEmvTransactionComplete(true);
                }
                break;

            // Reached after removal forced by the CVM. Verification then skips its own removal
            // check.
            case EMV_TXN_REMOVE_CARD:
                if (approved) {
                    startCardholderVerification(false);
                } else {
                    proceedToEmvTransactionComplete(false);
                }
                break;

            // After removal the Axium device restarts the reader in the normal, non EMV-only mode
            // and sets the type again. Other devices only set the amount again.
            case WAIT_FOR_CARD_REMOVED:
            case EMV_TXN_REMOVE_CARD_INITIALLY:
                if(IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
                    putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(false);
                } else {
                    onStateSetTransactionAmount();
                }
                break;

            // Completion checks card removal only if the verification state was created with that
            // request.
            case CARDHOLDER_VERIFICATION:
                proceedToEmvTransactionComplete(((CardholderVerificationState) currentState).isCheckCardRemoval());
                break;

            // Every terminal state, success or failure, ends in finalizeTransaction.
            case EMV_TXN_COMPLETE:
            case EMV_TXN_FAILED:
            case TXN_FAIL_WITH_DISPLAY:
            case CANCEL_TXN_ON_CARD_READ_SCREEN_WITH_DISPLAY:
                finalizeTransaction();
                break;

            // Only an EMV read that is not a quick chip without preparation TLV continues, with a
            // final amount step.
            case SET_TXN_PAYMENT_TYPE:
                if(emvCardDetected && !isQuickChipWithoutTlv()) {
                    startPaymentTypeRetry();
                }
                break;

            // Custom message, configuration check, optional gratuity, then transaction type is the
            // opening sequence.
            case DISPLAY_CUSTOM_MESSAGE:
                onStateConfigurationCheck();
                break;

            case CONFIGURATION_CHECKER:
                if(transactionFlowProperties.useGratuityFlow()) {
                    startGratuityEntry();
                } else {
                    onStateSetTransactionType();
                }
                break;

            // A language request from the gratuity screen detours through the change and returns
            // to gratuity entry. Otherwise the amount step follows.
            case GRATUITY_INPUT:
                if(changeLanguageRequested) {
                    startChangeLanguage(TransactionFlowState.GRATUITY_INPUT, currentState.getResumeAttributes(true));
                } else {
                    onStateSetTransactionAmount();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Waits, for example, for how long an approval message is shown, then queues a transition. The
     * transition is dropped if the flow has moved on from initiatingState, so a late timer cannot
     * advance a newer state.
     */
    void gotoNextStateAfterDelay(final BaseTransactionState initiatingState, int delayInSeconds) {
        // A one-shot executor for each call. shutdown() still lets the already scheduled delayed
        // task run, because that is the default policy of the standard scheduled executor, and the
        // thread ends afterwards.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.schedule(() -> {
            enqueueCommand(() -> {
                if(initiatingState == currentState) {
                    commerceLogger.debug("DefaultTransactionFlow.gotoNextStateAfterDelay: continuing transaction flow");
                    gotoNextState();
                } else {
                    commerceLogger.debug("DefaultTransactionFlow.gotoNextStateAfterDelay: ignored; already in a different state");
                }
            });
        }, delayInSeconds, TimeUnit.SECONDS);
        executorService.shutdown();
    }

    public void setCardReadResumeAttributes(Map<String,Object> cardReadResumeAttributes) {
        this.cardReadResumeAttributes = cardReadResumeAttributes;
    }

    /**
     * Hands out the saved attributes once. A second call returns null until new ones are stored.
     */
    private Map<String,Object> takeCardReadResumeAttributes() {
        Map<String,Object> cardReadResumeAttributesLocal = cardReadResumeAttributes;
        cardReadResumeAttributes = null;
        return cardReadResumeAttributesLocal;
    }

    /**
     * Final step of every path. The processor is removed and the pending end callbacks are taken
     * under one lock, so no new command is accepted and no callback is lost.
     */
    private void finalizeTransaction() {
        List<Runnable> dropped;
        synchronized (pendingEnded) {
            if(processor != null) {
                rbaHandler.removeProcessor(processor, "DefaultTransactionFlow_TransactionFlow");
                processor = null;
            }
            dropped = new ArrayList<>(pendingEnded);
            pendingEnded.clear();
        }
        // The finalized state gets the last non-EMV authorization response, which is null on EMV
        // paths.
        FinalizedTransactionState transactionFinalizedState = new FinalizedTransactionState(ingenicoRbaWrapper, flowListener);
        transactionFinalizedState.setAuthorizationResponse(authorizationResponse);
        setTransactionState(transactionFinalizedState);
        transactionFinalizedState.start();
        // The removed processor dropped the commands still queued; what they were to run after
        // ending the transaction runs now.
        dropped.forEach(Runnable::run);
    }

    /**
     * Both success and failure end in CHANGE_LANGUAGE_COMPLETED and gotoNextState, which resumes
     * the initiating step. Only success applies the selected language.
     */
    private void startChangeLanguage(final TransactionFlowState initiatingState, Map<String,Object> initiatingStateResumeAttributes) {
        changeLanguageRequested = false;
        TransactionFlowChangeLanguageListener listener = new TransactionFlowChangeLanguageListener() {
            @Override
            public void onChangeLanguageSuccess(IngenicoChangeLanguageResponse response) {
                applyLanguageChange(response.getSelectedLanguage());
                onStateFinished();
            }

            @Override
            public void onChangeLanguageFailure(IngenicoRbaWrapperError error) {
                onStateFinished();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                onStatusUpdate(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_COMPLETED);
                gotoNextState();
            }
        };

        ChangeLanguageState state = new ChangeLanguageState(initiatingState, initiatingStateResumeAttributes);
        setTransactionState(state);
        // The state offers the languages from the terminal configuration.
        state.initialize(ingenicoRbaWrapper, listener, configurationHelper.getTerminalConfiguration().getSupportedLanguages());
        state.start();
    }

    private void operateUponCardRead(Map<String,Object> resumeAttributes) {
        DeviceOperationSelector.INSTANCE.getOperation().operateUponCardReadInTransactionFlow(
            resumeAttributes,
            ingenicoRbaWrapper,
            this
        );
    }

    private void operateUponCardReadAfterLanguageChange(Map<String,Object> resumeAttributes) {
        DeviceOperationSelector.INSTANCE.getOperation().operateUponCardReadInTransactionFlowAfterLanguageChange(
            resumeAttributes,
            ingenicoRbaWrapper,
            this
        );
    }

    /**
     * Builds the card read state from the device-specific factory, shows the amount when needed,
     * and restores saved attributes so an interrupted read continues.
     */
    public void onStateCardRead(Map<String, Object> resumeAttributes) {
        final IngenicoRbaWrapper theWrapperInstance = ingenicoRbaWrapper;
        final DefaultTransactionFlow theTransactionFlow = this;

        final TransactionFlowCardReadListener listener = new TransactionFlowCardReadListener() {

            @Override
            public void onLanguageChangedOnCardReader(ECLLanguageCode language) {
                applyLanguageChange(language);
            }

            @Override
            public void onChangeLanguageRequested() {
                // The read ends without card data. gotoNextState then sees changeLanguageRequested
                // and switches language before resuming the read.
                changeLanguageRequested = true;
                onStateFinished();
            }

            @Override
            public void onCardReadDataAvailable(IngenicoCardData theCardData) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardRead - Success");
                // Only non-EMV reads get a card data handler here. EMV handlers are built later
                // from the EMV authorization request or from contactless TLV.
                emvCardDetected = IngenicoCardSource.indicatesEmv(theCardData.getCardSource());
                cardData = theCardData;
                if(!emvCardDetected) {
                    cardDataHandler = new SwipedCardData(theCardData, transactionFlowProperties);
                }

                onStateFinished();
            }

            @Override
            public void onCardReadFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardRead - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onCardReadRetryRequested(boolean isCardRemovalRequired, IngenicoCardSource previousCardSource) {
                // Saves the read's attributes so the next read resumes them. With card removal
                // required, the flow waits for removal and then restarts the read.
                cardReadResumeAttributes = currentState.getResumeAttributes(false);
                if (isCardRemovalRequired) {
                    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onCardReadRetryRequested - onStateWaitForCardRemoval");
                    onStateWaitForCardRemoval(true, true);
                } else {
                    DeviceOperationSelector.INSTANCE.getOperation().onCardReadRetryRequested(previousCardSource,  theTransactionFlow);
                }
            }

            @Override
            public void onCardReadManualEntryModeRequested(IngenicoPanDigits manualCardEntryData) {
                IngenicoManualCardEntryMode manualCardEntryMode;

                // A card-present manual entry asks only for the expiry date. Card-not-present or
                // unknown also asks for the CVV.
                if (transactionFlowProperties.getCardPresent() == ECLTriState.YES) {
                    manualCardEntryMode = IngenicoManualCardEntryMode.EXP_DATE_REQUIRED;
                } else {
                    manualCardEntryMode = IngenicoManualCardEntryMode.EXP_DATE_AND_CVV_REQUIRED;
                }

                IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);
                ingenicoOperation.sendManualCardEntryData(manualCardEntryMode, manualCardEntryData);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                // Resets the terminal's line items without waiting for the result (failure is only
                // logged), then advances.
                IngenicoOperation operation = new IngenicoOperation(theWrapperInstance);
                operation.performTerminalSoftReset(IngenicoSoftResetType.LINE_ITEMS_RESET, new IngenicoTerminalSoftResetOperationListener() {

                    @Override
                    public void onTerminalSoftResetStarted() {
                        commerceLogger.info("onStateCardRead :: onTerminalSoftResetStarted()");
                    }

                    @Override
                    public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
                        commerceLogger.error("onStateCardRead :: onTerminalSoftResetFailure() {}", error);
                    }

                });
                gotoNextState();
            }
        };

        // Cleared before each read, so the routing reflects only the new card.
        emvCardDetected = false;

        CardReadTransactionState cardReadTransactionState = DeviceOperationSelector.INSTANCE.getOperation().createCardReadTransactionState();
        cardReadTransactionState.setGratuityEnabled(transactionFlowProperties.useGratuityFlow());
        setTransactionState(cardReadTransactionState);
        final IngenicoTransactionType transactionType = transactionFlowProperties.getTransactionType();
        // The amount is shown on the card entry prompt only for purchases and refunds, unless the
        // properties skip it.
        if((transactionType.isPurchase() || transactionType.isRefund())
            && !transactionFlowProperties.getSkipAmountOnCardEntryPrompt()) {
            final String formattedStringAmount = MoneyLocaleFormatter.formatMoney(getTransactionAuthAmount());
            DeviceOperationSelector.INSTANCE.getOperation().setUserRuntimeVariableCardReadTotalAmount(
                ingenicoRbaWrapper,
                formattedStringAmount
            );
        }
        // The state learns whether swipe is supported from the original properties, independently
        // of the current, possibly reduced, reader modes.
        cardReadTransactionState.configure(ingenicoRbaWrapper, this, listener, cardReaderModes,
                transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.SWIPE),
                transactionFlowProperties.getCardPresent());

        cardReadTransactionState.restoreAttributes(resumeAttributes);
        cardReadTransactionState.start();
    }

    /**
     * False before properties are applied and for NO or unknown card presence.
     */
    public boolean getCardPresent() {
        return transactionFlowProperties != null && transactionFlowProperties.getCardPresent() == ECLTriState.YES;
    }

    /**
     * Reached for debit, EBT and after account selection. It needs a card data handler and card
     * data from a non-EMV read.
     */
    private void startPinEntry() {
        final TransactionFlowPinEntryListener listener = new TransactionFlowPinEntryListener() {
            @Override
            public void onPinEntryDataAvailable(IngenicoPinData thePinData) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStatePinEntry - Success");
                pinData = thePinData;
                // The PIN is stored in the handler so the authorization request carries it.
                cardDataHandler.setPinData(pinData);
                onStateFinished();
            }

            @Override
            public void onPinEntryFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStatePinEntry - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final PinEntryTransactionState pinEntryTransactionState = new PinEntryTransactionState();
        setTransactionState(pinEntryTransactionState);
        pinEntryTransactionState.initialize(ingenicoRbaWrapper, listener);
        pinEntryTransactionState.setAccountNumber(cardData.getPan());
        pinEntryTransactionState.start();
    }

    /**
     * Sets the current authorization amount, base plus any gratuity, on the reader.
     */
    public void onStateSetTransactionAmount() {
        startSetTransactionAmount(new SetTxnAmountTransactionState());
    }

    private void startSetTransactionAmount(SetTxnAmountTransactionState setTransactionAmountState) {
        final TransactionFlowSetTransactionAmountListener listener = new TransactionFlowSetTransactionAmountListener() {
            @Override
            public void onSetTransactionAmountSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount - Success");
                onStateFinished();
            }

            @Override
            public void onSetTransactionAmountFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        setTransactionAmountState.setAmount(getTransactionAuthAmount());
        setTransactionState(setTransactionAmountState);
        setTransactionAmountState.initialize(ingenicoRbaWrapper, listener);
        setTransactionAmountState.start();
    }

    /**
     * Reuses the amount step with a FinalAmountTransactionState, which makes the flow report
     * SET_TXN_PAYMENT_TYPE-derived amounts through the same listener.
     */
    private void startPaymentTypeRetry() {
        startSetTransactionAmount(new FinalAmountTransactionState());
    }

    /**
     * Success leads to SET_TXN_TYPE in gotoNextState and from there to the amount.
     */
    public void onStateSetTransactionType() {
        final TransactionFlowSetTransactionTypeListener listener = new TransactionFlowSetTransactionTypeListener() {

            @Override
            public void onSetTransactionTypeSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType - onSetTransactionTypeSuccess");
                onStateFinished();
            }

            @Override
            public void onSetTransactionTypeFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType - onSetTransactionType - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final SetTransactionTypeState setTransactionTypeState = new SetTransactionTypeState();
        setTransactionTypeState.setTransactionType(getTransactionType());
        setTransactionState(setTransactionTypeState);
        setTransactionTypeState.configure(ingenicoRbaWrapper, listener);
        setTransactionTypeState.start();
    }

    private void startSetTransactionPaymentType() {
        final TransactionFlowSetTransactionPaymentTypeListener listener = new TransactionFlowSetTransactionPaymentTypeListener() {

            @Override
            public void onSetTransactionPaymentTypeSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType - Success");
                onStateFinished();
            }

            @Override
            public void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final SetTxnPaymentTypeTransactionState setTransactionPaymentTypeState = new SetTxnPaymentTypeTransactionState();
        // The amount includes the gratuity as computed now.
        ECLMoney finalTransactionAmount = getTransactionAuthAmount();
        setTransactionPaymentTypeState.setAmount(finalTransactionAmount);
        setTransactionState(setTransactionPaymentTypeState);

        setTransactionPaymentTypeState.initialize(ingenicoRbaWrapper, determinePaymentType(), listener);
        setTransactionPaymentTypeState.start();
    }

    /**
     * Only an Axium device with preparation TLV identifying Interac yields DEBIT. Every other case
     * yields CREDIT.
     */
    private IngenicoPaymentType determinePaymentType() {
        if (emvTlvData != null && IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            ECLEmvApplicationProviderRid rid = determineApplicationProvider(emvTlvData);
            if (rid == ECLEmvApplicationProviderRid.INTERAC) {
                return IngenicoPaymentType.DEBIT;
            }
        }
        return IngenicoPaymentType.CREDIT;
    }

    /**
     * Offers the allowed payment types. A failure is passed to the device-specific operation,
     * which decides whether to retry or fail.
     */
    private void startPaymentTypeSelection() {
        final DefaultTransactionFlow thisTransactionFlow = this;
        final TransactionFlowPaymentTypeSelectionListener listener = new TransactionFlowPaymentTypeSelectionListener() {

            @Override
            public void onTransactionPaymentTypeSelectionAvailable(IngenicoPaymentType thePaymentType) {
                commerceLogger.info(String.format("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Success (Type: %s)", thePaymentType.getId()));
                paymentType = thePaymentType;
                // The handler needs the choice to build the request. This assumes a non-EMV card
                // data handler exists.
                cardDataHandler.setPaymentType(paymentType);
                onStatusUpdate(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_COMPLETED);
                onStateFinished();
            }

            @Override
            public void onTransactionExtPaymentTypeSelectionRequestDataAvailable(EnumSet<IngenicoPaymentType> allowedPaymentTypes) {
                commerceLogger.info("[INGENICO] - DefaultTransactionFlow :: onTransactionExtPaymentTypeSelectionRequestDataAvailable");
                // With external selection, the point of sale answers later through
                // sendPaymentTypeSelectionResponse.
                flowListener.onExtPaymentTypeSelectionRequired(allowedPaymentTypes);
            }

            @Override
            public void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Failure -> " + error);
                DeviceOperationSelector.INSTANCE.getOperation().onTransactionPaymentTypeSelectionFailure(error, thisTransactionFlow);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final PaymentTypeSelectionState paymentTypeSelectionTransactionState = new PaymentTypeSelectionState();
        // An empty allowed set in the properties means credit and debit.
        EnumSet<IngenicoPaymentType> allowedPaymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);
        if (!transactionFlowProperties.getAllowedPaymentTypes().isEmpty()) {
            allowedPaymentTypes.addAll(transactionFlowProperties.getAllowedPaymentTypes());
        } else {
            allowedPaymentTypes.add(IngenicoPaymentType.CREDIT);
            allowedPaymentTypes.add(IngenicoPaymentType.DEBIT);
        }
        // Offline authorization removes debit only if another type remains. For example, credit
        // and debit become credit only, while debit alone stays debit.
        if (allowedPaymentTypes.size() > 1 && isAuthorizingOffline()) {
            allowedPaymentTypes.remove(IngenicoPaymentType.DEBIT);
        }
        paymentTypeSelectionTransactionState.setAllowedPaymentTypes(allowedPaymentTypes);
        setTransactionState(paymentTypeSelectionTransactionState);
        paymentTypeSelectionTransactionState.init(ingenicoRbaWrapper, listener);
        paymentTypeSelectionTransactionState.start();
    }

    /**
     * Same structure as payment type selection. An empty allowed set means checking and savings.
     */
    private void startAccountTypeSelection() {
        final DefaultTransactionFlow thisTransactionFlow = this;
        final TransactionFlowAccountTypeSelectionListener listener = new TransactionFlowAccountTypeSelectionListener() {

            @Override
            public void onTransactionAccountTypeSelectionAvailable(IngenicoAccountType theAccountType) {
                commerceLogger.info(String.format("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Success (Type: %s)", theAccountType.getId()));
                accountType = theAccountType;
                onStatusUpdate(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_COMPLETED);
                onStateFinished();
            }

            @Override
            public void onTransactionExtAccountTypeSelectionRequestDataAvailable(EnumSet<IngenicoAccountType> allowedAccountTypes) {
                commerceLogger.info("[INGENICO] - DefaultTransactionFlow :: onTransactionExtAccountTypeSelectionRequestDataAvailable");
                flowListener.onExtAccountTypeSelectionRequired(allowedAccountTypes);
            }

            @Override
            public void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Failure -> " + error);
                DeviceOperationSelector.INSTANCE.getOperation().onTransactionAccountTypeSelectionFailure(error, thisTransactionFlow);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final AccountTypeSelectionPrompt accountTypeSelectionTransactionState = new AccountTypeSelectionPrompt();
        EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);
        if (!transactionFlowProperties.getAllowedAccountTypes().isEmpty()) {
            allowedAccountTypes.addAll(transactionFlowProperties.getAllowedAccountTypes());
        } else {
            allowedAccountTypes.add(IngenicoAccountType.CHECKING);
            allowedAccountTypes.add(IngenicoAccountType.SAVINGS);
        }
        accountTypeSelectionTransactionState.setAllowedAccountTypes(allowedAccountTypes);
        setTransactionState(accountTypeSelectionTransactionState);
        accountTypeSelectionTransactionState.initialize(ingenicoRbaWrapper, listener);
        accountTypeSelectionTransactionState.start();
    }

    /**
     * The checker may ask the point of sale for session keys through the listener and finishes or
     * fails the flow.
     */
    public void onStateConfigurationCheck() {
        final TransactionFlowConfigurationCheckerListener listener = new TransactionFlowConfigurationCheckerListener() {

            @Override
            public void onConfigurationCheckerRequestsSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
                flowListener.onConfigurationRequiresSessionKeys(sessionKeyTypes);
            }

            @Override
            public void onConfigurationCheckerFailed(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerFailed - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onConfigurationCheckerCompleted() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerCompleted - Success");
                onStateFinished();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final ConfigurationCheckerTransactionState state = new ConfigurationCheckerTransactionState();
        setTransactionState(state);
        state.configure(ingenicoRbaWrapper, this, listener, rbaHandler, getTransactionType());
        state.start();
    }

    /**
     * A gratuity failure is not a transaction failure. The flow continues without a tip.
     */
    private void startGratuityEntry() {
        final TransactionFlowGratuityEntryListener listener = new TransactionFlowGratuityEntryListener() {

            @Override
            public void onChangeLanguageRequested() {
                changeLanguageRequested = true;
                onStateFinished();
            }

            @Override
            public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse theGratuityEntryResponse) {
                commerceLogger.info("[INGENICO] - DefaultTransactionFlow :: onGratuityEntryAvailable - Amount: "
                        + theGratuityEntryResponse.getGratuityAmount().getAmount());
                // The stored tip is added to the authorization amount by getTransactionAuthAmount.
                gratuityAmount = theGratuityEntryResponse.getGratuityAmount();
                flowListener.onGratuityEntryAvailable(theGratuityEntryResponse);
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_COMPLETED);
                onStateFinished();
            }

            @Override
            public void onGratuityEntryFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onGratuityEntryFailure - Failure -> " + error);
                onStateFinished();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final GratuityEntryState gratuityEntryTransactionState = new GratuityEntryState();
        setTransactionState(gratuityEntryTransactionState);
        // The gratuity screen works from the base amount, before any tip.
        gratuityEntryTransactionState.init(ingenicoRbaWrapper, transactionFlowProperties.getTransactionBaseAmount(), listener, rbaHandler);
        gratuityEntryTransactionState.setQuickValues(transactionFlowProperties.getGratuityQuickValues());
        gratuityEntryTransactionState.setCustomEntryAllowed(transactionFlowProperties.isGratuityCustomEntryAllowed());
        gratuityEntryTransactionState.start();
    }

    /**
     * Runs the strategy's onCardRemovedHook, then prefers eligibility checks when any handler
     * exists, then the EMV or plain authorization request.
     */
    private void routeAfterCardEligibility() {
        cardDataStrategy.onCardRemovedHook();
        if(!additionalPromptHandlers.isEmpty()) {
            startCheckingCardEligibility();
        } else if (emvCardDetected) {
            startPreparingEmvAuthRequest();
        } else {
            startAuthRequest();
        }
    }

    private void startCheckingCardEligibility() {
        final TransactionFlowCheckingCardEligibilityListener listener = new TransactionFlowCheckingCardEligibilityListener() {
            @Override
            public void onCardEligibilityLookupRequestNeeded(ECLCardEligibilityLookupData eclCardEligibilityLookupData, EnumSet<ECLCardEligibilityLookupType> typesToLookup) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onCardEligibilityLookupRequestNeeded");
                // The lookup result comes back through handleCardEligibilityLookupOutcome, which
                // starts the outcome step.
                flowListener.onCardEligibilityLookupRequestDataAvailable(eclCardEligibilityLookupData, typesToLookup);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final CheckingCardEligibilityState checkingCardEligibilityTransactionState = new CheckingCardEligibilityState();
        setTransactionState(checkingCardEligibilityTransactionState);
        // Gets the handlers, card data and extra charge type so it can build the lookup data.
        checkingCardEligibilityTransactionState.initialize(transactionFlowProperties, additionalPromptHandlers, cardDataHandler, extraChargeType, listener);
        checkingCardEligibilityTransactionState.start();
    }

    private void startCardEligibilityOutcome(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
        final TransactionFlowCardEligibilityLookupOutcomeListener listener = new TransactionFlowCardEligibilityLookupOutcomeListener() {
            @Override
            public void onAdditionalPromptsNeeded(List<AdditionalPrompt> neededPrompts) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onAdditionalPromptsNeeded");
                // Runs the strategy's onCardReadHook. If the strategy allows a retry, prompting
                // starts at once. Otherwise the strategy resumes and then starts prompting.
                cardDataStrategy.onCardReadHook();
                if(cardDataStrategy.allowsRetry()) {
                    startPromptingCardholder(neededPrompts);
                } else {
                    cardDataStrategy.resumePrompting(() -> {
                        startPromptingCardholder(neededPrompts);
                    });
                }
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final CardEligibilityLookupOutcomeStep cardEligibilityLookupOutcomeTransactionState = new CardEligibilityLookupOutcomeStep();
        setTransactionState(cardEligibilityLookupOutcomeTransactionState);
        cardEligibilityLookupOutcomeTransactionState.configure(cardEligibilityLookupOutcome, additionalPromptHandlers, listener);
        cardEligibilityLookupOutcomeTransactionState.start();
    }

    private void startPromptingCardholder(List<AdditionalPrompt> neededPrompts) {
        final TransactionFlowPromptingCardholderListener listener = new TransactionFlowPromptingCardholderListener() {
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                // The strategy shows its authorizing message before the flow moves to
                // authorization.
                cardDataStrategy.showAuthorizingMessage();
                gotoNextState();
            }
        };

        final PromptingCardholderTransactionState promptingCardholderTransactionState = new PromptingCardholderTransactionState();
        setTransactionState(promptingCardholderTransactionState);
        promptingCardholderTransactionState.initialize(this, ingenicoRbaWrapper, cardDataStrategy, neededPrompts, listener);
        promptingCardholderTransactionState.start();
    }

    /**
     * Builds a non-EMV authorization request from the card data handler, selections, PIN and
     * amounts, then hands it to the point of sale.
     */
    private void startAuthRequest() {
        final TransactionFlowAuthRequestListener listener = new TransactionFlowAuthRequestListener() {

            @Override
            public void onAuthRequestDataAvailable() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthRequest - onAuthRequestDataAvailable");
                IngenicoTransactionFlowAuthorizationRequest authorizationRequest = new IngenicoTransactionFlowAuthorizationRequest();
                authorizationRequest.setTransactionType(transactionFlowProperties.getTransactionType());
                authorizationRequest.setAccountType(accountType);
                authorizationRequest.setPaymentType(paymentType);
                authorizationRequest.setCardData(cardDataHandler.getCardData());
                authorizationRequest.setPinData(pinData);
                authorizationRequest.setAvsZip(transactionFlowProperties.getAvsZip());
                authorizationRequest.setPosEntryMode(cardDataHandler.getPosEntryMode());

                ECLMoney transactionBaseAmount = transactionFlowProperties.getTransactionBaseAmount();
                authorizationRequest.setTransactionBaseAmount(transactionBaseAmount);
                // With gratuity on and no tip entered, a zero tip in the base currency is sent.
                if(transactionFlowProperties.useGratuityFlow()) {
                    if(gratuityAmount == null) {
                        gratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
                    }
                    authorizationRequest.setTransactionGratuityAmount(gratuityAmount);
                }
                // The auth amount is base plus tip. For example, a base of 1000 and a tip of 150
                // give 1150.
                authorizationRequest.setTransactionAuthAmount(getTransactionAuthAmount());
                authorizationRequest.setTransactionLanguage(IngenicoTerminalVariables.getCurrentLanguageInformation(ingenicoRbaWrapper));

                applyCommonAuthRequestFields(authorizationRequest);

                // Each eligibility handler may add its surcharge, fee or DCC data.
                for (AdditionalPromptHandler promptHandler: additionalPromptHandlers) {
                    promptHandler.updateAuthorizationRequest(authorizationRequest);
                }

                if (transactionFlowProperties.getBypassSurchargeIfAllowed()) {
                    authorizationRequest.bypassSurcharge();
                }

                // The point of sale answers later through sendAuthResponse.
                flowListener.onAuthRequestDataAvailable(authorizationRequest);
                onStateFinished();
            }

            @Override
            public void onAuthRequestFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthRequest - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };
        final AuthRequestTransactionState authRequestTransactionState = new AuthRequestTransactionState();
        setTransactionState(authRequestTransactionState);
        authRequestTransactionState.setListener(listener);
        authRequestTransactionState.start();
    }

    /**
     * Stores the non-EMV response and reads approval from its prompt. The state calls
     * onStateFinished itself.
     */
    private void startAuthResponse(IngenicoAuthorizationResponse theAuthorizationResponse) {

        final TransactionFlowAuthResponseListener listener = new TransactionFlowAuthResponseListener() {

            @Override
            public void onAuthResponseDataAvailable(IngenicoAuthorizationResponse theAuthorizationResponse) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthResponse - Data Available");
                authorizationResponse = theAuthorizationResponse;
                IngenicoAuthorizationResponsePrompt responsePrompt = authorizationResponse.getResponsePrompt();
                switch (responsePrompt) {
                    case APPROVED:
                        approved = true;
                        break;
                    case DECLINED:
                        approved = false;
                        break;
                    // Prompts other than approved or declined leave approved as it was.
                    default:
                        break;
                }
            }

            @Override
            public void onAuthResponseFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthResponse - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        AuthResponseTransactionState authResponseTransactionState = new AuthResponseTransactionState();
        setTransactionState(authResponseTransactionState);
        authResponseTransactionState.configure(
            ingenicoRbaWrapper,
            this,
            extraChargeType,
            listener,
            transactionFlowProperties != null ? transactionFlowProperties.getOrigin() : null
        );
        authResponseTransactionState.setAuthorizationResponse(theAuthorizationResponse);
        authResponseTransactionState.start();
    }

    /**
     * EMV contact starts EMV initiation, and a quick chip refund sets the payment type at once.
     * Other EMV sources start nothing here. Manual entry needing a zip asks for it first, and
     * everything else goes to payment type selection.
     */
    private void routeAfterCardRead() {
        if(changeLanguageRequested) {
            startChangeLanguage(TransactionFlowState.CARD_READ, currentState.getResumeAttributes(true));
        } else {
            if(emvCardDetected) {
                // This local variable shadows the cardSource field and uses the card data's
                // source.
                IngenicoCardSource cardSource = cardData.getCardSource();
                if(cardSource == IngenicoCardSource.CHIP_CONTACT) {
                    startEmvContactInit();
                } else if(IngenicoCardSource.isQuickChip(cardSource) && getTransactionType().isRefund()) {
                    startSetTransactionPaymentType();
                }
            } else if (cardData.getCardSource() == IngenicoCardSource.MANUAL_ENTRY &&
                transactionFlowProperties.getRequireAvsForManualKeyTransaction() &&
                ECLStringUtil.isNullOrEmpty(transactionFlowProperties.getAvsZip(), true)) {

                // AVS is collected only for manual entry, when the properties require it and no
                // zip was supplied.
                retrieveAvsField();
            } else {
                startPaymentTypeSelection();
            }
        }
    }

    /**
     * US debit purchases skip account selection and go straight to PIN. Other debit asks the
     * account type first. EBT always asks for the PIN, and other types go to eligibility.
     */
    private void routeAfterPaymentTypeSelection() {
        if (paymentType == IngenicoPaymentType.DEBIT) {
            if ((configurationHelper.getTerminalCountryCode() == ECLCountryCode.US && getTransactionType().isPurchase())) {
                startPinEntry();
            } else {
                startAccountTypeSelection();
            }
        } else if (IngenicoPaymentType.isEbt(paymentType)) {
            startPinEntry();
        } else {
            routeAfterCardEligibility();
        }
    }

    private void retrieveAvsField() {
        final RetrieveAvsFieldTransactionState retrieveAvsFieldTransactionState = new RetrieveAvsFieldTransactionState();
        retrieveAvsFieldTransactionState.initialize(this, ingenicoRbaWrapper, new TransactionFlowRetrieveAvsFieldListener() {
            @Override
            public void failedToRetrieveAvsField() {
                // Failure to collect the field counts as a cancel on the device.
                onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice, false);
            }

            @Override
            public void avsFieldRetrievalStatus(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void avsFieldDataRetrieved(ECLAVSField eclavsField, String value) {
                // Only the cardholder zip is stored. Other fields are received but not kept.
                if (eclavsField == ECLAVSField.CARDHOLDER_ZIP) {
                    transactionFlowProperties.setAvsZip(value);
                }
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                // Moves directly to payment type selection instead of going through gotoNextState.
                startPaymentTypeSelection();
            }
        });

        setTransactionState(retrieveAvsFieldTransactionState);
        retrieveAvsFieldTransactionState.start();
    }

    /**
     * An approved non-EMV transaction gets a signature only if the signature rules require it. The
     * signature rule is expressed as a one-entry CVM list and outcome, so the verification state
     * treats it like an EMV signature CVM.
     */
    private void handleAuthResponse() {
        IngenicoAuthorizationResponsePrompt responsePrompt = authorizationResponse.getResponsePrompt();
        switch (responsePrompt) {
            case APPROVED:
                List<IngenicoTransactionFlowSignatureRule> signatureRules =
                    transactionFlowProperties.getTransactionFlowSignatureRules();
                if (isSignatureRequiredByProperties(signatureRules)) {
                    final CardholderValidationSettings signatureValidationAction = new CardholderValidationSettings(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM);
                    cvmList = new CardholderValidationList(Collections.singletonList(signatureValidationAction));
                    cvmResults = new CardholderValidationOutcome(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM, CardholderValidationResult.RESULT_UNKNOWN);
                    startCardholderVerification(false);
                } else {
                    proceedToEmvTransactionComplete(false);
                }
                break;
            case DECLINED:
                proceedToEmvTransactionComplete(false);
                break;
            // Other prompts leave the flow in the auth response state.
            default:
                break;
        }
    }

    /**
     * Only refunds are checked, using the application provider from the preparation TLV and the
     * device operation's JCB test.
     */
    private boolean isJcbRefundTransaction() {
        if (transactionFlowProperties.getTransactionType().isRefund()) {
            ECLEmvApplicationProviderRid rid = determineApplicationProvider(emvTlvData);
            return DeviceOperationSelector.INSTANCE.getOperation().isJcbTransaction(rid);
        }
        return false;
    }

    /**
     * Unattended devices and card-not-present never require a signature. Otherwise the first rule
     * that matches requires it, and if no rule matches, none is required.
     */
    private boolean isSignatureRequiredByProperties(List<IngenicoTransactionFlowSignatureRule> signatureRules) {
        ECLMoney transactionBaseAmount = transactionFlowProperties.getTransactionBaseAmount();
        boolean isSignatureRequired = false;

        if (configurationHelper.isUnattendedDevice()) {
            commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO because device is unattended.");
            return false;
        }
        if (transactionFlowProperties.getCardPresent() == ECLTriState.NO) {
            commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO because card is not present.");
            return false;
        }
        if (signatureRules != null && !signatureRules.isEmpty()) {
            for (IngenicoTransactionFlowSignatureRule signatureRule : signatureRules) {
                // The credit-only rule is skipped for other payment types and the loop moves to
                // the next rule.
                if (signatureRule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED) {
                    if (paymentType != IngenicoPaymentType.CREDIT) continue;
                    isSignatureRequired = true;
                    break;
                }
                if (signatureRule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_SIGNATURE_REQUIRED) {
                    isSignatureRequired = true;
                    break;
                }
                // Any other rule type is ignored except the amount limit.
                if (signatureRule.getRuleType() != IngenicoTransactionFlowSignatureRuleType.NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE) continue;
                ECLMoney transactionAmountLowerLimit = signatureRule.getTransactionAmountLimit();
                // The limit is inclusive. For example, with a limit of 2500, a base amount of 3000
                // or 2500 requires a signature and 2499 does not.
                if (transactionBaseAmount.getAmount() < transactionAmountLowerLimit.getAmount()) continue;
                isSignatureRequired = true;
                break;
            }
            commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? " + isSignatureRequired);
            return isSignatureRequired;
        }
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO because no rules present.");
        return false;
    }

    /**
     * Configures which EMV steps the terminal suspends at, then starts initiation for contact
     * chip.
     */
    private void startEmvContactInit() {
        final TransactionFlowEmvInitListener listener = new TransactionFlowEmvInitListener() {

            @Override
            public void onEmvInitSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvInitForEmvContact - Success");
                onStateFinished();
            }

            @Override
            public void onEmvInitFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvInitForEmvContact - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvInitState emvInitTransactionState = new EmvInitState();
        setTransactionState(emvInitTransactionState);
        emvInitTransactionState.attach(ingenicoRbaWrapper, cardDataStrategy, listener);

        // Refunds also suspend when the PAN is ready, so sendEmvResumeTagData can cancel JCB
        // refunds there.
        if (getTransactionType().isRefund()) {
            emvInitTransactionState.addStep(IngenicoEmvTransactionStep.READ_APPLICATION_DATA_PAN_READY);
        }

        DeviceOperationSelector
            .INSTANCE
            .getOperation()
            .updateEmvInitTransactionStateBeforeStart(
                emvInitTransactionState,
                cardData != null
                    ? cardData.getCardSource()
                    : null
            );

        // The transaction-complete step is always added last, after any device-specific steps.
        emvInitTransactionState.addStep(IngenicoEmvTransactionStep.TRANSACTION_COMPLETE);
        emvInitTransactionState.start();

    }

    /**
     * Only PIN steps produce a status update, PIN_ENTRY_STARTED.
     */
    private void handleEmvTransactionStep(IngenicoEmvTransactionStep step) {
        switch (step) {
            case ONLINE_PIN_ENTRY:
            case OFFLINE_PIN_ENTRY:
            case CONTACTLESS_ONLINE_PIN:
                sendStatusUpdate(IngenicoRbaWrapperStatus.PIN_ENTRY_STARTED);
                break;
            default:
                break;
        }
    }

    /**
     * Handles each EMV status report from the terminal. Suspended contactless steps go to
     * handleContactlessSuspend. For other steps, status updates and resumes are driven from the
     * step, and the report is saved as lastEmvStatus.
     */
    private void onEmvStatusResponse(EmvStatusResponse theEmvStatus) {
        IngenicoStatusResponse statusResponse = theEmvStatus.getEmvStatus();
        IngenicoEmvTransactionStep transactionStep = statusResponse.getEmvTransactionStep();
        boolean isTransactionStepSuspended = statusResponse.getEmvFlowSuspendedStatus() == IngenicoEmvFlowSuspendedStatus.SUSPENDED;
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onEmvStatusResponse - currentEmvStep == {}", transactionStep);

        handleEmvTransactionStep(transactionStep);
        // The wrapper gets every step, whichever branch follows.
        ingenicoRbaWrapper.actUponEmvTransactionStep(transactionStep);

        // Taken when the terminal says a contactless transaction started or the read was
        // proximity, and only while suspended.
        if ((statusResponse.getContactlessTransactionStartedStatus() == IngenicoEmvContactlessTransactionStartedStatus.STARTED || (cardSource == IngenicoCardSource.CHIP_PROXIMITY)) && isTransactionStepSuspended) {
            IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep = statusResponse.getContactlessTransactionSuspendStep();
            switch (contactlessTransactionSuspendStep) {
                case ONLINE_PIN_ENTRY:
                case MESSAGE_DISPLAY:
                case RETAP_REQUIRED:
                case DATA_BEFORE_TRANSACTION_RESULT:
                case TRANSACTION_COMPLETE:
                    handleContactlessSuspend(statusResponse);
                    break;
                default:
                    break;
            }
        } else {
            switch (transactionStep) {
                case LANGUAGE_SELECTION:
                case APPLICATION_SELECTION:
                case APPLICATION_SELECTION_CONFIRMATION:
                case APPLICATION_FINAL_SELECTION:
                    // With no earlier status every update is sent. After that only changed fields
                    // are sent, so repeated reports do not repeat notifications.
                    if (lastEmvStatus == null) {
                        updateLanguageStatus(statusResponse);
                        updateApplicationSelectedStatus(statusResponse);
                        updateApplicationConfirmedStatus(statusResponse);
                    } else {
                        if (lastEmvStatus.getEmvLanguageSelectedStatus() != statusResponse.getEmvLanguageSelectedStatus()) {
                            updateLanguageStatus(statusResponse);
                        }
                        if (lastEmvStatus.getEmvApplicationSelectedStatus() != statusResponse.getEmvApplicationSelectedStatus()) {
                            updateApplicationSelectedStatus(statusResponse);
                        }
                        if (lastEmvStatus.getEmvApplicationConfirmedStatus() != statusResponse.getEmvApplicationConfirmedStatus()) {
                            updateApplicationConfirmedStatus(statusResponse);
                        }
                    }
                    break;
                // Suspension at PAN ready happens only when EMV initiation asked for it, which it
                // does for refunds.
                case READ_APPLICATION_DATA_PAN_READY:
                    if (isTransactionStepSuspended) {
                        sendEmvResumeTagData(statusResponse);
                    }
                    break;
                case ONLINE_AUTHORIZATION_IN_PROGRESS:
                    if (lastEmvStatus == null) {
                        updateOfflinePinStatus(statusResponse);
                    } else {
                        if (lastEmvStatus.getEmvOfflinePinEnteredStatus() != statusResponse.getEmvOfflinePinEnteredStatus()) {
                            updateOfflinePinStatus(statusResponse);
                        }
                    }
                    break;
                // At a suspended transaction-complete step, a partial approval runs the strategy's
                // onTransactionEnd hook, a declined surcharge runs onTransactionStart, and
                // otherwise the terminal resumes its built-in screen. Then the flow advances.
                case TRANSACTION_COMPLETE:
                    if (isTransactionStepSuspended) {
                        if(partiallyApproved) {
                            cardDataStrategy.onTransactionEnd();
                        } else if (surchargeDeclined) {
                            cardDataStrategy.onTransactionStart();
                        } else {
                            sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
                        }
                        gotoNextState();
                    }
                    break;
                default:
                    break;
            }
        }
        lastEmvStatus = statusResponse;
    }

    /**
     * JCB refunds are cancelled at the suspension and every other case resumes. A null status also
     * resumes.
     */
    private void sendEmvResumeTagData(IngenicoStatusResponse emvStatusResponse) {
        if(emvStatusResponse != null) {
            if (emvStatusResponse.getEmvTransactionType() == IngenicoEmvTransactionType.REFUND) {
                IngenicoSetEmvTagDataCommandType setEmvTagDataCommandType =
                    isJcbRefundTransaction()
                        ? IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION
                        : IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN;

                sendSetEmvTagData(setEmvTagDataCommandType);
            } else {
                sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
            }
        } else {
            sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
        }
    }

    /**
     * Resolves a suspended contactless step. A non-proximity source cancels. An allowed proximity
     * read either builds card data from the preparation TLV and routes on, routes a
     * deferred-prompt completion, or resumes an unexpected step. A disallowed read cancels and
     * arms the reader reset.
     */
    private void handleContactlessSuspend(IngenicoStatusResponse emvStatusResponse) {
        if(cardSource != IngenicoCardSource.CHIP_PROXIMITY) {
            sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION);
            return;
        }

        if (cardReaderModes.isIncluded(IngenicoCardReaderMode.CHIP_PROXIMITY) && !isJcbRefundTransaction()) {
            if (emvStatusResponse.getContactlessTransactionSuspendStep() == IngenicoEmvContactlessTransactionSuspendStep.DATA_BEFORE_TRANSACTION_RESULT) {
                // Contactless data before the transaction result comes from the preparation TLV,
                // marked as chip proximity entry.
                cardDataHandler = new TlvCardData(emvTlvData, getTrackDataFormat(), cardSource, ECLPosEntryMode.EMV_CHIP_PROXIMITY);
                routeAfterCardEligibility();
            } else if (emvStatusResponse.getContactlessTransactionSuspendStep() == IngenicoEmvContactlessTransactionSuspendStep.TRANSACTION_COMPLETE &&
                    cardDataStrategy.isDeferredPrompt()) {
                // At completion with a deferred prompt, a missing card data handler means nothing
                // usable was read, and the flow fails as declined.
                if(cardDataHandler != null) {
                    routeAfterCardEligibility();
                } else {
                    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow::onEmvContactlessTransactionSuspendStep no card data available");
                    onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CardDeclined, false);
                }
            } else {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onEmvContactlessTransactionSuspendStep: resuming after unexpected suspend step {}", emvStatusResponse
                        .getContactlessTransactionSuspendStep().getId());
                sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
            }
        } else {
            // The reset flag makes the next authorization confirmation restart the read, and
            // removing both proximity modes keeps the new read to other interfaces.
            cardReaderResetPending = true;
            cardReaderModes.removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
            cardReaderModes.removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);

            sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION);
        }
    }

    /**
     * Sends one tag data command to the terminal. Only failure affects the flow, by failing the
     * transaction.
     */
    public void sendSetEmvTagData(final IngenicoSetEmvTagDataCommandType setEmvTagDataCommandType) {
        IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);

        IngenicoSetEmvTagDataOperationListener ingenicoSetEmvTagDataOperationListener = new IngenicoSetEmvTagDataOperationListener() {

            @Override
            public void onSetEmvTagDataStarted() {
                commerceLogger.info("sendSetEmvTagData :: onSetEmvTagDataStarted - Setting CommandType to [{}]", setEmvTagDataCommandType.getId());
            }

            @Override
            public void onSetEmvTagDataFailure(IngenicoRbaWrapperError error) {
                commerceLogger.error("sendSetEmvTagData :: onSetEmvTagDataFailure - [{}] - Setting CommandType to [{}]", error.getCode(), setEmvTagDataCommandType.getId());
                onStateSetTransactionFailure(error, false);
            }
        };

        ingenicoOperation.setEmvTagData(setEmvTagDataCommandType, ingenicoSetEmvTagDataOperationListener);

    }

    /**
     * Stores the terminal's current language in the configuration before reporting whether it was
     * chosen manually or automatically.
     */
    private void updateLanguageStatus(IngenicoStatusResponse aEmvStatusResponse) {
        ECLLanguageCode currentLanguage = IngenicoTerminalVariables.getCurrentLanguage(ingenicoRbaWrapper);
        configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(currentLanguage);
        if (aEmvStatusResponse.getEmvLanguageSelectedStatus() == IngenicoEmvLanguageSelectedStatus.MANUALLY_SELECTED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.LANGUAGE_SELECTED_MANUALLY);
        } else if (aEmvStatusResponse.getEmvLanguageSelectedStatus() == IngenicoEmvLanguageSelectedStatus.AUTOMATICALLY_SELECTED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.LANGUAGE_SELECTED_AUTOMATICALLY);
        }
    }

    /**
     * Statuses other than manual or automatic selection send nothing.
     */
    private void updateApplicationSelectedStatus(IngenicoStatusResponse aEmvStatusResponse) {
        if (aEmvStatusResponse.getEmvApplicationSelectedStatus() == IngenicoEmvApplicationSelectedStatus.MANUALLY_SELECTED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.APPLICATION_SELECTED_MANUALLY);
        } else if (aEmvStatusResponse.getEmvApplicationSelectedStatus() == IngenicoEmvApplicationSelectedStatus.AUTOMATICALLY_SELECTED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.APPLICATION_SELECTED_AUTOMATICALLY);
        }
    }

    private void updateApplicationConfirmedStatus(IngenicoStatusResponse aEmvStatusResponse) {
        if (aEmvStatusResponse.getEmvApplicationConfirmedStatus() == IngenicoEmvApplicationConfirmedStatus.CONFIRMATION_ACCEPTED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.APPLICATION_SELECTION_ACCEPTED);
        } else if (aEmvStatusResponse.getEmvApplicationConfirmedStatus() == IngenicoEmvApplicationConfirmedStatus.CONFIRMATION_REJECTED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.APPLICATION_SELECTION_REJECTED);
        }
    }

    /**
     * Only an entered offline PIN is reported.
     */
    private void updateOfflinePinStatus(IngenicoStatusResponse aEmvStatusResponse) {
        if (aEmvStatusResponse.getEmvOfflinePinEnteredStatus() == IngenicoEmvOfflinePinEnteredStatus.OFFLINE_PIN_ENTERED) {
            sendStatusUpdate(IngenicoRbaWrapperStatus.PIN_ENTRY_OFFLINE_ACCEPTED);
        }
    }

    /**
     * The state is started before it becomes current, so the previous state's onExit runs after
     * start returns. Its listener is gotoNextState.
     */
    private void startEmvWaitingConfirmation() {
        final EmvTransactionWaitingForConfirmationState.Listener listener = this::gotoNextState;
        final EmvTransactionWaitingForConfirmationState state = new EmvTransactionWaitingForConfirmationState(listener);
        state.start();
        setTransactionState(state);
    }

    /**
     * The same start-then-set order. The state gets the card data strategy.
     */
    private void startEmvWaitingResponse() {
        final EmvTransactionWaitingForResponseState.Listener listener = this::gotoNextState;
        final EmvTransactionWaitingForResponseState state = new EmvTransactionWaitingForResponseState(
            cardDataStrategy,
            listener
        );
        state.start();
        setTransactionState(state);
    }

    /**
     * Waits for the host response when no preparation TLV exists for a quick chip read.
     */
    private void startEmvAuthorization() {
        final EmvQuickChipWaitingForResponseState state = new EmvQuickChipWaitingForResponseState();
        setTransactionState(state);
        state.attach(ingenicoRbaWrapper, this, extraChargeType, transactionFlowProperties != null ? transactionFlowProperties.getOrigin() : null);
        state.start();
    }

    /**
     * The state may ask the terminal to resume its EMV flow before the authorization request is
     * built.
     */
    private void startPreparingEmvAuthRequest() {
        TransactionFlowPreparingEmvAuthRequestListener listener = new TransactionFlowPreparingEmvAuthRequestListener() {
            @Override
            public void onNeedsToResumeEmvFlowOnCardReader() {
                // Resumes the terminal's own screens through the tag data command.
                sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                flowListener.onStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        EmvPreparingAuthTransactionState preparingEmvAuthRequestTransactionState = new EmvPreparingAuthTransactionState();
        setTransactionState(preparingEmvAuthRequestTransactionState);
        preparingEmvAuthRequestTransactionState.initialize(cardDataStrategy, listener);
        preparingEmvAuthRequestTransactionState.start();
    }

    /**
     * Hands the EMV request from the card data handler to the point of sale after the overrides.
     */
    private void startEmvAuthRequest() {
        final TransactionFlowEmvAuthRequestListener listener = new TransactionFlowEmvAuthRequestListener() {

            @Override
            public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest theEmvAuthorizationRequest) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - onEmvAuthRequestDataAvailable");
                // The overrides run before the point of sale sees the request, so eligibility
                // data, DCC bypass and extra tags are already applied.
                applyAuthRequestOverrides(theEmvAuthorizationRequest);

                flowListener.onEmvAuthRequestDataAvailable(theEmvAuthorizationRequest);
                gotoNextState();
            }

            @Override
            public void onEmvAuthRequestFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };
        // Cleared before the state starts, so a confirmation failure from here on fails instead of
        // falling back to swipe.
        emvAuthRequestAllowed = false;
        final EmvAuthRequestState emvAuthRequestTransactionState = new EmvAuthRequestState();
        setTransactionState(emvAuthRequestTransactionState);
        emvAuthRequestTransactionState.setParameters(cardDataHandler.getEmvAuthorizationRequest(), listener, getTransactionType());
        emvAuthRequestTransactionState.start();
    }

    /**
     * Completes an EMV request built from terminal data. It sets the POS entry mode from tag 9F39,
     * the CVM list from 8E and the CVM results, merges in the preparation TLV, and adds amounts
     * and language.
     */
    private void prepareEmvAuthRequest(IngenicoEmvAuthorizationRequest theEmvAuthorizationRequest) {
        String rawPosEntryMode = theEmvAuthorizationRequest.getTlvData().getEmvTagValue("9F39");
        if (StringUtil.isNotBlank(rawPosEntryMode)) {
            theEmvAuthorizationRequest.setRawPosEntryMode(rawPosEntryMode);
        }
        // The mode is parsed even when the raw value is blank. The raw value is set on the request
        // only when present.
        ECLPosEntryMode posEntryMode = ECLPosEntryMode.fromCode(rawPosEntryMode);
        theEmvAuthorizationRequest.setPosEntryMode(posEntryMode);
        ECLEmvApplicationProviderRid applicationProvider = determineApplicationProvider(theEmvAuthorizationRequest.getTlvData());
        if(cardData != null) {
            cardData.setApplicationProvider(applicationProvider);
            theEmvAuthorizationRequest.setIsEmvContactFallback(cardData.isEmvContactFallback());
        }

        // The CVM list always comes from this request, replacing any earlier list.
        String cvmListHexString = theEmvAuthorizationRequest.getTlvData().getEmvTagValue("8E");
        cvmList = new CardholderValidationList(EmvCapabilityCodec.parseCvmList(cvmListHexString));

        boolean doCvmrEvaluation = true;
        // Contactless reads without tag 9F34 evaluate CVM results only for Mastercard, Amex and
        // Interac. Other providers get an outcome built from the terminal's signature flag.
        if (cardData != null && cardData.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY && !theEmvAuthorizationRequest.getTlvData().getEmvTags().contains("9F34")) {
            switch (applicationProvider) {
                case MASTERCARD:
                case AMEX:
                case INTERAC:
                    doCvmrEvaluation = true;
                    break;
                default:
                    doCvmrEvaluation = false;
            }
        }

        if (doCvmrEvaluation) {
            String cvmResultsHexString = theEmvAuthorizationRequest.getTlvData().getEmvTagValue("9F34");
            cvmResults = EmvCapabilityCodec.parseCvmResults(cvmResultsHexString);
        } else {
            CardholderValidationMethod method = CardholderValidationMethod.UNKNOWN;
            CardholderValidationRule rule = CardholderValidationRule.UNKNOWN;
            CardholderValidationFailureAction failureAction = CardholderValidationFailureAction.UNKNOWN;
            CardholderValidationResult result = CardholderValidationResult.UNKNOWN;

            // A flag equal to "1" makes the outcome a signature that is always applied. Any other
            // value, or none, leaves every part UNKNOWN.
            String ingenicoSignatureRequiredFlag = theEmvAuthorizationRequest.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.SIGNATURE_REQUIRED_FLAG.getTagId());
            if (ingenicoSignatureRequiredFlag != null && ingenicoSignatureRequiredFlag.compareTo("1") == 0) {
                method = CardholderValidationMethod.SIGNATURE;
                rule = CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL;
                failureAction = CardholderValidationFailureAction.APPLY_NEXT_METHOD;
                result = CardholderValidationResult.RESULT_UNKNOWN;
            }

            cvmResults = new CardholderValidationOutcome(method, rule, failureAction, result);
        }
        // The merged data replaces the request's TLV. The key serial numbers, encrypted track and
        // PIN data, PIN method and key date are copied from the request onto the merged data.
        IngenicoTlvData mergedTlvData = tlvDataMerger.mergeTlvData(theEmvAuthorizationRequest.getTlvData(), emvTlvData);
        mergedTlvData.setEncryptionKsn(theEmvAuthorizationRequest.getTlvData().getEncryptionKsn());
        mergedTlvData.setTrackAllEncrypted(theEmvAuthorizationRequest.getTlvData().getTrackAllEncrypted());
        mergedTlvData.setEncryptedPinBlockKsn(theEmvAuthorizationRequest.getTlvData().getEncryptedPinBlockKsn());
        mergedTlvData.setEncryptedPinBlock(theEmvAuthorizationRequest.getTlvData().getEncryptedPinBlock());
        mergedTlvData.setPinEncryptionMethod(theEmvAuthorizationRequest.getTlvData().getPinEncryptionMethod());
        // This needs cardData to be set.
        theEmvAuthorizationRequest.setCardSource(cardData.getCardSource());
        ECLMoney transactionBaseAmount = transactionFlowProperties.getTransactionBaseAmount();
        theEmvAuthorizationRequest.setTransactionBaseAmount(transactionBaseAmount);
        // As in the non-EMV request, a missing tip becomes zero in the base currency.
        if(transactionFlowProperties.useGratuityFlow()) {
            if(gratuityAmount == null) {
                gratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
            }
            theEmvAuthorizationRequest.setTransactionGratuityAmount(gratuityAmount);
        }
        theEmvAuthorizationRequest.setTransactionAuthAmount(getTransactionAuthAmount());
        mergedTlvData.setEmvKeyDate(theEmvAuthorizationRequest.getTlvData().getEmvKeyDate());
        theEmvAuthorizationRequest.setTlvData(mergedTlvData);
        // An unset language on the card falls back to the terminal's current language. A set one
        // becomes the configuration's current language.
        ECLLanguageInformation transactionLanguage = mergedTlvData.getTransactionLanguage();
        if (transactionLanguage.getLanguageCode() == ECLLanguageCode.UNSET) {
            transactionLanguage = IngenicoTerminalVariables.getCurrentLanguageInformation(ingenicoRbaWrapper);
        } else {
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(transactionLanguage.getLanguageCode());
        }
        theEmvAuthorizationRequest.setTransactionLanguage(transactionLanguage);
        applyCommonAuthRequestFields(theEmvAuthorizationRequest);
    }

    /**
     * Capabilities shared by EMV and non-EMV requests, filled in on both paths.
     */
    private void applyCommonAuthRequestFields(IngenicoTransactionFlowAuthorizationRequestBase authRequest) {
        // Only an explicit NO disables PIN entry on the reader. YES and unknown both count as
        // supported.
        authRequest.setSupportPinEntryOnCardReader(configurationHelper.doesDeviceSupportPinCvm(ingenicoRbaWrapper) != ECLTriState.NO);
        // Android on a device that is not an Axium is treated as mPOS with a dongle. Everything
        // else is non-mPOS.
        authRequest.setMPosAcceptanceDeviceMode(IngenicoRbaWrapper.isPlatformAndroid() && !IngenicoConfigurationHelper.getInstance().isAxiumDevice() ? ECLMposAcceptanceDeviceMode.MPOS_WITH_DONGLE : ECLMposAcceptanceDeviceMode.NON_MPOS);
        authRequest.setTrackDataFormat(getTrackDataFormat());
        authRequest.setTerminalOutputCapabilities(
            DeviceOperationSelector
                .INSTANCE
                .getOperation()
                .getTerminalOutputCapabilities()
        );
        authRequest.setPinLengthCapability(IngenicoDeviceRegistry.getInstance().getDeviceInformation().getPinLengthCapability());
    }

    /**
     * True if the server configuration sets IN_POS input or the device itself requires in-POS
     * confirmation. Either one disables the eligibility handlers in buildCardEligibilityChecks.
     */
    private boolean isInPosConfirmationRequired() {
        final IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();
        return (serverTerminalConfiguration != null && serverTerminalConfiguration.getTerminalCardholderInputMode() == ECLTerminalCardholderInputMode.IN_POS) ||
            configurationHelper.doesDeviceRequireInPosConfirmation();
    }

    /**
     * Last adjustments to an EMV request before the point of sale sees it: eligibility handler
     * data, DCC bypass, tags from an earlier confirmation and a tag removal.
     */
    private void applyAuthRequestOverrides(IngenicoEmvAuthorizationRequest theEmvAuthorizationRequest) {

        for (AdditionalPromptHandler promptHandler : additionalPromptHandlers) {
            promptHandler.updateAuthorizationRequest(theEmvAuthorizationRequest);
        }

        // DCC is bypassed for contactless purchases with DCC supported under in-POS confirmation
        // when the brand has no CVM limit or the amount is within it. For example, with a limit of
        // 5000, an amount of 4000 or 5000 bypasses and 6000 does not.
        if(isInPosConfirmationRequired() &&
            theEmvAuthorizationRequest.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY &&
            transactionFlowProperties.getTransactionType().isPurchase() &&
            transactionFlowProperties.getDccSupported()) {
            Map<ECLCardBrand, Long> cvmLimits = configurationHelper.getEmvContactlessCvmLimits();
            Long cvmLimit = cvmLimits.get(cardDataHandler.getCardBrand());
            if(cvmLimit == null || theEmvAuthorizationRequest.getTransactionAuthAmount().getAmount() <= cvmLimit) {
                theEmvAuthorizationRequest.setBypassDcc(true);
            }
        }

        // Tags from an earlier confirmation fill only tags the request lacks. Values already in
        // the request are kept.
        if(emvAuthorizationConfirmation != null) {
            IngenicoTlvData tlvDataFromAuthorizationConfirmation = emvAuthorizationConfirmation.getTlvData();
            if (tlvDataFromAuthorizationConfirmation != null) {
                Set<String> tags = tlvDataFromAuthorizationConfirmation.getEmvTags();
                if (!tags.isEmpty()) {
                    IngenicoTlvData tlvDataFromAuthRequest = theEmvAuthorizationRequest.getTlvData();
                    if (tlvDataFromAuthRequest != null) {
                        Set<String> tlvTagsFromAuthRequest = tlvDataFromAuthRequest.getEmvTags();
                        for (String tag : tags) {
                            if (!tlvTagsFromAuthRequest.contains(tag)) {
                                String value = tlvDataFromAuthorizationConfirmation.getEmvTagValue(tag);
                                commerceLogger.debug("adding Tag [{}] / Value [{}]", tag, value);
                                tlvDataFromAuthRequest.putEmvTagValue(tag, value);
                            }
                        }
                    }
                }
            }
        }

        IngenicoTlvData tlvDataFromAuthRequest = theEmvAuthorizationRequest.getTlvData();
        if (tlvDataFromAuthRequest != null) {
            ECLEmvApplicationProviderRid applicationProvider = determineApplicationProvider(tlvDataFromAuthRequest);
            // On non-Axium devices, contactless Discover and Diners requests drop CVM results tag
            // 9F34.
            if (!IngenicoConfigurationHelper.getInstance().isAxiumDevice() &&
                    theEmvAuthorizationRequest.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY && (applicationProvider == ECLEmvApplicationProviderRid.DISCOVER || applicationProvider == ECLEmvApplicationProviderRid.DINERS_DISCOVER)) {
                tlvDataFromAuthRequest.removeEmvTagValue("9F34");
            }
        }
    }

    /**
     * Uses the registered device information when present. Otherwise it asks the terminal through
     * the configuration helper.
     */
    private ECLTrackDataFormat getTrackDataFormat() {
        IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
        return deviceInformation != null ? deviceInformation.getTrackDataFormat() : configurationHelper.retrieveTrackDataFormat(ingenicoRbaWrapper);
    }

    /**
     * Stores the preparation TLV and checks that the expiry in the track 2 data matches the
     * application expiration date before going on.
     */
    private void startEmvTransactionPreparation() {
        final TransactionFlowEmvTransactionPreparationListener listener = new TransactionFlowEmvTransactionPreparationListener() {

            @Override
            public void onEmvTransactionPreparationDataAvailable(IngenicoEmvTransactionPreparation theEmvTransactionPreparation) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTransactionPreparation - onEmvTransactionPreparationDataAvailable");
                emvTlvData = theEmvTransactionPreparation.getTlvData();

                // Tag 57 is the EMV Track 2 Equivalent Data and 5F24 the Application Expiration
                // Date, as YYMMDD.
                String emvTrack2Data = emvTlvData.getEmvTagValue("57");
                String track2Data = emvTlvData.getEmvTagValue("5F24");

                if (emvTrack2Data != null && !emvTrack2Data.isEmpty() && track2Data != null && !track2Data.isEmpty()) {
                    // compare the expiry date after the track 2 separator with the application expiration date
                    int idx = emvTrack2Data.toUpperCase().indexOf("D") + 1;
                    // The four characters after the D separator are YYMM. For example, track data
                    // 1234D2512101 gives 2512, and 5F24 of 251231 gives 2512, which match.
                    String emvExpDate = emvTrack2Data.substring(idx, idx+4);
                    String expDate = track2Data.substring(0, 4);
                    if(emvExpDate.equalsIgnoreCase(expDate)) {
                        onStateFinished();
                    } else {
                        onStateSetTransactionFailure(IngenicoRbaWrapperError.EmvError.CardDataInvalid, false);
                    }
                } else if (transactionFlowProperties.getTransactionType().isRefund()) {
                    onStateFinished();
                } else {
                    onStateSetTransactionFailure(IngenicoRbaWrapperError.EmvError.CardDataInvalid, false);
                }
            }

            @Override
            public void onEmvTransactionPreparationFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTransactionPreparation - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvTransactionPreparationState emvTransactionPreparationTransactionState = new EmvTransactionPreparationState();
        setTransactionState(emvTransactionPreparationTransactionState);
        emvTransactionPreparationTransactionState.init(ingenicoRbaWrapper, this, listener);
        emvTransactionPreparationTransactionState.start();
    }

    /**
     * Adjusts the terminal's CVM capabilities for this transaction, writes them back to the reader
     * and continues.
     */
    private void startEmvTerminalCapabilities() {
        final TransactionFlowEmvTerminalCapabilitiesListener listener = new TransactionFlowEmvTerminalCapabilitiesListener() {

            @Override
            public void onEmvTerminalCapabilitiesDataAvailable(IngenicoEmvTerminalCapabilities theEmvTerminalCapabilities) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTerminalCapabilities - onEmvTerminalCapabilitiesDataAvailable");
                // Works on a new capabilities object built from the received one before sending
                // it.
                IngenicoEmvTerminalCapabilities newTerminalCapabilities = new IngenicoEmvTerminalCapabilities(theEmvTerminalCapabilities);
                Set<EmvTerminalCvmCapabilityType > newTerminalCvmCapabilities = newTerminalCapabilities.getCvmCapabilities();
                IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();
                ECLCountryCode terminalCountryCode = configurationHelper.getTerminalCountryCode();
                ECLPinlessDebitPreference pinlessDebitPreference = serverTerminalConfiguration != null ? serverTerminalConfiguration.getPinlessDebitPreference() : null;

                // Pinless debit drops all three PIN methods when enabled, the AID is a common
                // debit AID and the amount is below the threshold. For example, with a threshold
                // of 5000, an amount of 4999 drops them and 5000 does not.
                if (pinlessDebitPreference != null && pinlessDebitPreference.isPinlessDebitEnabled()
                        && ECLEmvApplicationProviderRid.isCommonDebitAid(newTerminalCapabilities.getAid())
                        && getTransactionAuthAmount().getAmount() < pinlessDebitPreference.getPinlessDebitThresholdAmount().getAmount()) {
                    Set<EmvTerminalCvmCapabilityType > pinCvmCapabilities = EnumSet.of(
                            EmvTerminalCvmCapabilityType.PLAINTEXT_PIN_VERIFICATION_BY_ICC,
                            EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE,
                            EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_OFFLINE
                    );
                    newTerminalCvmCapabilities.removeAll(pinCvmCapabilities);
                } else if (terminalCountryCode == ECLCountryCode.CA || isAuthorizingOffline()) {
                    newTerminalCvmCapabilities.remove(EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE);
                }

                IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);
                ingenicoOperation.setEmvTerminalCapabilities(newTerminalCapabilities);
                onStateFinished();
            }

            @Override
            public void onEmvTerminalCapabilitiesFailure() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTerminalCapabilities - onEmvTerminalCapabilitiesFailure");
                onStateSetTransactionFailure(IngenicoRbaWrapperError.GeneralError.GeneralError, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvTerminalCapabilitiesState emvTransactionTerminalCapabilitiesState = new EmvTerminalCapabilitiesState();
        setTransactionState(emvTransactionTerminalCapabilitiesState);
        emvTransactionTerminalCapabilitiesState.init(ingenicoRbaWrapper, this, listener);
        emvTransactionTerminalCapabilitiesState.start();
    }

    /**
     * Asks the point of sale to choose an application, unless there is just one.
     */
    private void startEmvExtApplicationSelectionRequest() {

        final TransactionFlowEmvExtApplicationSelectionRequestListener listener = new TransactionFlowEmvExtApplicationSelectionRequestListener() {
            @Override
            public void onEmvExtApplicationSelectionRequestDataAvailable(IngenicoEmvExtApplicationSelectionRequest theEmvExtApplicationSelectionRequest) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvExtApplicationSelectionRequest - onEmvExtApplicationSelectionRequestDataAvailable");

                // A single application is answered automatically through the queued selection
                // response, which is still subject to that method's state check.
                if (theEmvExtApplicationSelectionRequest.getApplicationList().size() == 1) {
                    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvExtApplicationSelectionRequest - only 1 application so selecting by default");
                    IngenicoEmvExtApplicationSelectionResponse response = new IngenicoEmvExtApplicationSelectionResponse((ECLEmvApplication) theEmvExtApplicationSelectionRequest.getApplicationList().get(0));
                    sendEmvApplicationSelectionResponse(response);
                } else {
                    flowListener.onEmvExtApplicationSelectionRequired(theEmvExtApplicationSelectionRequest.getApplicationList());
                }
            }

            @Override
            public void onEmvExtApplicationSelectionRequestFailure() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvExtApplicationSelectionRequest - onEmvExtApplicationSelectionRequestFailure");
                onStateSetTransactionFailure(IngenicoRbaWrapperError.GeneralError.GeneralError, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvExtApplicationSelectionRequestState emvExtApplicationSelectionRequestTransactionState = new EmvExtApplicationSelectionRequestState();
        setTransactionState(emvExtApplicationSelectionRequestTransactionState);
        emvExtApplicationSelectionRequestTransactionState.attach(ingenicoRbaWrapper, listener);
        emvExtApplicationSelectionRequestTransactionState.start();
    }

    /**
     * Sends the chosen application to the terminal and continues on success.
     */
    private void startEmvExtAppSelectionResponse(final IngenicoEmvExtApplicationSelectionResponse theEmvExtApplicationSelectionResponse) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.onStateEmvExtApplicationSelectionResponse");
        final TransactionFlowEmvExtApplicationSelectionResponseListener listener = new TransactionFlowEmvExtApplicationSelectionResponseListener() {
            @Override
            public void onEmvExtApplicationSelectionResponseSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.onStateEmvExtApplicationSelectionResponse - Success");
                onStateFinished();
            }

            @Override
            public void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError theError) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.onStateEmvExtApplicationSelectionResponse - Failure -> " + theError);
                onStateSetTransactionFailure(theError, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvExtApplicationSelectionResponseState emvExtApplicationSelectionResponseTransactionState = new EmvExtApplicationSelectionResponseState();
        setTransactionState(emvExtApplicationSelectionResponseTransactionState);
        emvExtApplicationSelectionResponseTransactionState.attach(ingenicoRbaWrapper, listener);
        emvExtApplicationSelectionResponseTransactionState.setResponse(theEmvExtApplicationSelectionResponse);
        emvExtApplicationSelectionResponseTransactionState.start();
    }

    /**
     * Decides how the flow recovers when an authorization confirmation reports an error. It can
     * restart a swipe in EMV mode, fall back to swipe after card removal, show the failure on an
     * Axium device, or fail the transaction.
     */
    private void handleEmvAuthConfirmationFailure(IngenicoRbaWrapperError theError, boolean needToWaitForCardRemovedIfErrorAllowsFallback) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.handleEmvAuthConfirmationFailure");

        // A magstripe read with a preparation flag restarts the reader in EMV mode and clears the
        // flag, so the next attempt does not take this branch again.
        if (isSwipeCardPendingPreparation()) {
            transactionPreparationResponseReceived = false;
            putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(true);
        } else {
            // These status updates are sent before the decision below, so the point of sale sees
            // card removed or the remove prompt either way.
            switch(theError.getCode()) {
                case CardRemoved:
                    sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
                    break;
                case CancelledCardReadOnDevice:
                    if (cardSource == IngenicoCardSource.CHIP_CONTACT || cardSource == IngenicoCardSource.QUICK_CHIP_CONTACT) {
                        sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
                    }
                    break;
                default:
                    break;
            }

            // Card-not-supported and invalid card data fall back to swipe only before the EMV
            // authorization request started.
            if (emvAuthRequestAllowed && isCardFallbackError(theError)) {
                cardReaderModes.inSwipeFallback(transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.SWIPE));
                if (needToWaitForCardRemovedIfErrorAllowsFallback) {
                    // With the flag, a card still inserted fails the transaction as
                    // card-must-be-removed. Otherwise the flow advances as WAIT_FOR_CARD_REMOVED.
                    final WaitForCardRemovedState.Listener listener = cardInserted -> {
                        if (cardInserted) {
                            commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: Failure -> " + IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved);
                            onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved, false);
                        } else {
                            gotoNextState();
                        }
                    };
                    WaitForCardRemovedState state = new WaitForCardRemovedState(ingenicoRbaWrapper, listener);
                    setTransactionState(state);
                    state.start();
                } else {
                    // Without the flag, the initial remove-card state handles the wait.
                    onStateWaitForCardRemoval(true);
                }
            } else if(theError.getCode() == IngenicoRbaWrapperError.Code.CancelledCardReadOnDevice && IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
                // An Axium device shows the cancel on the reader instead of the generic failure.
                commerceLogger.debug("DefaultTransactionFlow.handleEmvAuthConfirmationFailure cancelling txn from card reader on PIN entry");
                final TransactionFailWithDisplayTransactionState state = new TransactionFailWithDisplayTransactionState(theError);
                state.configure(ingenicoRbaWrapper, this, false);
                setTransactionState(state);
                state.start();
            } else {
                onStateSetTransactionFailure(theError, false);
            }

        }
    }

    /**
     * Collects the terminal's final confirmation after authorization, applies any reversal and CVM
     * capture, reports it, then advances now, after a delay, or waits while the strategy is
     * suspended.
     */
    void startEmvAuthConfirmation() {
        final TransactionFlowEmvAuthConfirmationListener listener = new TransactionFlowEmvAuthConfirmationListener() {

            @Override
            public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation theEmvAuthorizationConfirmation) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - onEmvAuthConfirmationDataAvailable");
                if (approved) {
                    // With reversal allowed, an approval that the card does not confirm becomes a
                    // reversal, and approved turns false.
                    if(transactionFlowProperties.isReverseAllowed() && !isConfirmationApproved(theEmvAuthorizationConfirmation)) {
                        onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_REVERSING);
                        approved = false;
                    } else {
                        captureCvmData(theEmvAuthorizationConfirmation);
                    }
                }
                theEmvAuthorizationConfirmation.setCardSource(cardData.getCardSource());
                flowListener.onEmvAuthConfirmationDataAvailable(theEmvAuthorizationConfirmation);

                // When the card must be removed, the strategy's partial approval or credit
                // surcharge hooks run first. The flow then advances after the approval message's
                // display time, unless another state took over meanwhile.
                if(cardDataStrategy.isAwaitingCardRemoval()) {
                    if(partiallyApproved) {
                        cardDataStrategy.onTransactionEnd();
                    } else if(surchargeDeclined && extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE) {
                        cardDataStrategy.onTransactionStart();
                    }

                    gotoNextStateAfterDelay(currentState, IngenicoPredefinedMessageType.TXN_APPROVED.getDisplayTime().intValue());
                } else if(!cardDataStrategy.isSuspended()) {
                    // A suspended strategy is left to continue the flow itself.
                    onStateFinished();
                }
            }

            @Override
            public void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - Failure -> " + error);
                handleEmvAuthConfirmationFailure(error, IngenicoConfigurationHelper.getInstance().isAxiumDevice());
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvAuthConfirmationState emvAuthConfirmationTransactionState = new EmvAuthConfirmationState();
        setTransactionState(emvAuthConfirmationTransactionState);
        // The state knows the current approval and whether reversal is allowed, and gets a stored
        // confirmation when one exists.
        emvAuthConfirmationTransactionState.setParameters(ingenicoRbaWrapper, listener, approved, transactionFlowProperties.isReverseAllowed());
        if(emvAuthorizationConfirmation != null) {
            emvAuthConfirmationTransactionState.setEmvAuthorizationConfirmation(emvAuthorizationConfirmation);
        }
        emvAuthConfirmationTransactionState.start();
    }

    /**
     * A quick chip confirmation arrives before authorization. It is stored, turned into an EMV
     * request with QUICKCHIP entry type, and routed to authorization.
     */
    private void startQuickChipAuthConfirmation() {
        final TransactionFlowEmvAuthConfirmationListener listener = new TransactionFlowEmvAuthConfirmationListener() {

            @Override
            public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation theEmvAuthorizationConfirmation) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmationForQuickChip - onEmvAuthConfirmationDataAvailable");
                // Kept so routeEmvAuthResponse can later stamp the approval on it, and so its tags
                // fill gaps in the request.
                DefaultTransactionFlow.this.emvAuthorizationConfirmation = theEmvAuthorizationConfirmation;
                onStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
                IngenicoRequestMapper authorizationRequestFactory = new IngenicoRequestMapper();
                IngenicoEmvAuthorizationRequest emvAuthorizationRequest = authorizationRequestFactory.buildEmvAuthorizationRequestFromTlv(theEmvAuthorizationConfirmation.getTlvData(), getTransactionType());
                emvAuthorizationRequest.setEmvCardEntryType(ECLEmvCardEntryType.QUICKCHIP);
                prepareEmvAuthRequest(emvAuthorizationRequest);
                cardDataHandler = new EmvCardData(emvAuthorizationRequest);
                // Continues to eligibility or authorization without gotoNextState.
                routeAfterCardEligibility();
            }

            @Override
            public void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmationForQuickChip - Failure -> " + error);
                handleEmvAuthConfirmationFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvAuthConfirmationState emvAuthConfirmationTransactionState = new EmvAuthConfirmationState();
        setTransactionState(emvAuthConfirmationTransactionState);
        emvAuthConfirmationTransactionState.setParameters(ingenicoRbaWrapper, listener, approved, transactionFlowProperties.isReverseAllowed());
        emvAuthConfirmationTransactionState.start();
    }

    /**
     * Same as the quick chip path without the entry type or remove prompt. It is used for
     * unattended contactless reads with no preparation TLV.
     */
    private void startEmvAuthConfirmationBeforeAuthRequest() {
        final TransactionFlowEmvAuthConfirmationListener listener = new TransactionFlowEmvAuthConfirmationListener() {
            @Override
            public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation theEmvAuthorizationConfirmation) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmationReceivedBeforeAuthRequest - onEmvAuthConfirmationDataAvailable");
                emvAuthorizationConfirmation = theEmvAuthorizationConfirmation;
                IngenicoRequestMapper authorizationRequestFactory = new IngenicoRequestMapper();
                IngenicoEmvAuthorizationRequest emvAuthorizationRequest = authorizationRequestFactory.buildEmvAuthorizationRequestFromTlv(theEmvAuthorizationConfirmation.getTlvData(), getTransactionType());
                prepareEmvAuthRequest(emvAuthorizationRequest);
                cardDataHandler = new EmvCardData(emvAuthorizationRequest);
                routeAfterCardEligibility();
            }

            @Override
            public void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmationReceivedBeforeAuthRequest - Failure -> " + error);
                handleEmvAuthConfirmationFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvAuthConfirmationState emvAuthConfirmationTransactionState = new EmvAuthConfirmationState();
        setTransactionState(emvAuthConfirmationTransactionState);
        emvAuthConfirmationTransactionState.setParameters(ingenicoRbaWrapper, listener, approved, transactionFlowProperties.isReverseAllowed());
        emvAuthConfirmationTransactionState.start();
    }

    /**
     * Fills the CVM list and results from the confirmation only when no earlier step set them, so
     * request-derived or signature-rule values win.
     */
    private void captureCvmData(IngenicoEmvAuthorizationConfirmation theEmvAuthorizationConfirmation) {
        if (cvmList == null) {
            String cvmListHexString = theEmvAuthorizationConfirmation.getTlvData().getEmvTagValue("8E");
            cvmList = new CardholderValidationList(EmvCapabilityCodec.parseCvmList(cvmListHexString));
        }
        if (cvmResults == null) {
            String cvmResultsHexString = theEmvAuthorizationConfirmation.getTlvData().getEmvTagValue("9F34");
            cvmResults = EmvCapabilityCodec.parseCvmResults(cvmResultsHexString);
        }
    }

    /**
     * Approved only if the confirmation's response code is APPROVED or COMPLETED. A missing code
     * counts as not approved.
     */
    static boolean isConfirmationApproved(final IngenicoEmvAuthorizationConfirmation authorizationConfirmation) {
        IngenicoTlvData tlvData = authorizationConfirmation.getTlvData();
        String responseCodeString = tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
        if(responseCodeString != null) {
            IngenicoConfirmationResponseCode responseCode = IngenicoConfirmationResponseCode.getByCode(responseCodeString);
            return responseCode == IngenicoConfirmationResponseCode.APPROVED || responseCode == IngenicoConfirmationResponseCode.COMPLETED;
        }
        return false;
    }

    /**
     * Only these two EMV errors allow a swipe fallback.
     */
    private boolean isCardFallbackError(IngenicoRbaWrapperError error) {
        return error == IngenicoRbaWrapperError.EmvError.CardNotSupported ||
            error == IngenicoRbaWrapperError.EmvError.CardDataInvalid;
    }

    /**
     * Restarts the card read from the transaction type step. Strategy and handler are cleared, and
     * emvMode limits the reader to EMV interfaces. Only a started soft reset continues the flow; a
     * failure is only logged.
     */
    public void putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(boolean emvMode){
        cardDataStrategy = null;
        cardDataHandler = null;

        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead - enter");
        cardReadRedoPending = true;

        if (emvMode) {
            commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead - disable non-emv interfaces");
            cardReaderModes.inEMVMode();
        }

        IngenicoTerminalSoftResetOperationListener localSoftResetListener = new IngenicoTerminalSoftResetOperationListener() {

            @Override
            public void onTerminalSoftResetStarted() {
                commerceLogger.info("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead::onTerminalSoftResetStarted()");
                IngenicoOperation operation = new IngenicoOperation(ingenicoRbaWrapper);
                operation.playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
                // After the beep, SET_TXN_TYPE leads to the amount and then a new card read.
                onStateSetTransactionType();
            }

            @Override
            public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
                commerceLogger.error("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead {}", error);
            }
        };

        IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);
        ingenicoOperation.putCardReaderInReadyToStartMode(localSoftResetListener);
    }

    /**
     * Takes the terminal offline and then sets the transaction type again. Success and failure
     * both continue.
     */
    public void setCardReaderOfflineAndThenSetTransactionTypeForEmvCardRead() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow::setCardReaderOfflineAndThenSetTransactionTypeForEmvCardRead - enter");

        cardReadRedoPending = true;

        // Status refresh is re-enabled before the offline request.
        ingenicoRbaWrapper.enableRefreshStatus();
        IngenicoSetTerminalOfflineOperationListener offlineListener = new IngenicoSetTerminalOfflineOperationListener() {

            @Override
            public void onSetTerminalOfflineStarted() {
                commerceLogger.info("IngenicoOperation::setTerminalOffline::onSetTerminalOfflineStarted()");
                onStateSetTransactionType();
            }

            @Override
            public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError error) {
                commerceLogger.error("IngenicoOperation::setTerminalOffline::onSetTerminalOfflineFailure() {}", error);
                onStateSetTransactionType();
            }
        };
        IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);
        ingenicoOperation.setTerminalOffline(offlineListener, false);
    }

    /**
     * The flag is passed through and the offline request is not forced.
     */
    public void onStateSetTransactionFailure(IngenicoRbaWrapperError error, boolean externalError) {
        onStateSetTransactionFailure(error, externalError, false);
    }

    /**
     * Every failure goes through EmvTransactionFailedState. That state reports the error through
     * the listener when it chooses to, then advances to finalization.
     */
    public void onStateSetTransactionFailure(IngenicoRbaWrapperError error, boolean externalError, boolean forceSendOfflineToCardReader) {
        commerceLogger.debug("DefaultTransactionFlow:onStateSetTransactionFailure error = {}, external? {}", error, externalError);
        final TransactionFlowEmvTransactionFailedListener listener = new TransactionFlowEmvTransactionFailedListener() {
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }

            @Override
            public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {
                flowListener.onEmvTransactionFailed(error);
                onStateFinished();
            }

            @Override
            public void onEmvTransactionFailed() {
                onStateFinished();
            }
        };

        final EmvTransactionFailedState emvTransactionFailedTransactionState = new EmvTransactionFailedState();
        setTransactionState(emvTransactionFailedTransactionState);
        emvTransactionFailedTransactionState.init(ingenicoRbaWrapper, this, listener, error, externalError, forceSendOfflineToCardReader);
        emvTransactionFailedTransactionState.start();

    }

    /**
     * Only a contact chip with the flag lets the device operation wait for card removal.
     * Everything else completes at once.
     */
    private void proceedToEmvTransactionComplete(boolean checkCardRemovalForEmvContact) {
        boolean shouldCheckCardRemoval = checkCardRemovalForEmvContact && cardSource == IngenicoCardSource.CHIP_CONTACT;
        if (shouldCheckCardRemoval) {
            DeviceOperationSelector.INSTANCE.getOperation().proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(this);
        } else {
            startEmvTransactionCompleteTransactionState();
        }
    }

    /**
     * Marks the reader transaction complete and tells the point of sale, then finalizes through
     * gotoNextState.
     */
    public void startEmvTransactionCompleteTransactionState() {
        final TransactionFlowEmvTransactionCompletedListener listener = new TransactionFlowEmvTransactionCompletedListener() {

            @Override
            public void onEmvTransactionCompleted() {
                // The strategy's onTransactionCancel hook runs before the completion is reported.
                cardDataStrategy.onTransactionCancel();
                onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_COMPLETED);
                flowListener.onEmvTransactionCompleted();
                onStateFinished();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvTransactionCompletedState emvTransactionCompleteTransactionState = new EmvTransactionCompletedState();
        setTransactionState(emvTransactionCompleteTransactionState);
        emvTransactionCompleteTransactionState.setCompletedListener(listener);
        emvTransactionCompleteTransactionState.start();
    }

    void markCardReaderResetPending() {
        cardReaderResetPending = true;
    }

    /**
     * A quick chip read without preparation TLV stamps the result on the stored confirmation and
     * starts confirmation, unless the current state accepts the response itself. Other reads go
     * through EmvAuthResponseState.
     */
    private void routeEmvAuthResponse(IngenicoEmvAuthorizationResponse theEmvAuthorizationResponse) {
        if (isQuickChipWithoutTlv()) {
            finishQuickChipAuthResponse(theEmvAuthorizationResponse);
            if(!currentState.isEmvAuthorizationAccepted(theEmvAuthorizationResponse)) {
                startEmvAuthConfirmation();
            }
        } else {
            startEmvAuthResponseState(theEmvAuthorizationResponse);
        }
    }

    /**
     * Applies the result and has the state send it to the reader.
     */
    private void startEmvAuthResponseState(IngenicoEmvAuthorizationResponse theEmvAuthorizationResponse) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow::onStateEmvAuthResponse");
        final TransactionFlowEmvAuthResponseListener listener = new TransactionFlowEmvAuthResponseListener() {
            @Override
            public void onEmvAuthResponseSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse - Success");
                onStateFinished();
            }

            @Override
            public void onEmvAuthResponseFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse - Failure -> " + error);
                onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final EmvAuthResponseState emvAuthResponseTransactionState = new EmvAuthResponseState();
        setTransactionState(emvAuthResponseTransactionState);
        applyAuthorizationResult(theEmvAuthorizationResponse);
        // The response is displayed by the flow rather than the terminal when a confirmation was
        // captured early or the strategy defers prompts.
        boolean shouldManuallyDisplayAuthResponseOnCardReader = (emvAuthorizationConfirmation != null) || cardDataStrategy.isDeferredPrompt();
        emvAuthResponseTransactionState.setParameters(
            ingenicoRbaWrapper,
            this,
            theEmvAuthorizationResponse,
            shouldManuallyDisplayAuthResponseOnCardReader,
            extraChargeType,
            listener,
            transactionFlowProperties != null ? transactionFlowProperties.getOrigin() : null
        );
        emvAuthResponseTransactionState.start();
    }

    /**
     * On approval, writes the APPROVED response code, as UTF-8 bytes in hex, into the stored
     * confirmation. isConfirmationApproved then reads it as approved.
     */
    private void finishQuickChipAuthResponse(IngenicoEmvAuthorizationResponse theEmvAuthorizationResponse) {
        applyAuthorizationResult(theEmvAuthorizationResponse);
        if(approved) {
            byte[] approvedBytes = IngenicoConfirmationResponseCode.APPROVED.getCode().getBytes(StandardCharsets.UTF_8);
            emvAuthorizationConfirmation.getTlvData()
                .putNonEmvTagValue(
                    IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId(),
                    HexDataUtil.byteArrayToHexString(approvedBytes)
            );
        }
    }

    /**
     * Deferred prompts go to the stored confirmation or to verification. Otherwise the flow waits
     * for the terminal's confirmation.
     */
    private void handleEmvAuthResponseStep() {
        if(cardDataStrategy.isDeferredPrompt()) {
            if (emvAuthorizationConfirmation != null) {
                startEmvAuthConfirmation();
            } else {
                startCardholderVerification(false);
            }
        } else {
            startEmvWaitingConfirmation();
        }
    }

    /**
     * surchargeDeclined can be true only for an approved response. partiallyApproved is set from
     * the exact result alone.
     */
    private void applyAuthorizationResult(IngenicoEmvAuthorizationResponse theEmvAuthorizationResponse) {
        approved = ECLTransactionAuthorizationResult.isApproved(theEmvAuthorizationResponse.getTransactionAuthorizationResult());
        partiallyApproved = theEmvAuthorizationResponse.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
        surchargeDeclined = approved && theEmvAuthorizationResponse.getSurchargeStatus() == ECLSurchargeStatus.DECLINED;
    }

    /**
     * Always returns a new amount: the base, plus the tip when gratuity is on and a tip exists.
     * For example, a base of 2000 and a tip of 300 give 2300.
     */
    public ECLMoney getTransactionAuthAmount() {
        ECLMoney transactionBaseAmount = transactionFlowProperties.getTransactionBaseAmount();
        ECLMoney authAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), transactionBaseAmount.getAmount());
        if(transactionFlowProperties.useGratuityFlow() && gratuityAmount != null) {
            authAmount = ECLMoneyUtil.add(authAmount, gratuityAmount);
        }
        return authAmount;
    }

    IngenicoTransactionType getTransactionType() {
        return transactionFlowProperties.getTransactionType();
    }

    public void onStateWaitForCardRemoval(boolean isInitial) {
        onStateWaitForCardRemoval(isInitial, false);
    }

    /**
     * The initial and later removal states report different flow states, so gotoNextState takes a
     * different branch after each. bypassInitialCheck is passed to both.
     */
    public void onStateWaitForCardRemoval(boolean isInitial, boolean bypassInitialCheck) {
        final EmvTransactionRemoveCardState.Listener listener = this::gotoNextState;
        final IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);
        final EmvTransactionRemoveCardState state;

        if (isInitial) {
            state = new EmvTransactionRemoveCardInitialState(ingenicoOperation, listener, bypassInitialCheck);
        } else {
            state = new EmvTransactionRemoveCardState(ingenicoOperation, listener, bypassInitialCheck);
        }

        setTransactionState(state);
        state.start();
    }


    /**
     * Card removal is needed first only when CVM results exist and ask for signature capture.
     */
    private boolean isCardRemovalRequiredByCvm() {
        return (cvmResults != null) && cvmResults.needsSignatureCapture();
    }

    /**
     * Hands the CVM results, card data, signature option and country to the verification state.
     * Signature requests and captures are forwarded to the point of sale.
     */
    private void startCardholderVerification(boolean checkCardRemoval) {
        final TransactionFlowCardholderVerificationListener listener = new TransactionFlowCardholderVerificationListener() {

            @Override
            public void onCardholderVerificationSuccess() {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - Success");
                onStateFinished();
            }

            @Override
            public void onCardholderVerificationFailure(IngenicoRbaWrapperError error, boolean errorEvenIfResponseSuccessful) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - Failure -> " + error);
                onStateSetTransactionFailure(error, errorEvenIfResponseSuccessful);
            }

            @Override
            public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse theSignatureCaptureResponse) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - onSignatureCaptureDataAvailable");
                flowListener.onSignatureCaptureDataAvailable(theSignatureCaptureResponse);
            }

            @Override
            public void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason) {
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - onSignatureRequired");
                flowListener.onSignatureRequired(signatureRequestReason);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                sendStatusUpdate(status);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        final CardholderVerificationState cardholderVerificationTransactionState = new CardholderVerificationState();
        setTransactionState(cardholderVerificationTransactionState);
        cardholderVerificationTransactionState.initialize(
            ingenicoRbaWrapper,
            listener,
            cvmResults,
            cardData,
            transactionFlowProperties.getSignatureOption(),
            configurationHelper.getTerminalCountryCode(),
            checkCardRemoval
        );
        cardholderVerificationTransactionState.start();
    }

    /**
     * Starts over from the modes in the properties, discarding fallback and removal changes.
     */
    void resetCardReaderModes() {
        cardReaderModes = new CardReaderModes(transactionFlowProperties.getSupportedCardReaderModes());
    }

    public boolean isCardRemovedPromptNotificationSent() {
        return cardRemovedPromptNotificationSent;
    }

    public void setCardRemovedPromptNotificationSent(boolean sent) {
        cardRemovedPromptNotificationSent = sent;
    }

    /**
     * The remove-card prompt is always recorded, even when no listener is set.
     */
    public void sendStatusUpdate(IngenicoRbaWrapperStatus status) {
        if(status == IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED) {
            cardRemovedPromptNotificationSent = true;
        }

        if(flowListener != null) {
            flowListener.onStatusUpdate(status);
        }
    }

    /**
     * Updates the configuration's language and reports it with the terminal's country.
     */
    private void applyLanguageChange(ECLLanguageCode language) {
        configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(language);
        if(flowListener != null) {
            flowListener.onLanguageChangedOnCardReader(new ECLLanguageInformation(
                language,
                configurationHelper.getTerminalCountryCode()
            ));
        }
    }

    /**
     * The old state's onExit always runs before the swap. A null state is accepted and only
     * logged.
     */
    public void setTransactionState(BaseTransactionState state) {
        if(currentState == null) {
            commerceLogger.error("unexpected null");
        } else {
            currentState.onExit();
        }
        if(state == null) {
            commerceLogger.error("setting to null");
        }
        commerceLogger.debug("set state to {} from {}",
            state == null ? "null" : state.getState().toString(),
            currentState == null ? "null" : currentState.getState().toString()
        );
        currentState = state;
    }

    /**
     * Each call skips exactly one later form entry response.
     */
    public void ignoreNextFormResponse() {
        ++ignoredFormResponseCount;
    }

    /**
     * Passes terminal message identifiers to the current state.
     */
    void handleMessageId(MESSAGE_ID messageId) {
        currentState.handleRbaMessage(messageId);
    }

    /**
     * Signature can be cancelled. Authorization states allow a cancel only when no response is
     * awaited. Confirmation, completion, failure and finalized states cannot cancel, and every
     * other state, or no state, cancels the transaction.
     */
    public CancelAction doWhatWithCancel(boolean notWaitingForResponse) {
        if(null != currentState) {
            TransactionFlowState s = currentState.getState();
            commerceLogger.info("[INGENICO] - doWhatWithCancel (state: {})", s);
            switch(s) {
                case CARDHOLDER_VERIFICATION:
                    return CancelAction.cancelSignature;
                case EMV_TXN_AUTH_REQUEST:
                case EMV_TXN_AUTH_WAITING_RESPONSE:
                case EMV_TXN_AUTH_WAITING_RESPONSE_QUICKCHIP:
                case TXN_AUTH_REQUEST:
                case TXN_AUTH_WAITING_RESPONSE:
                    return notWaitingForResponse
                        ? CancelAction.cancelTransaction
                        : CancelAction.unableToCancel;
                case EMV_TXN_WAITING_CONFIRMATION:
                case EMV_TXN_COMPLETE:
                case EMV_TXN_FAILED:
                case FINALIZED:
                    return CancelAction.unableToCancel;
                default:
                    break;
            }
        }
        return CancelAction.cancelTransaction;
    }

    /**
     * Terminal responses as the flow sees them. Simple messages go to the current state by message
     * ID, while card read, card status, EMV status, preparation, request and confirmation messages
     * get flow-level handling first.
     */
    private class RbaResponseHandler extends DefaultResponseHandler {

        @Override
        public void handleOffline(OfflineResponse theResponse) {
            handleMessageId(MESSAGE_ID.M00_OFFLINE);
        }

        @Override
        public void handleCardStatus(CardStatusResponse theResponse) {
            IngenicoCardStatus status = theResponse.getCardStatus();
            if(status != null) {
                commerceLogger.debug("RbaResponseHandler::handleCardStatus - status = {}", status);

                // A removed card is reported and the strategy is told whether the current state
                // still needs a card inserted.
                if(status == IngenicoCardStatus.REMOVED) {
                    sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
                    if(cardDataStrategy != null) {
                        cardDataStrategy.onEligibilityLookupChanged(currentState.isCardInsertionRequired());
                    }
                }
            } else {
                commerceLogger.debug("RbaResponseHandler::handleCardStatus - NULL status");
            }
            // The state also receives every card status, including a null status.
            currentState.handleStatusUpdate(theResponse);
        }

        /**
         * A hard reset of the device always fails the transaction.
         */
        @Override
        public void handleHardReset(HardResetResponse theResponse) {
            onStateSetTransactionFailure(IngenicoRbaWrapperError.DeviceError.DeviceHardReset, false);
        }

        @Override
        public void handleAmount(AmountResponse theResponse) {
            handleMessageId(MESSAGE_ID.M13_AMOUNT);
        }

        @Override
        public void handleSignature(SignatureResponse theResponse) {
            handleMessageId(MESSAGE_ID.M20_SIGNATURE);
        }

        @Override
        public void handleAlphaNumericInput(AlphaNumericInputResponse theResponse) {
            handleMessageId(theResponse.getMessageId());
        }

        @Override
        public void handleFormEntry(FormEntryResponse theResponse) {
            // Form entries are swallowed while the ignore count is positive, and each swallowed
            // one lowers it by one.
            if(ignoredFormResponseCount == 0) {
                handleMessageId(MESSAGE_ID.M24_FORM_ENTRY);
            } else {
                commerceLogger.debug("RbaResponseHandler::handleFormEntry - ignored form entry response");
                --ignoredFormResponseCount;
            }
        }

        @Override
        public void handleUpdateFormElement(UpdateFormElementResponse theResponse) {
            handleMessageId(MESSAGE_ID.M70_UPDATE_FORM_ELEMENT);
        }

        /**
         * Records the card source and builds the strategy for it before the state sees the read,
         * so the state can use both.
         */
        @Override
        public void handleCardRead(CardReadResponse theResponse) {
            cardSource = theResponse.getCardSource();
            // On IP connections, swipes, and manual entry on non-Axium devices, a wait message is
            // shown without a listener.
            if(ingenicoRbaWrapper != null &&
                ingenicoRbaWrapper.getCurrentConnectivitySettings().isIPBased() &&
                (cardSource == IngenicoCardSource.SWIPE ||
                    cardSource == IngenicoCardSource.SWIPE2 ||
                    (cardSource == IngenicoCardSource.MANUAL_ENTRY &&
                        !IngenicoConfigurationHelper.getInstance().isAxiumDevice()))) {
                IngenicoOperation operation = new IngenicoOperation(ingenicoRbaWrapper);
                IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.WAIT_PLEASE);
                operation.showPredefinedMessage(request, null);
            }
            cardDataStrategy = CardDataProcessingStrategy.createForCardSource(cardSource, DefaultTransactionFlow.this, ingenicoRbaWrapper);
            currentState.handleCardRead(theResponse);
        }

        @Override
        public void handlePinEntry(PinEntryResponse theResponse) {
            handleMessageId(MESSAGE_ID.M31_PIN_ENTRY);
        }

        @Override
        public void handleEmvInitiation(EmvInitiationResponse theResponse) {
            handleMessageId(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
        }

        @Override
        public void handleEmvStatus(EmvStatusResponse theResponse) {
            onEmvStatusResponse(theResponse);
        }

        @Override
        public void handleEmvPreparation(EmvPreparationResponse theResponse) {
            startEmvTransactionPreparation();
        }

        /**
         * Builds the EMV request from terminal data. A contactless read that is no longer allowed
         * is stopped and armed for a restart. Otherwise the request is completed, wrapped as card
         * data and routed on unless something holds it.
         */
        @Override
        public void handleEmvAuthorizationRequest(EmvAuthorizationRequestResponse theResponse) {
            IngenicoRequestMapper authorizationRequestFactory = new IngenicoRequestMapper();
            IngenicoEmvAuthorizationRequest emvAuthorizationRequest = authorizationRequestFactory.buildEmvAuthorizationRequest(ingenicoRbaWrapper, getTransactionType());
            // Proximity being removed from the modes after the read means this contactless read
            // must not go on. The stop soft reset's outcome is only logged.
            if(cardSource == IngenicoCardSource.CHIP_PROXIMITY && !cardReaderModes.isIncluded(IngenicoCardReaderMode.CHIP_PROXIMITY)) {
                cardReaderResetPending = true;
                cardReaderModes.removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
                cardReaderModes.removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);

                IngenicoOperation operation = new IngenicoOperation(ingenicoRbaWrapper);
                operation.performTerminalSoftReset(IngenicoSoftResetType.ACTION_STOP, new IngenicoTerminalSoftResetOperationListener() {

                    @Override
                    public void onTerminalSoftResetStarted() {
                        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: handleEmvAuthorizationRequest - onTerminalSoftResetStarted");
                    }

                    @Override
                    public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
                        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: handleEmvAuthorizationRequest - onTerminalSoftResetFailure");
                    }
                });
            } else {
                prepareEmvAuthRequest(emvAuthorizationRequest);

                cardDataHandler = new EmvCardData(emvAuthorizationRequest);
                // A state waiting for a signature, or a strategy that takes the request itself,
                // stops the routing here.
                if(currentState.isSignatureRequired()) {
                    return;
                }
                if(cardDataStrategy != null && cardDataStrategy.requiresEmvAuthorization(emvAuthorizationRequest)) {
                    return;
                }
                routeAfterCardEligibility();
            }
        }

        @Override
        public void handleEmvAuthorization(EmvAuthorizationResponse theResponse) {
            handleMessageId(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
        }

        /**
         * Routes the terminal's authorization confirmation: a push-to-card case, the strategy,
         * removal-awaiting states and other states each handle it differently.
         */
        @Override
        public void handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse theAuthorizationResponse) {
            commerceLogger.debug("DefaultTransactionFlow.RbaResponseHandler.handleEmvAuthorizationConfirmation");

            // For money transfers while waiting for the host response, the confirmation is
            // captured and AUTHORIZING shown.
            if(isMoneyTransferOct() && currentState instanceof EmvTransactionWaitingForResponseState) {
                IngenicoRequestMapper authorizationRequestFactory = new IngenicoRequestMapper();
                emvAuthorizationConfirmation = authorizationRequestFactory.buildEmvAuthorizationConfirmation(ingenicoRbaWrapper);
                displayCustomizedMessageOnCardReader(IngenicoPredefinedMessageType.AUTHORIZING);
            } else if (cardDataStrategy != null && cardDataStrategy.handleEmvAuthorizationConfirmation(theAuthorizationResponse)) {
                return;
            } else if(currentState.isAwaitingCardRemoval()) {
                // JCB refunds switch the reader to non-EMV interfaces without MSD proximity before
                // the restart below.
                if(isJcbRefundTransaction()) {
                    cardReaderModes.inNonEMVMode();
                    cardReaderModes.removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
                }
                // Normal continuation requires no pending reset and no JCB refund.
                if(!cardReaderResetPending && !isJcbRefundTransaction()) {
                    // Unattended contactless without preparation TLV builds its request from this
                    // confirmation.
                    if(isUnattendedChipProximityWithoutTlv()) {
                        startEmvAuthConfirmationBeforeAuthRequest();
                    } else if(cardDataStrategy != null && cardDataStrategy.isDeferredPrompt()) {
                        // With deferred prompts, the confirmation is kept for later. With no card
                        // data handler, the flow ends in a declined error state or a cancelled
                        // one, depending on the confirmation.
                        emvAuthorizationConfirmation = new IngenicoRequestMapper().buildEmvAuthorizationConfirmation(ingenicoRbaWrapper);
                        if(cardDataHandler == null){
                            commerceLogger.debug("DefaultTransactionFlow.RbaResponseHandler.handleEmvAuthorizationConfirmation no card data received and card source {}", emvAuthorizationConfirmation.getCardSource());
                            BaseTransactionState transactionState = emvAuthorizationConfirmation.isTransactionDeclined()
                                ? currentState.createErrorState(IngenicoRbaWrapperError.CardReadError.CardDeclined, true)
                                : currentState.createErrorState(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice, false);
                            if(transactionState != null) {
                                setTransactionState(transactionState);
                                transactionState.start();
                            } else {
                                onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CardDeclined, false);
                            }
                        }
                    } else {
                        // Quick chip without TLV uses the quick chip confirmation, and everything
                        // else the standard confirmation.
                        continueWithAuthConfirmation();
                    }
                } else {
                    // The reset is consumed here. Contact chip reads reset EMV state and wait for
                    // removal, proximity reads restart the read, and other sources confirm.
                    cardReaderResetPending = false;
                    switch(cardData.getCardSource()) {
                        case CHIP_CONTACT:
                        case QUICK_CHIP_CONTACT:
                            resetEmvState();
                            onStateWaitForCardRemoval(true);
                            break;

                        case CHIP_PROXIMITY:
                            redoCardRead();
                            break;

                        default:
                            startEmvAuthConfirmation();
                            break;

                    }
                }
            } else if(currentState.onTransactionStart()) {
                // Other states pass the confirmation on only when their onTransactionStart()
                // returns true.
                handleMessageId(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
            } else {
                commerceLogger.debug("ignored 33.05 while in {}", currentState.getState());
            }
        }

        private void continueWithAuthConfirmation() {
            if(isQuickChipWithoutTlv()) {
                startQuickChipAuthConfirmation();
            } else {
                startEmvAuthConfirmation();
            }
        }

        @Override
        public void handleEmvTerminalCapabilities(EmvTerminalCapabilitiesResponse theResponse) {
            startEmvTerminalCapabilities();
        }

        @Override
        public void handleEmvExtApplicationSelectionRequest(EmvExtApplicationSelectionRequestResponse theResponse) {
            startEmvExtApplicationSelectionRequest();
        }

        @Override
        public void handleManualCardEntry(ManualCardEntryResponse theResponse) {
            currentState.handleManualCardEntry(theResponse);
        }
    }

    /**
     * Restarts the read without forcing the reader offline.
     */
    void redoCardRead() {
        putCardReaderInReadyToRedoCardRead(false);
    }

    /**
     * Clears EMV data, disarms the reset and flags a redo before the ready-to-start request. A
     * started soft reset beeps and goes to the amount step, skipping the type step. A failure is
     * only logged.
     */
    void putCardReaderInReadyToRedoCardRead(boolean forceOffline) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: putCardReaderInReadyToRedoCardRead");
        resetEmvState();
        cardReaderResetPending = false;
        cardReadRedoPending = true;

        IngenicoTerminalSoftResetOperationListener localSoftResetListener = new IngenicoTerminalSoftResetOperationListener() {

            @Override
            public void onTerminalSoftResetStarted() {
                commerceLogger.info("[INGENICO] - DefaultTransactionFlow.putCardReaderInReadyToRedoCardRead.onTerminalSoftResetStarted()");
                IngenicoOperation operation = new IngenicoOperation(ingenicoRbaWrapper);
                operation.playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
                onStateSetTransactionAmount();
            }

            @Override
            public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
                commerceLogger.error("[INGENICO] - DefaultTransactionFlow.putCardReaderInReadyToRedoCardRead.onTerminalSoftResetFailure {}", error);
            }
        };

        IngenicoOperation ingenicoOperation = new IngenicoOperation(ingenicoRbaWrapper);
        ingenicoOperation.putCardReaderInReadyToStartMode(localSoftResetListener, forceOffline);
    }

    /**
     * Rebuilds the eligibility handlers and clears per-read EMV data, so the next read starts
     * without stale strategy, TLV, handler or confirmation.
     */
    private void resetEmvState() {
        buildCardEligibilityChecks(transactionFlowProperties);
        cardDataStrategy = null;
        emvTlvData = null;
        cardDataHandler = null;
        emvAuthorizationConfirmation = null;
    }

    /**
     * Copies every tag into a map for the provider lookup. Missing TLV or tags give UNKNOWN.
     */
    private ECLEmvApplicationProviderRid determineApplicationProvider(IngenicoTlvData tlvData) {
        if(tlvData != null && tlvData.getEmvTags() != null) {
            Map<String, String> tagToValueMap = new HashMap<>();
            for(String tag: tlvData.getEmvTags()) {
                tagToValueMap.put(tag, tlvData.getEmvTagValue(tag));
            }
            return ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(tagToValueMap);
        }
        return ECLEmvApplicationProviderRid.UNKNOWN;
    }

    /**
     * Restrictions apply only to unattended devices: refund, EBT or cash advance are rejected, and
     * keyless units also reject balance inquiry. Null properties pass.
     */
    private IngenicoRbaWrapperError validateTransactionProperties(IngenicoTransactionFlowProperties properties) {
        if(properties != null && configurationHelper.isUnattendedDevice()) {
            IngenicoTransactionType transactionType = properties.getTransactionType();
            if(transactionType.isRefund() ||
                IngenicoPaymentType.isEbt(properties.getAllowedPaymentTypes()) ||
                transactionType.isCashAdvance()) {
                return IngenicoRbaWrapperError.TransactionError.TransactionTypeNotSupported;
            } else if(configurationHelper.isUnattendedKeylessDevice() && transactionType.isBalanceInquiry()) {
                return IngenicoRbaWrapperError.TransactionError.TransactionTypeNotSupported;
            }
        }
        return null;
    }

    /**
     * Decides which eligibility prompts this transaction needs, resetting to none first. Only
     * purchases with a server configuration and no in-POS confirmation get any.
     */
    private void buildCardEligibilityChecks(IngenicoTransactionFlowProperties properties) {
        additionalPromptHandlers = new ArrayList<>();
        extraChargeType = ECLExtraChargeType.NONE;

        if(!properties.getTransactionType().isPurchase()) {
            return;
        }

        final IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();
        // No server configuration or in-POS confirmation also means no DCC handler.
        if(serverTerminalConfiguration == null ||
           isInPosConfirmationRequired()) {
            return;
        }

        // Credit surcharge takes precedence over service fee. Only one of them is installed, and a
        // surcharge bypass installs neither.
        if(serverTerminalConfiguration.getSurchargePreference() != null &&
            serverTerminalConfiguration.getSurchargePreference().isCreditSurchargeAllowed()) {
            if(!properties.getBypassSurchargeIfAllowed()) {
                // The callback reads cardDataStrategy when it runs, so it uses the strategy of the
                // current read.
                additionalPromptHandlers.add(new CreditSurchargeLookupStrategy(properties, () -> {
                    cardDataStrategy.processCardData();
                }));
                extraChargeType = ECLExtraChargeType.CREDIT_SURCHARGE;
            }
        } else if(serverTerminalConfiguration.getServiceFeePreference() != null &&
            serverTerminalConfiguration.getServiceFeePreference().isServiceFeeAllowed() &&
            properties.getTransactionType() != IngenicoTransactionType.CASH_ADVANCE) {
            // For example, a fixed-amount fee gives SERVICE_FEE_FIXED_AMOUNT and any other fee
            // type gives SERVICE_FEE_PERCENTAGE.
            additionalPromptHandlers.add(new ServiceFeeAdditionalPromptHandler(properties));
            extraChargeType =
                serverTerminalConfiguration.getServiceFeePreference().getServiceFeeType() == ECLServiceFeeType.FIXED_AMOUNT
                ? ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT
                : ECLExtraChargeType.SERVICE_FEE_PERCENTAGE;
        }
        // DCC is added independently of surcharge or fee, with the server's numeric currency code,
        // or an empty string when none is configured.
        if (properties.getDccSupported()) {
            additionalPromptHandlers.add(new DccPromptHandler(this, configurationHelper,
                    serverTerminalConfiguration.getCurrencyCode() != null ? serverTerminalConfiguration.getCurrencyCode().getIsoNumericCode() : ""));
        }
    }

    private boolean isUnattendedChipProximityWithoutTlv() {
        return IngenicoCardSource.isChipProximity(cardSource) &&
            configurationHelper.isUnattendedDevice() &&
            emvTlvData == null;
    }

    /**
     * True for quick chip reads that received no preparation TLV.
     */
    private boolean isQuickChipWithoutTlv() {
        return IngenicoCardSource.isQuickChip(cardSource) && emvTlvData == null;
    }

    boolean isMoneyTransferOct() {
        return transactionFlowProperties.getTransactionType() == IngenicoTransactionType.MONEY_TRANSFER_OCT;
    }

    /**
     * Without a store-and-forward account the flow counts as online.
     */
    private boolean isAuthorizingOffline() {
        return storeAndForwardAccount != null && storeAndForwardAccount.isAuthorizingOffline();
    }

    /**
     * Shows a predefined message on the reader without waiting for a result.
     */
    public void displayCustomizedMessageOnCardReader(IngenicoPredefinedMessageType messageType) {
        IngenicoOperation operation = new IngenicoOperation(ingenicoRbaWrapper);
        operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(messageType), null);
    }

}
