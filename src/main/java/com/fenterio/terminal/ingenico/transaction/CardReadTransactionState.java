/*
 * Drives the card-read step of a payment on the terminal. start() chooses which input modes to
 * request, and the operation callbacks (handleCardRead, handleStatusUpdate, handleManualCardEntry,
 * onCardReadStarted, onCardReadFailure) sort each outcome; accepted data and final failures go to
 * the flow's card-read listener. configure() must run before start(), because it builds the
 * operation, registers this object as its listener and works out the enabled modes. Per-mode
 * attempt counters, shared by every callback, let evaluateAndRetryCardRead decide whether to retry
 * the same modes, drop contactless, switch to swipe fallback or give up. The counters carry over a
 * detour through another state via getResumeAttributes and restoreAttributes.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.ManualCardEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.CardReadError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.GeneralError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardReadTransactionState extends BaseTransactionState implements IngenicoCardReadOperationListener
{

    /**
     * Overall cap on counted read results: evaluateAndRetryCardRead fails with
     * MaxReadAttemptsExceeded once cardReadAttempts reaches 7, and restoreAttributes re-derives
     * fallback flags only below it.
     */
    private static final int MAX_READ_ATTEMPTS = 7;
    /**
     * When insertAttempts reaches 3, evaluateAndRetryCardRead turns on swipe fallback; for
     * example, three failed chip inserts set swipeFallback and restart the read for EMV fallback.
     */
    private static final int MAX_INSERT_ATTEMPTS = 3;
    /**
     * When tapAttempts reaches 3 on a contactless source, the proximity modes are dropped from the
     * next request and emvContactFallback is set.
     */
    private static final int MAX_TAP_ATTEMPTS = 3;
    /**
     * Map keys written by getResumeAttributes and read back by restoreAttributes; the attempts key
     * is public so other code can read the count from the same map.
     */
    public static final String CARD_READ_ATTEMPTS_KEY = "cardReadAttempts";
    private static final String INSERT_ATTEMPTS_KEY = "cardReadInsertAttempts";
    private static final String TAP_ATTEMPTS_KEY = "cardReadTapAttempts";
    private static final String SWIPE_ATTEMPTS_KEY = "cardReadSwipeAttempts";
    private static final String CARD_READ_RESUMED_KEY = "cardReadResumed";

    /**
     * True once insert failures reach the limit, or when the configured modes say so; start() then
     * offers only swipe, and a swiped chip card is accepted and marked as swipe fallback.
     */
    private boolean swipeFallback = false;
    /**
     * True after contactless failures or when configured; start() then leaves chip proximity out,
     * and chip-contact data is marked as contact fallback.
     */
    private boolean emvContactFallback = false;
    /**
     * Sent with each read request as the forbid-language-selection flag.
     */
    private boolean gratuityEnabled = false;
    /**
     * Raised in handleCardRead for every result and lowered again for BUTTON_PRESSED, so key
     * presses do not use up attempts.
     */
    private int cardReadAttempts = 0;
    private int swipeAttempts = 0;
    private int insertAttempts = 0;
    private int tapAttempts = 0;
    protected TransactionFlowCardReadListener cardReadListener = null;
    /**
     * Set after the first request in start(); until then handleStatusUpdate ignores card-status
     * events.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private IngenicoOperation operation = null;

    /**
     * Effective modes: each is true only when the mode is both allowed for this transaction and
     * enabled in terminal config. swipeEnabled is replaced by swipeAllowedInFallback when fallback
     * begins.
     */
    private boolean swipeEnabled = false;
    private boolean swipeAllowedInFallback;
    private boolean msdProximityEnabled = false;
    private boolean chipContactEnabled = false;
    private boolean chipProximityEnabled = false;
    private boolean manualEntryEnabled = false;

    /**
     * Modes of the latest request. retryCardRead repeats them, and the contactless branch of
     * evaluateAndRetryCardRead clears the proximity ones before retrying.
     */
    private boolean swipeRequested = false;
    private boolean msdProximityRequested = false;
    private boolean chipContactRequested = false;
    private boolean chipProximityRequested = false;
    private boolean manualEntryRequested = false;

    /**
     * Source of the latest card-read result. Once it is not UNSET, requestCardRead hands retries
     * to the listener instead of starting a read itself, unless manual entry is requested.
     */
    protected IngenicoCardSource cardSource = IngenicoCardSource.UNSET;
    protected IngenicoRbaWrapper rbaWrapper;
    protected DefaultTransactionFlow flow;
    private ECLTriState cardPresent;

    /**
     * True when restored after a language-change detour. It makes onCardReadStarted show the
     * normal prompt instead of the bad-entry prompt, and is then cleared.
     */
    private boolean cardReadResumed = false;

    /**
     * Must be called before start(): it makes this object the operation's card-read listener and
     * computes the enabled modes. allowedCardReaderModes also supplies the starting fallback
     * flags.
     */
    public void configure(IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theFlow, TransactionFlowCardReadListener transactionFlowCardReadListener, CardReaderModes allowedCardReaderModes, boolean isSwipeAllowedInFallback, ECLTriState cardPresent)
    {
        cardReadListener = transactionFlowCardReadListener;
        operation = new IngenicoOperation(theWrapper);
        operation.setCardReadListener(this);
        rbaWrapper = theWrapper;
        this.flow = theFlow;
        this.cardPresent = cardPresent;

        applyCardReaderModes(allowedCardReaderModes, isSwipeAllowedInFallback);
    }

    private void applyCardReaderModes(CardReaderModes allowedCardReaderModes, boolean isSwipeAllowedInFallback)
    {
        // Modes enabled on the terminal side; each is intersected with the modes the transaction
        // allows.
        EnumSet<IngenicoCardReaderMode> enabledCardReaderModes = getConfigHelper().getEnabledCardReaderInputModes(rbaWrapper);
        swipeEnabled = isModeAllowed(allowedCardReaderModes, enabledCardReaderModes, IngenicoCardReaderMode.SWIPE);
        msdProximityEnabled = isModeAllowed(allowedCardReaderModes, enabledCardReaderModes, IngenicoCardReaderMode.MSD_PROXIMITY);
        chipContactEnabled = isModeAllowed(allowedCardReaderModes, enabledCardReaderModes, IngenicoCardReaderMode.CHIP_CONTACT);
        chipProximityEnabled = isModeAllowed(allowedCardReaderModes, enabledCardReaderModes, IngenicoCardReaderMode.CHIP_PROXIMITY);
        manualEntryEnabled = isModeAllowed(allowedCardReaderModes, enabledCardReaderModes, IngenicoCardReaderMode.MANUAL_ENTRY);
        swipeAllowedInFallback = isSwipeAllowedInFallback;
        swipeFallback = allowedCardReaderModes.isSwipeFallback();
        emvContactFallback = allowedCardReaderModes.isEmvContactFallback();
    }

    private boolean isModeAllowed(CardReaderModes allowedCardReaderModes, EnumSet<IngenicoCardReaderMode> enabledCardReaderModes, IngenicoCardReaderMode mode)
    {
        // have to check both allowed and enabled
        return allowedCardReaderModes.isIncluded(mode) && enabledCardReaderModes.contains(mode);
    }

    @Override
    public TransactionFlowState getState()
    {
        return TransactionFlowState.CARD_READ;
    }

    @Override
    public void start()
    {
        // Example: on a first start with every mode enabled and no fallback, all modes are
        // requested. In swipe fallback only swipe is requested, so if swipe is also disabled,
        // requestCardRead reports NoAvailableModes.
        requestCardRead(
                       // swipe allowed on the first attempt or once fallback has been initiated
                (cardReadAttempts == 0 || swipeFallback) && isSwipeEnabled(), 
                       // host disabled or fallback already initiated
                !swipeFallback && isMsdProximityEnabled(),
                       // host disabled or fallback already initiated
                !swipeFallback && isChipContactEnabled(),
                       // host disabled or fallback already initiated or contact fallback occurred
                !emvContactFallback && !swipeFallback && isChipProximityEnabled(),
                       // host disabled or fallback already initiated
                !swipeFallback && isManualEntryEnabled()
                );
        
        // Set after the request, so removal events count only once a read has been asked for.
        started.getAndSet(true);
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId)
    {
        // An offline message during card read is a failure, unless the flow is waiting to redo the
        // read; then the base class handles it.
        if (messageId == MESSAGE_ID.M00_OFFLINE)
        {
            if (flow.isCardReadRedoPending())
            {
                // check for default handling which include handling
                // the special case for this
                super.handleRbaMessage(messageId);
            } else {
                onCardReadFailure(GeneralError.GeneralError);
            }
        } else {
            // check for default handling
            super.handleRbaMessage(messageId);
        }
    }

    @Override
    public void handleCardRead(final CardReadResponse cardRead)
    {
        // Raised before the switch so that evaluateAndRetryCardRead sees the current attempt in
        // its limit check.
        cardReadAttempts++;
        IngenicoCardReadExitStatus cardReadExitStatus = cardRead.getExitStatus();

        // Stored before the switch so that the nested switch and the later retry decisions see
        // this result's source.
        cardSource = cardRead.getCardSource();

        commerceLogger.debug("CardReadTransactionState::onRbaCardRead previousCardSource: {} and cardReadExitStatus: {}", cardSource, cardReadExitStatus);
        switch (cardReadExitStatus)
        {
            case UNKNOWN:
            case BAD_READ:
            case NO_AID_MATCH:
            case CONTACTLESS_CARD_COLLISION:
            case INTERFACE_SWITCH_REQUESTED:
                // The failed attempt is charged to the interface it came through: chip sources
                // count toward the insert limit, swipes count toward neither limit, and other
                // known sources count as taps.
                switch (cardSource)
                {
                    case CHIP_CONTACT:
                    case QUICK_CHIP_CONTACT:
                    case MSR_OR_SCR_ON_COMBO_READER:
                        insertAttempts++;
                        cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_INSERT_ERROR);
                        break;
                    case SWIPE:
                    case SWIPE2:
                        cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPE_ERROR);
                        break;
                    case UNKNOWN:
                        // we can't be sure the consumer inserted the card or tapped it so increment both
                        insertAttempts++;
                        tapAttempts++;
                        cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                        break;
                    default:
                        tapAttempts++;
                        cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                        break;
                }

                evaluateAndRetryCardRead(cardReadExitStatus);
                break;

            // These only post an error status; no retry or failure is triggered from here.
            case BAD_KEY_CARD:
            case AT_LEAST_ONE_READER_DISABLED:
            case AMOUNT_NOT_SET:
                cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
                break;

            case SUCCESS:
                // fall through
            case SUCCESS_AXIUM:
                processCardRead(cardRead);
                break;

            case CANCELLED_ON_DEVICE:
                onCardReadFailure(CardReadError.CancelledOnDevice);
                break;

            case CARD_FLOOR_LIMIT_EXCEEDED:
                cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FLOOR_LIMIT_EXCEEDED);
                evaluateAndRetryCardRead(cardReadExitStatus);
                break;

            case CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED:
                cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED);
                evaluateAndRetryCardRead(cardReadExitStatus);
                break;

            case INVALID_PROMPT:
                onCardReadFailure(CardReadError.InvalidPrompt);
                break;

            case ENCRYPTION_FAILED:
                onCardReadFailure(CardReadError.EncryptionFailure);
                break;

            case MSD_CONTACTLESS_NOT_SUPPORTED:
                onCardReadFailure(CardReadError.MsdContactlessNotSupported);
                break;

            case CARD_DECLINED:
                cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_DECLINED);
                evaluateAndRetryCardRead(cardReadExitStatus);
                break;

            case BUTTON_PRESSED:
                // a key press does not count as a read attempt
                cardReadAttempts--;
                // Only an actual key press leads to a language-change request.
                if (cardRead.isKeyPressed())
                {
                    requestLanguageChange();
                }
                break;
        }

    }

    protected void requestLanguageChange()
    {
        cardReadListener.onChangeLanguageRequested();
    }

    /**
     * Accepts the data only if it has no track data, or if its encrypted track text is non-empty.
     * Track data without encrypted text, or no data at all, fails as BadRead.
     */
    protected void processCardRead(CardReadResponse cardRead)
    {
        IngenicoCardData cardData = cardRead.getCardData(rbaWrapper);
        if (cardData != null)
        {
            if (!cardData.isTrackDataSet())
            {
                handleCardData(cardData);
            } else {
                String encryptedTrack = cardData.getTrackAllEncrypted();
                if (encryptedTrack != null && !encryptedTrack.isEmpty())
                {
                    handleCardData(cardData);
                } else {
                    onCardReadFailure(CardReadError.BadRead);
                }
            }
        } else {
            onCardReadFailure(CardReadError.BadRead);
        }
    }

    /**
     * Repeats the last requested modes, including any changes evaluateAndRetryCardRead made to
     * them.
     */
    public void retryCardRead()
    {
        requestCardRead(swipeRequested, msdProximityRequested, chipContactRequested, chipProximityRequested, manualEntryRequested);
    }

    /**
     * Records the requested modes for later retries, then picks one outcome. With no mode at all,
     * it fails with NoAvailableModes. If an earlier result set a source and manual entry is not
     * requested, the retry goes to the listener along with whether that source was chip or
     * unknown. Otherwise a read request is built and started on the device.
     */
    public void requestCardRead(boolean enableSwipe, boolean enableMsdProximity, boolean enableChipContact, boolean enableChipProximity, boolean enableManualEntry)
    {
        // This clears the flow's card source, not this state's cardSource field.
        flow.clearCardSource();

        swipeRequested = enableSwipe;
        msdProximityRequested = enableMsdProximity;
        chipContactRequested = enableChipContact;
        chipProximityRequested = enableChipProximity;
        manualEntryRequested = enableManualEntry;

        if (!enableSwipe && !enableMsdProximity && !enableChipContact && !enableChipProximity && !enableManualEntry)
        {
            notifyCardReadFailure(CardReadError.NoAvailableModes);
        } else if (!enableManualEntry && cardSource != IngenicoCardSource.UNSET) {
            commerceLogger.debug("onCardReadRetryRequested: previousCardSource: " + cardSource);
            cardReadListener.onCardReadRetryRequested(isChipOrUnknownSource(), cardSource);
        } else {
            IngenicoCardReadRequest request = new IngenicoCardReadRequest();
            request.enableSwipe(enableSwipe);
            request.enableMsdProximity(enableMsdProximity);
            request.enableChipContact(enableChipContact);
            request.enableChipProximity(enableChipProximity);
            request.enableManualEntry(enableManualEntry);
            request.setForbidLanguageSelection(gratuityEnabled);
            request.setCardPresent(cardPresent);
            // Pushes the current language into terminal variables before the prompt appears.
            IngenicoTerminalVariables.applyCurrentLanguage(rbaWrapper, rbaWrapper.getCurrentLanguage());
            operation.startCardRead(request);
        }
    }

    @Override
    public void handleStatusUpdate(CardStatusResponse cardStatus)
    {
        // Events that arrive before start() are ignored.
        if (started.get())
        {
            IngenicoCardStatus status = cardStatus.getCardStatus();
            if (status == IngenicoCardStatus.REMOVED)
            {
                // none of the other callbacks will be called if fallback to SWIPE has occurred or contactless read error
                if (swipeFallback || ((!isChipContactEnabled() && !isChipProximityEnabled())))
                {
                    // UNKNOWN stands in for the removal, so it passes through the same attempt
                    // limits as a failed read.
                    evaluateAndRetryCardRead(IngenicoCardReadExitStatus.UNKNOWN);
                }
            }
        }
    }

    /**
     * Routes accepted data by the data's own source, posting a status before handing the data to
     * the listener.
     */
    protected void handleCardData(IngenicoCardData cardData)
    {
        if (cardData != null)
        {
            IngenicoCardSource cardSource = cardData.getCardSource();
            switch (cardSource)
            {
                case CHIP_CONTACT:
                    // fall through
                case QUICK_CHIP_CONTACT:
                    if (emvContactFallback)
                    {
                        cardData.setEmvContactFallback();
                    }
                    cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_INSERTED);
                    notifyCardDataAvailable(cardData);
                    break;
                case SWIPE:
                    // fall through
                case SWIPE2: {
                    // A swipe whose service code marks a chip card counts as a swipe attempt.
                    // evaluateAndRetryCardRead later uses swipeAttempts > 0 to re-prepare the
                    // reader for chip reading.
                    boolean isChipCard = false;
                    if (CardDataUtil.hasChipServiceCode(cardData.getServiceCode()))
                    {
                        isChipCard = true;
                        swipeAttempts++;
                    }

                    if (!isChipCard)
                    {
                        cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPED);
                        notifyCardDataAvailable(cardData);
                    } else {
                        // if we support chip, then do not allow chip cards to be swiped unless in
                        // fallback mode.
                        if (swipeFallback)
                        {
                            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPED);
                            cardData.setSwipeFallback();
                            notifyCardDataAvailable(cardData);
                        } else if (!isChipContactEnabled() && !isChipProximityEnabled()) {
                            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPED);
                            notifyCardDataAvailable(cardData);
                        } else {
                            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPE_SMARTCARD_REJECTED);
                            // SUCCESS is passed because the read itself worked; the card is
                            // refused only because chip reading is available.
                            evaluateAndRetryCardRead(IngenicoCardReadExitStatus.SUCCESS);
                        }
                    }
                    break;
                }
                case CHIP_PROXIMITY:
                    cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_TAPPED);
                    notifyCardDataAvailable(cardData);
                    break;
                case MSD_PROXIMITY:
                    cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_TAPPED);
                    notifyCardDataAvailable(cardData);
                    break;
                case MOBILE:
                    cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.MOBILE_TAPPED);
                    notifyCardDataAvailable(cardData);
                    break;
                case MANUAL_ENTRY:
                    cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_MANUALLY_ENTERED);
                    notifyCardDataAvailable(cardData);
                    break;
                default:
                    notifyCardDataAvailable(cardData);
                    break;
            }
        } else {
            // Null data is treated as a failed read with unknown status.
            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
            evaluateAndRetryCardRead(IngenicoCardReadExitStatus.UNKNOWN);
        }
    }

    private boolean isSwipeEnabled()
    {
        return swipeEnabled;
    }

    private boolean isMsdProximityEnabled()
    {
        return msdProximityEnabled;
    }

    private boolean isChipContactEnabled()
    {
        return chipContactEnabled;
    }

    private boolean isChipProximityEnabled()
    {
        return chipProximityEnabled;
    }

    private boolean isManualEntryEnabled()
    {
        return manualEntryEnabled;
    }

    @Override
    public void onCardReadFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError)
    {
        // A cancel on the device, or unsupported MSD contactless, moves the flow to the state from
        // createCardReadState, which shows a predefined message. If that returns null, or for any
        // other error, the failure goes straight to the listener.
        if (ingenicoRbaWrapperError.equals(CardReadError.CancelledOnDevice))
        {
            commerceLogger.debug("CardReadTransactionState.onCardReadFailure cancelling txn from card read prompt, cancelled on device");
            BaseTransactionState newState = createCardReadState
                (
                 cardReadListener,
                 new IngenicoShowPredefinedMessageRequest
                 (
                  IngenicoPredefinedMessageType.TXN_CANCELLED,
                  2
                 )
                );

            if (newState != null)
            {
                flow.setTransactionState(newState);
                newState.start();
            } else {
                notifyCardReadFailure(ingenicoRbaWrapperError);
            }
        } else if (ingenicoRbaWrapperError.equals(CardReadError.MsdContactlessNotSupported)) {
            commerceLogger.debug("CardReadTransactionState.onCardReadFailure cancelling txn from card read prompt (msd not accepted)");
            BaseTransactionState newState = createCardReadState
                (
                 cardReadListener,
                 new IngenicoShowPredefinedMessageRequest
                 (
                  IngenicoPredefinedMessageType.MSD_CONTACTLESS_NOT_ACCEPTED,
                  2
                 )
                );

            if (newState != null)
            {
                flow.setTransactionState(newState);
                newState.start();
            } else {
                notifyCardReadFailure(ingenicoRbaWrapperError);
            }
        } else {
            notifyCardReadFailure(ingenicoRbaWrapperError);
        }

        // Cleared on every failure so that a later onCardReadStarted treats the prompt as a retry.
        cardReadResumed = false;
    }

    @Override
    public void onCardReadStarted()
    {
        // Example: after one bad read, cardReadAttempts is 1 and the bad-entry prompt is posted.
        // On a fresh start, or after a language-change resume, the normal prompt is posted, with a
        // fallback prompt added when swipe fallback is on.
        if (cardReadAttempts != 0 && !cardReadResumed)
        {
            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.BAD_CARD_ENTRY_PROMPTED);
        } else {
            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_ENTRY_PROMPTED);
            if (swipeFallback)
            {
                cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
            }
        }

        cardReadResumed = false;
    }

    /**
     * Picks the next step after a failed or refused read, checked in this order: the overall
     * limit, the insert limit (swipe fallback), a chip card swiped while chip is enabled, a
     * contactless source, and otherwise a plain retry.
     */
    protected void evaluateAndRetryCardRead(IngenicoCardReadExitStatus cardReadExitStatus)
    {
        commerceLogger.debug("CardReadTransactionState::evaluateAndRetryCardRead cardSource(" + cardSource + ") cardReadExitStatus(" + cardReadExitStatus + ")");

        if (cardReadAttempts < MAX_READ_ATTEMPTS)
        {
            // Example: three failed chip inserts give insertAttempts 3, with cardReadAttempts 3
            // below 7. Swipe fallback is switched on once, and the read restarts for EMV fallback
            // if swipe or MSD proximity is still enabled.
            if (insertAttempts >= MAX_INSERT_ATTEMPTS)
            {
                if (!swipeFallback)
                {
                    swipeFallback = true;
                    flow.configureSwipeFallback();
                    // Swipe can be off for normal reads yet allowed in fallback, so the fallback
                    // setting replaces it here.
                    swipeEnabled = swipeAllowedInFallback;

                    cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
                }
                // if neither swipe nor MSD contactless is available for the fallback, the read fails
                if ((isSwipeEnabled() || isMsdProximityEnabled()))
                {
                    DeviceOperationSelector.INSTANCE.getOperation().restartCardReadForEmvFallback(this, flow);
                } else {
                    notifyCardReadFailure(CardReadError.MaxReadAttemptsExceeded);
                }
            } else if (swipeAttempts > 0 && (isChipContactEnabled() || isChipProximityEnabled())) {
                // The reader is re-prepared only while the flow still awaits a transaction
                // preparation response; otherwise nothing is requested here.
                if (flow.isTransactionPreparationResponsePending())
                {
                    flow.putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(true);
                } else {
                    commerceLogger.info("CardReadTransactionState::evaluateAndRetryCardRead - received 33.02 response, do nothing");
                }
            } else if (isContactlessSource()) {
                commerceLogger.debug("CardReadTransactionState::bad contactless try: " + tapAttempts);
                // An interface switch request drops contactless at once; otherwise contactless is
                // dropped after the third counted tap.
                if (cardReadExitStatus == IngenicoCardReadExitStatus.INTERFACE_SWITCH_REQUESTED ||
                    tapAttempts >= MAX_TAP_ATTEMPTS)
                {
                    commerceLogger.debug("CardReadTransactionState::turning off contactless interface");
                    msdProximityRequested = false;
                    chipProximityRequested = false;
                    emvContactFallback = true;
                    flow.configureEmvContactFallback();
                }

                // The requested proximity flags were changed directly above, so the retry after
                // the soft reset uses the reduced set.
                retryContactlessRead();
            } else {
                commerceLogger.debug("CardReadTransactionState: restart CardRead");
                retryCardRead();
            }
        } else {
            // Reached at the seventh counted attempt or later, which ends the read.
            notifyCardReadFailure(CardReadError.MaxReadAttemptsExceeded);
        }
    }

    /**
     * Soft-resets the terminal with ACTION_STOP and retries with the last requested modes once the
     * reset starts. A reset failure ends the read with a general error.
     */
    protected void retryContactlessRead()
    {
        new IngenicoOperation(rbaWrapper).performTerminalSoftReset(IngenicoSoftResetType.ACTION_STOP,
                                                    new IngenicoTerminalSoftResetOperationListener()
                                                    {
            @Override
            public void onTerminalSoftResetStarted()
            {
                retryCardRead();
            }

            @Override
            public void onTerminalSoftResetFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError)
            {
                notifyCardReadFailure(GeneralError.GeneralError);
            }
        });
    }

    /**
     * Gives the first argument passed to onCardReadRetryRequested.
     */
    private boolean isChipOrUnknownSource()
    {
        return IngenicoCardSource.isChipContact(cardSource) || cardSource == IngenicoCardSource.UNKNOWN;
    }

    protected boolean isContactlessSource()
    {
        return IngenicoCardSource.isChipProximity(cardSource) || cardSource == IngenicoCardSource.MSD_PROXIMITY;
    }

    protected void notifyCardReadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError)
    {
        cardReadListener.onCardReadFailure(ingenicoRbaWrapperError);
    }

    private void notifyCardDataAvailable(IngenicoCardData ingenicoCardData)
    {
        cardReadListener.onCardReadDataAvailable(ingenicoCardData);
    }

    /**
     * Package-private; it takes effect only if set before the read request is built.
     */
    void setGratuityEnabled(boolean gratuityEnabled)
    {
        this.gratuityEnabled = gratuityEnabled;
    }

    /**
     * Adds the counters to the base attributes, creating the map if the base returns null.
     * willResumeFromLanguageState is stored so the restored state knows whether to show the normal
     * prompt.
     */
    @Override
    public Map<String, Object> getResumeAttributes(boolean willResumeFromLanguageState)
    {
        Map<String, Object> ret = super.getResumeAttributes(willResumeFromLanguageState);

        if (ret == null)
        {
            ret = new HashMap<>();
        }

        commerceLogger.debug("CardReadTransactionState::attributes getResumeAttributes - chipCardInsertAttempts: {}", insertAttempts);
        commerceLogger.debug("CardReadTransactionState::attributes getResumeAttributes - chipCardTapAttempts: {}", tapAttempts);

        ret.put(CARD_READ_ATTEMPTS_KEY, cardReadAttempts);
        ret.put(INSERT_ATTEMPTS_KEY, insertAttempts);
        ret.put(TAP_ATTEMPTS_KEY, tapAttempts);
        ret.put(SWIPE_ATTEMPTS_KEY, swipeAttempts);
        ret.put(CARD_READ_RESUMED_KEY, willResumeFromLanguageState);

        return ret;
    }

    @Override
    public void restoreAttributes(Map<String, Object> attributes)
    {
        // Each value is applied only if it is present with the expected boxed type; missing keys
        // leave the current values in place.
        super.restoreAttributes(attributes);
        if (attributes != null)
        {
            Object obj = attributes.get(CARD_READ_ATTEMPTS_KEY);
            if(obj instanceof Integer)
            {
                cardReadAttempts = (Integer)obj;
            }

            obj = attributes.get(INSERT_ATTEMPTS_KEY);
            if(obj instanceof Integer)
            {
                insertAttempts = (Integer)obj;
            }

            obj = attributes.get(TAP_ATTEMPTS_KEY);
            if(obj instanceof Integer)
            {
                tapAttempts = (Integer)obj;
                commerceLogger.debug("CardReadTransactionState::attributes resume - chipCardTapAttempts: " + tapAttempts);
            }

            obj = attributes.get(SWIPE_ATTEMPTS_KEY);
            if(obj instanceof Integer)
            {
                swipeAttempts = (Integer)obj;
            }

            obj = attributes.get(CARD_READ_RESUMED_KEY);
            if(obj instanceof Boolean)
            {
                cardReadResumed = (Boolean)obj;
            }

            // if the consumer's gone through maxes in resume, we need to reset session to support fallback states.
            if (cardReadAttempts < MAX_READ_ATTEMPTS)
            {
                // Example: restoring 3 inserts with 4 total attempts sets swipeFallback, so the
                // next start() offers swipe only. At 7 or more attempts, neither flag is
                // re-derived.
                if (insertAttempts >= MAX_INSERT_ATTEMPTS)
                {
                    swipeFallback = true;
                }

                if (tapAttempts >= MAX_TAP_ATTEMPTS)
                {
                    emvContactFallback = true;
                }
            }
        } else {
            // With no attributes, the state is not treated as resumed.
            cardReadResumed = false;
        }
    }

    @Override
    public void handleManualCardEntry(final ManualCardEntryResponse manualCardEntry)
    {
        // clear the user runtime variables before requesting manual entry
        DeviceOperationSelector.INSTANCE.getOperation().clearUserRuntimeVariables(rbaWrapper);
        // The listener receives the entered data and continues in manual-entry mode.
        cardReadListener.onCardReadManualEntryModeRequested(manualCardEntry.getManualCardEntryData());
    }
    
}
