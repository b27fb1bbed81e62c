/*
 * Simulates a card reader: most operations answer their state-machine listener after a fixed delay
 * posted to the dispatcher, using canned values instead of device input. A sale runs through
 * startTransaction, which posts a chain of delayed steps that report progress and end by loading
 * mag-stripe data from an HTTP URL, a local JSON file, or a hard-coded record, in that order.
 * Reader options and mag-stripe data come from the static optionsFile and magCardFile strings and
 * are read with Jackson's streaming parser. Instance state links the calls: initialize fills
 * attributes, disconnect clears it, and handleMagStripeTransactionOutcome reads its options, so
 * initialize must have completed first. Parsing sets amountConfirmed, the final transaction step
 * reads it, and canceledTransactions lets a cancel call stop steps that are still waiting.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides every reader operation it needs from the default base class with simulated behaviour;
 * the delays passed to the dispatcher are in milliseconds.
 */
public class SimulatedCardReader extends CardReaderImplInterfaceDefaultImplementation {

    private static final Logger logger = LoggerFactory.getLogger(SimulatedCardReader.class);
    /**
     * Wraps the SLF4J logger; all diagnostics in this class go through it, mostly at info or error
     * level.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SimulatedCardReader.class.getName());

    /**
     * Every delayed completion runs through this dispatcher, so listener callbacks arrive after
     * the calling method has returned.
     */
    private final ECLDispatcher dispatcher;
    /**
     * Null until the delayed task in initialize runs, and null again as soon as disconnect is
     * called; both attribute getters return it unchanged.
     */
    private ECLCardReaderAttributes attributes;
    /**
     * Kept free of duplicates by addDisconnectListener; disconnect and reboot notify each entry in
     * insertion order.
     */
    private List<CardReaderImplInterface.DisconnectListener> disconnectListeners;
    /**
     * Every loadMagStripeData call passes through parseMagStripeDocument at least once, which
     * resets this to true before reading; only an "amountConfirmed": false field in the mag-stripe
     * JSON makes it false, and then the last transaction step fails instead of supplying card
     * data.
     */
    private boolean amountConfirmed = true;
    /**
     * Cleared at the start of the final transaction step and set only when card data is actually
     * handed to the listener; isCreditOrNoCard reads it later.
     */
    private ECLMagStripeCardData lastMagStripeData = null;
    private static String optionsFile = null;
    /**
     * Same rules as optionsFile, for the card record returned at the end of a transaction.
     */
    private static String magCardFile = null;
    /**
     * Only stored; setCurrentLanguage replaces it and resetCurrentLanguage puts back this UNSET
     * pair.
     */
    private ECLLanguageInformation currentLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    /**
     * Transactions canceled while their steps wait on the dispatcher. The next step of each
     * removes it and stops.
     */
    private final Set<CardReaderTransaction> canceledTransactions = new HashSet<>();

    /**
     * Package-private, so instances are made inside this package; the listener list starts empty.
     */
    SimulatedCardReader(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.disconnectListeners = new ArrayList<>();
    }

    @Override
    public void deviceWillBeReleased() {

    }

    @Override
    public void addDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
        // contains compares with equals, so registering the same listener twice is ignored and it
        // gets one callback per disconnect.
        if (disconnectListeners.contains(listener)) {
            return;
        }

        disconnectListeners.add(listener);
    }

    @Override
    public ECLDeviceConnectionChangeReason getConnectedReason() {
        return ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN;
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        return false;
    }

    @Override
    public boolean isConnectionSecured() {
        return true;
    }

    @Override
    public void removeDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
        disconnectListeners.remove(listener);
    }

    @Override
    public String getName() {
        return "SimulatedCardReader";
    }

    @Override
    public String getSerialNumber() {
        return "TestSerial";
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        return false;
    }

    @Override
    public void connect(StateMachineStateListener listener) {
        // No link is opened; the listener completes after 500 ms.
        dispatcher.postRunnableDelayed(listener::completed, 500);

    }

    @Override
    public void initialize(StateMachineStateListener listener) {
        // The attributes are built inside the delayed task, so they stay null for at least 500 ms
        // after this call, and completed fires only after the options have been loaded.
        dispatcher.postRunnableDelayed(() -> {
            commerceLogger.info("+++++++++++++ SIM initialize ++++++++++++++");
            attributes = new ECLCardReaderAttributes();
            attributes.setManufacturer("Manufacturer");
            attributes.setModel("Model");
            attributes.setEntryModes(EnumSet.of(ECLCardEntryType.EMV_CONTACT,
                    ECLCardEntryType.EMV_PROXIMITY,
                    ECLCardEntryType.SWIPE,
                    ECLCardEntryType.MSD_PROXIMITY));
            attributes.setSerialNumber("0123456789");
            attributes.setSdkVersion("1.0");
            attributes.setOsVersion("2.1");
            attributes.setName("SimulatedCardReader");
            // Never null: a failed HTTP load falls back to the file loader, which returns the
            // defaults SIGNATURE and GRATUITY when no file is set or readable.
            attributes.setOptions(loadCardReaderOptions());
            commerceLogger.info("+++++++++++++ SIM initialize done ++++++++++++++");
            listener.completed();
        }, 500);
    }

    @Override
    public void disconnect(StateMachineStateListener listener) {
        // Cleared synchronously, before the completion is posted, so attribute getters return null
        // straight away and handleMagStripeTransactionOutcome needs another initialize before it
        // runs.
        this.attributes = null;
        // The state machine hears completed first, then each disconnect listener gets
        // DISCONNECTED_UNKNOWN, all in one posted task.
        dispatcher.postRunnable(()-> {
            listener.completed();
            for (CardReaderImplInterface.DisconnectListener disconnectListener : disconnectListeners) {
                disconnectListener.onDisconnect(ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
            }
        });
    }

    @Override
    public void update(CardReaderStateMachine.UpdateListener listener, boolean force) {
        // Update and reset only complete after 500 ms; no state changes.
        dispatcher.postRunnableDelayed(listener::completed, 500);
    }

    @Override
    public void reset(StateMachineStateListener listener) {
        dispatcher.postRunnableDelayed(listener::completed, 500);
    }

    @Override
    public void reboot(StateMachineStateListener listener) {
        // Unlike disconnect, reboot keeps the attributes; it completes and then reports a
        // disconnect to every listener after 500 ms.
        dispatcher.postRunnableDelayed(() -> {
            listener.completed();
            for (CardReaderImplInterface.DisconnectListener disconnectListener : disconnectListeners) {
                disconnectListener.onDisconnect(ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
            }
        }, 500);
    }

    @Override
    public void startTransaction(CardReader cardReader, StateMachineTransactionStateListener listener,
                                            ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details) {
        // A new transaction wraps the caller's details and is reported synchronously, before any
        // of the posted steps run.
        final CardReaderTransaction transaction = new CardReaderTransaction(details);
        listener.transactionStarted(transaction);

        // The first step runs without delay; gratuity entry is simulated only when the details ask
        // for it, without checking the GRATUITY reader option.
        dispatcher.postRunnable(()->{
            if (details.isGratuitySupported()) {
                listener.progress(ECLTransactionProgress.GRATUITY_ENTRY_STARTED);
                // simulate a user entering an amount
                final ECLMoney tip = new ECLMoney(ECLCurrencyCode.USD, 400L);
                listener.progress(ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED);
                // The gratuity value is handed over between the verification-started and
                // entry-completed progress events, so listeners see it before card entry is
                // prompted.
                listener.gratuityAmountProvided(transaction, tip);
                listener.progress(ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED);
            }
            listener.progress(ECLTransactionProgress.CARD_ENTRY_PROMPTED);

            // Delays add up to 5500 + 2000 + 3000 + 1000 = 11500 ms from the card prompt to the
            // card data being supplied.
            dispatcher.postRunnableDelayed(()-> {
                // remove both tests for and clears the cancel mark, so the first step that runs
                // after a cancel ends the chain and posts no further step.
                if (canceledTransactions.remove(transaction)) {
                    return;
                }
                listener.progress(ECLTransactionProgress.CARD_SWIPED);
                listener.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED);

                dispatcher.postRunnableDelayed(()-> {
                    if (canceledTransactions.remove(transaction)) {
                        return;
                    }
                    listener.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED);
                    listener.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);

                    dispatcher.postRunnableDelayed(()-> {
                        if (canceledTransactions.remove(transaction)) {
                            return;
                        }
                        listener.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);

                        dispatcher.postRunnableDelayed(()-> {
                            if (canceledTransactions.remove(transaction)) {
                                return;
                            }
                            // Cleared before loading so that the unconfirmed branch leaves it
                            // null, which makes isCreditOrNoCard treat the card as credit.
                            lastMagStripeData = null;
                            // Tries HTTP, then a file, then the hard-coded record, so data is
                            // never null here.
                            final ECLMagStripeCardData data = loadMagStripeData();
                            // Must be read after loadMagStripeData, because parsing the record is
                            // what sets amountConfirmed for this transaction.
                            if (amountConfirmed) {
                                lastMagStripeData = data;
                                listener.providedMagStripeCardData(transaction, data);
                            } else {
                                // Only this branch calls completed inside the chain; the success
                                // branch just hands the data to the listener.
                                listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCanceled));
                                listener.completed();
                            }
                        }, 1000);

                    }, 3000);

                }, 2000);

            }, 5500);
        });
    }

    /**
     * Each source that yields null passes to the next; the hard-coded record ends the chain, so
     * the result is never null.
     */
    private ECLMagStripeCardData loadMagStripeData() {
        ECLMagStripeCardData magData = loadMagStripeDataViaHttp();
        if (null == magData) {
            magData = loadMagStripeDataFromFile();
        }

        if (null == magData) {
            commerceLogger.info("****** Use hard coded MagStripeData ******");
            magData = createHardCodedMagStripeData();
        }

        return magData;
    }

    private ECLMagStripeCardData createHardCodedMagStripeData() {
        // Fixed swipe record typed CREDIT, so an approved outcome for it takes the signature path
        // in handleMagStripeTransactionOutcome.
        final ECLMagStripeCardData data = new ECLMagStripeCardData(ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
        data.setEncryptedCombineTrackData("EB7CF6B961CF05B82933266D9EB52A1EBD9AD67125EE5B908AD06EC89218117CA70BDF7D34004EB42956ED34EF87FC632047641C48015461618DFB44A7A832E436D631AF68649CFD5BB6F652DEE907CE");
        data.setExpirationDate("NONE");
        data.setFirstName("TESTCARD");
        data.setLastName("ACMETEST");
        data.setKsn("FFFF445566001840000D");
        data.setMaskedPan("4159280000002221");
        data.setServiceCode("000");
        data.setCardType(ECLCardType.CREDIT);
        data.setSource(ECLCardEntryType.SWIPE);
        return data;
    }

    /**
     * Error handlers like this one only complete; they report no transaction failure.
     */
    @Override
    public void handleErrorBeforeInteraction(StateMachineTransactionStateListener listener,
                                             CardReaderTransaction cardReaderTransaction, ECCError error) {

        listener.completed();
    }

    @Override
    public void handleEmvTransactionOutcome(StateMachineTransactionStateListener listener,
                                            CardReaderTransaction cardReaderTransaction, ECLEmvCardTransactionOutcome outcome) {
        // EMV outcomes are not simulated, so the transaction fails with
        // ECLCardReaderUnsupportedFeature and then completes.
        listener.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        listener.completed();
    }

    @Override
    public void handleEmvTransactionOutcomeError(StateMachineTransactionStateListener listener,
                                                 CardReaderTransaction cardReaderTransaction, ECCError error) {

        listener.completed();
    }

    @Override
    public void handleEmvTransactionTransportCommunicationError(StateMachineTransactionStateListener listener,
                                                                CardReaderTransaction cardReaderTransaction, ECCError error) {

        // Unlike the other error handlers, a transport error is reported as a transaction failure
        // before completing.
        listener.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
        listener.completed();
    }

    private ECLSignatureData createSampleSignature() {
        // Returns a fixed SIG_BIN_2 signature with the same text that retrieveSignature delivers.
        return new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,
                "` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ 2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_ S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D__\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_ \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :  9  A  C  3  ,  <p");
    }

    /**
     * Blocks the calling thread; an interrupt only ends the wait early and is otherwise ignored.
     */
    private void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            // nop
        }
    }

    private boolean isCreditOrNoCard() {
        // No stored card, for example after an unconfirmed amount or before any transaction,
        // counts as credit.
        return (null == lastMagStripeData) || ( ECLCardType.CREDIT == lastMagStripeData.getCardType() );
    }

    @Override
    public void handleMagStripeTransactionOutcome(StateMachineTransactionStateListener listener,
                                                  CardReaderTransaction cardReaderTransaction, ECLCardTransactionOutcome outcome) {

        // Only approved outcomes for credit or missing cards go through signature handling; every
        // other outcome goes straight to transactionCompleted.
        if (outcome.isApproved() && isCreditOrNoCard()) {
            // Needs attributes from initialize; with the default options SIGNATURE is present, so
            // the simulated drawing runs.
            if (attributes.getOptions().contains(ECLCardReaderOption.SIGNATURE)) {
                listener.progress(ECLTransactionProgress.ONLINE_AUTHORISATION);
                // These sleeps block the thread that calls this handler for 2500 + 2500 = 5000 ms
                // in total instead of posting delayed tasks.
                sleepMillis(2500L);
                listener.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED);
                listener.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
                sleepMillis(2500L);
                final ECLSignatureData sigData = createSampleSignature();
                listener.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
                listener.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED);
                listener.signatureProvided(cardReaderTransaction, outcome, sigData);
            } else {
                // Without the SIGNATURE option the listener is asked for a signature with this
                // reason, and the code still goes on to report completion right after.
                listener.signatureRequired(cardReaderTransaction, outcome, ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED);
            }
        }
        // Reached on every branch, so each outcome ends with transactionCompleted followed by
        // completed.
        listener.transactionCompleted(cardReaderTransaction, outcome);
        listener.completed();
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(StateMachineTransactionStateListener listener,
                                                       CardReaderTransaction cardReaderTransaction, ECCError error) {

        listener.completed();
    }
    
    @Override
    public void handleEmvApplicationSelection(StateMachineTransactionStateListener listener,
                                              CardReaderTransaction cardReaderTransaction, ECLEmvApplication emvApplication) {
        // Application, payment-type and account-type selection are not simulated; each of these
        // handlers fails with ECLCardReaderUnsupportedFeature and completes.
        listener.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        listener.completed();
    }

    @Override
    public void handleEmvApplicationSelectionError(StateMachineTransactionStateListener listener,
                                                   CardReaderTransaction cardReaderTransaction, ECCError error) {
        // The matching selection error handlers only complete, reporting no failure.
        listener.completed();
    }

    @Override
    public void handlePaymentTypeSelection(StateMachineTransactionStateListener listener,
                                           CardReaderTransaction cardReaderTransaction, ECLPaymentType paymentType) {
        listener.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        listener.completed();
    }

    @Override
    public void handlePaymentTypeSelectionError(StateMachineTransactionStateListener listener,
                                                CardReaderTransaction cardReaderTransaction, ECCError error) {
        listener.completed();
    }

    @Override
    public void handleAccountTypeSelection(StateMachineTransactionStateListener listener,
                                           CardReaderTransaction cardReaderTransaction, ECLAccountType accountType) {
        listener.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        listener.completed();
    }

    @Override
    public void handleAccountTypeSelectionError(StateMachineTransactionStateListener listener,
                                                CardReaderTransaction cardReaderTransaction, ECCError error) {
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingForStartOnCardReader(StateMachineTransactionStateListener listener,
                                                             CardReaderTransaction cardReaderTransaction, boolean goToDisconnected) {
        // Marks the transaction so the next delayed step of startTransaction stops; the failure is
        // reported at once, not when that step runs.
        canceledTransactions.add(cardReaderTransaction);
        listener.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingOnBinLookupOutcome(StateMachineTransactionStateListener listener,
                                                           CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
        // Both bin-lookup and EMV outcome cancels only complete and report nothing else.
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(StateMachineTransactionStateListener listener,
                                                     CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(StateMachineTransactionStateListener listener,
                                                           CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
        // Reports the cancel as an external failure; unlike the cancel waiting for start, it
        // leaves canceledTransactions untouched.
        listener.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    @Override
    public boolean canCancelTransactionWaitingOnMagStripeOutcome(CardReaderTransaction cardReaderTransaction, boolean cancelWithoutWaitingForResponse) {
        // Echoes the flag, so cancelling is allowed only when the caller will not wait for a
        // response.
        return cancelWithoutWaitingForResponse;
    }

    @Override
    public void cancelTransactionAfterEmvAuthorization(StateMachineTransactionStateListener listener,
                                                       CardReaderTransaction cardReaderTransaction, boolean goToDisconnected) {
        // goToDisconnected is dropped; the outcome-taking variant receives null and only
        // completes.
        cancelTransactionAfterEmvAuthorizationWithOutcome(listener, cardReaderTransaction, null);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(StateMachineTransactionStateListener listener,
                                                                  CardReaderTransaction cardReaderTransaction, ECLTransactionOutcome outcome) {
        listener.completed();
    }

    @Override
    public void cancelEmvApplicationSelection(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
        listener.completed();
    }

    @Override
    public void cancelRetrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        // Answers synchronously with ECLCardReaderUnsupportedFeature rather than posting to the
        // dispatcher.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void retrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> cardEntries) {
        // After 3000 ms the first match in the order SWIPE, EMV_CONTACT, EMV_PROXIMITY, MOBILE
        // decides the data; for example a set holding EMV_PROXIMITY and SWIPE yields the swipe
        // record.
        dispatcher.postRunnableDelayed(() -> {
            if (cardEntries.contains(ECLCardEntryType.SWIPE)) {
                // Canned record built here; it does not use magCardFile, amountConfirmed or
                // lastMagStripeData.
                final ECLMagStripeCardData data = new ECLMagStripeCardData(ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
                data.setEncryptedTrack1Data("4849B632E901ABB11A0FB1580B26CA85699E977E9F9C294518D07CE6CE0BD6B337071851A552344721136B6F8F58FD27E6D1F981744185AF261417BFCBF8F9E0BBD07C6A68483A396F4E3E742A32C8EE");
                data.setEncryptedTrack2Data("B75421032C983E2397CE5764158105BAFB2558524026F5F2B476C9B2A9B5EA41951E5C6BB1A52944");
                data.setExpirationDate("2812");
                data.setFirstName("ACME");
                data.setKsn("02820620140062E00002");
                data.setLastName("CARD");
                data.setMaskedPan("4005550000000001");
                listener.providedMagStripeCardData(data);
            } else if (cardEntries.contains(ECLCardEntryType.EMV_CONTACT)) {
                // EMV data carries the VISA provider, the fixed TLV text "tlv" and an empty map;
                // only the entry type and entry mode differ between the three EMV branches.
                final ECLEmvCardData data = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.EMV_CONTACT, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                        ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV, "tlv", new HashMap<>());
                listener.providedEMVCardData(data);
            } else if (cardEntries.contains(ECLCardEntryType.EMV_PROXIMITY)) {
                final ECLEmvCardData data = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.EMV_PROXIMITY, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                        ECLPosEntryMode.EMV_CHIP_PROXIMITY, "tlv", new HashMap<>());
                listener.providedEMVCardData(data);
            } else if (cardEntries.contains(ECLCardEntryType.MOBILE)) {
                // Mobile entry reuses the contact entry mode EMV_CHIP_WITH_CVV_OR_ICVV.
                final ECLEmvCardData data = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.MOBILE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                        ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV, "tlv", new HashMap<>());
                listener.providedEMVCardData(data);

            }
            // Runs even when no entry type matched, such as an empty set, so the listener
            // completes without any card data.
            listener.completed();
        }, 3000);
    }

    @Override
    public void retrievePin(CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData) {
        // The card data is ignored; the same fixed PIN object arrives after 5500 ms.
        dispatcher.postRunnableDelayed(() -> {
            listener.providedPin(new ECLCardReaderPin(ECLEncryptionMethod.UNKNOWN, "ksn", "1234"));
            listener.completed();
        }, 5500);
    }

    @Override
    public void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        dispatcher.postRunnableDelayed(() -> {
            // Same fixed SIG_BIN_2 text as createSampleSignature, delivered after 5500 ms.
            final ECLSignatureData data = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,
                    "` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ 2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_ S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D__\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_ \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :  9  A  C  3  ,  <p");
            listener.providedSignature(data);
            listener.completed();
        }, 5500);
    }

    @Override
    public void confirmAmount(CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType, boolean resetCardReader) {
        // Always confirms after 5500 ms; amount, transaction type and the reset flag are ignored,
        // and the amountConfirmed field is not consulted.
        dispatcher.postRunnableDelayed(() -> {
            listener.providedResult(true);
            listener.completed();
        }, 5500);
    }

    @Override
    public void showForm(StateMachineStateListener listener, ECLCardReaderInterface.Form form) {
        // Forms are not displayed; the listener just completes after 500 ms.
        dispatcher.postRunnableDelayed(listener::completed, 500);
    }

    @Override
    public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> keysData, String emvKeyDate) {
        dispatcher.postRunnableDelayed(() -> {
            // The result carries today's date as yyyy-MM-dd in the JVM default time zone; the keys
            // and emvKeyDate arguments are ignored.
            final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            listener.updatedKeys(new ECLCardReaderKeysResult(date));
            listener.completed();
        }, 5500);
    }

    @Override
    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        dispatcher.postRunnableDelayed(() -> {
            // Returns the same CANADA-typed value whatever type and data are passed, so
            // validateMacValue accepts anything this method produced.
            final ECLMacValueData macValueData = new ECLMacValueData(ECLMacValueData.MacType.CANADA,
                    new ECCSensitiveData("ASDF1234"));
            listener.calculatedMacValue(macValueData);
            listener.completed();
        }, 100);
    }

    @Override
    public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded, ECCSensitiveDataInterface originalMacValue, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        dispatcher.postRunnableDelayed(() -> {
            // True only when the supplied value's data equals the fixed text used by
            // calculateMacValue; for example a value from calculateMacValue validates true, any
            // other text false.
            listener.validatedMacValue("ASDF1234".equals(originalMacValue.getData()));
            listener.completed();
        }, 100);
    }

    @Override
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        // The session keys are not stored; the listener is told they loaded after 100 ms.
        dispatcher.postRunnableDelayed(() -> {
            listener.loadedSessionKeys();
            listener.completed();
        }, 100);
    }

    @Override
    public void setDailyRebootTime(ECLTime rebootTime, StateMachineStateListener listener) {
        // The requested time is not kept, so getDailyRebootTime keeps returning its fixed value.
        dispatcher.postRunnableDelayed(listener::completed, 100);
    }

    @Override
    public ECLTime getDailyRebootTime() {
        // A new ECLTime(4, 0) is built on every call, independent of setDailyRebootTime.
        return new ECLTime(4, 0);
    }

    @Override
    public void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener listener) {
        dispatcher.postRunnableDelayed(listener::completed, 500);
    }

    /**
     * No-op: the listener is never called.
     */
    @Override
    public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason, StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {

    }

    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {
        // Stores and echoes the argument without checking it, so null is accepted.
        currentLanguage = language;
        return language;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        // Returns the new UNSET pair that is now current.
        currentLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        return currentLanguage;
    }

    @Override
    public void currentLanguageNotNeededAnymore() {

    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public void pair(final StateMachineStateListener listener) {
        // A null listener ends the call with nothing posted.
        if (listener == null) {
            return;
        }

        dispatcher.postRunnable(() -> {
            // Pairing always fails with ECLDevicePairingNotSupported, posted rather than reported
            // synchronously.
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
        });
    }

    @Override
    public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {
        return attributes;
    }

    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean reconnectCardReaderIfNeeded, boolean versionInfoOnly) {
        // Both flags are ignored; this returns the same field as the current-attributes getter,
        // null before initialize or after disconnect.
        return attributes;
    }
    
    @Override
    public boolean isUpToDate() {
        return true;
    }

    /**
     * Takes effect on the next initialize, which loads the options; the field is static, so every
     * instance sees the new value.
     */
    public static void setOptionsFile(String filename) {
        optionsFile = filename;
    }

    public static String getOptionsFile() {
    	return optionsFile;
    }
    
    /**
     * Read at the final step of each transaction, so a change applies to the next card read on
     * every instance.
     */
    public static void setMagCardFile(String filename) {
        magCardFile = filename;
    }

    public static String getMagCardFile() {
        return magCardFile;
    }

    private EnumSet<ECLCardReaderOption> loadCardReaderOptions() {
        // Only a null from HTTP, meaning not a URL or a failed request, falls through to the file
        // loader; an HTTP response without a body yields an empty set and no file is tried.
        EnumSet<ECLCardReaderOption> opts = loadOptionsViaHttp();
        if (null == opts) {
            opts = loadOptionsFromFile();
        }

        return opts;
    }

    private EnumSet<ECLCardReaderOption>  loadOptionsViaHttp() {
        // Null or non-URL strings return null so that loadOptionsFromFile treats the same string
        // as a file path.
        if (!isHttpUrl(optionsFile)) {
            return null;
        }

        EnumSet<ECLCardReaderOption> opts;
        try
        {
            // A new client per call; execute is a synchronous OkHttp call, so this blocks the
            // dispatcher task that runs initialize.
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(optionsFile)
                    .build();

            Response resp = client.newCall(request).execute();
            if (resp.body() != null)
            {
                final byte[] data = resp.body().bytes();
                ObjectMapper mapper = new ObjectMapper();
                JsonFactory factory = mapper.getFactory();
                JsonParser parser = factory.createParser(data);
                opts = parseOptionsDocument(parser);
            } else {
                // A missing body gives an empty set, which differs from the SIGNATURE and GRATUITY
                // defaults used when nothing can be parsed.
                opts = EnumSet.noneOf(ECLCardReaderOption.class);
            }
        }
        catch (Exception ioe)
        {
            commerceLogger.error("ViaHTTP " + ioe.toString());
            // Any failure returns null, and the same string is then tried as a file path.
            opts = null;
        }

        return opts;
    }

    private EnumSet<ECLCardReaderOption> loadOptionsFromFile() {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonFactory factory = mapper.getFactory();
        // A null optionsFile or an unreadable file gives a null parser, and parseOptionsDocument
        // then returns the defaults.
        final JsonParser parser = createParserForFile(factory, optionsFile);
       return parseOptionsDocument(parser);
    }

    private EnumSet<ECLCardReaderOption> parseOptionsDocument(JsonParser parser) {
        // Defaults are kept unless the document starts with an object whose first field is
        // cardReaderOptions; for example {} or {"other": 1} keep both defaults, while
        // {"cardReaderOptions": []} gives an empty set.
        EnumSet<ECLCardReaderOption> opts = EnumSet.of(ECLCardReaderOption.SIGNATURE, ECLCardReaderOption.GRATUITY);
        if (null != parser) {
            try {
                JsonToken token;
                if ((null != (token = parser.nextToken())) &&
                        (JsonToken.START_OBJECT == token)) {
                    if ((null != (token = parser.nextToken())) &&
                            (JsonToken.FIELD_NAME == token) &&
                            ("cardReaderOptions".equalsIgnoreCase(parser.getCurrentName()))) {
                        opts = parseOptionsArray(parser);
                    } else {
                        commerceLogger.info("Expected cardReaderOptions");
                    }
                }
            } catch (Exception exception) {
                commerceLogger.error("parseCardReaderOptions", exception);
            } finally {
                try {
                    // The parser is closed on every path, including after a parse exception.
                    parser.close();
                } catch (IOException ioe) {
                    commerceLogger.error("parser close", ioe);
                }
            }
        }

        return opts;
    }

    private EnumSet<ECLCardReaderOption> parseOptionsArray(JsonParser parser) {
        JsonToken token;
        // Starts empty, so a cardReaderOptions value that is not an array yields no options.
        EnumSet<ECLCardReaderOption> opts = EnumSet.noneOf(ECLCardReaderOption.class);
        try
        {
            if ((null != (token = parser.nextToken())) && (JsonToken.START_ARRAY == token)) {
                while ((null != (token = parser.nextToken())) && (JsonToken.END_ARRAY !=  token)) {
                    // Entries are matched ignoring case and unknown strings are skipped; for
                    // example ["signature", "tip"] gives only SIGNATURE.
                    if ("SIGNATURE".equalsIgnoreCase(parser.getText())) {
                        opts.add(ECLCardReaderOption.SIGNATURE);
                    } else if ("GRATUITY".equalsIgnoreCase(parser.getText())) {
                        opts.add(ECLCardReaderOption.GRATUITY);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception partway through keeps the options collected before it.
            commerceLogger.error("parseCardReaderOptions " + e.toString(), e);
        }
        return opts;
    }


    private ECLMagStripeCardData loadMagStripeDataViaHttp()
    {
        // Null or non-URL strings return null so that the file loader runs next with the same
        // string.
        if (!isHttpUrl(magCardFile)) {
            return null;
        }

        ECLMagStripeCardData rv = null;
        try
        {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(magCardFile)
                    .build();

            Response resp = client.newCall(request).execute();
            // A null body leaves rv null, so loadMagStripeData falls through to the file loader.
            if (resp.body() != null)
            {
                final byte[] data = resp.body().bytes();
                ObjectMapper mapper = new ObjectMapper();
                JsonFactory factory = mapper.getFactory();
                JsonParser parser = factory.createParser(data);
                rv = parseMagStripeDocument(parser);
            }
        }
        catch (Exception ioe)
        {
            commerceLogger.error("ViaHTTP " + ioe.toString());
            // Any request or parse failure returns null, so the file and then the hard-coded
            // record are tried.
            rv = null;
        }
        return rv;
    }

    private boolean isHttpUrl(String url) {
        return (null != url) &&
               (url.startsWith("http://") || url.startsWith("https://"));

    }

    private ECLMagStripeCardData loadMagStripeDataFromFile()
    {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonFactory factory = mapper.getFactory();
        // A null magCardFile gives a null parser; parseMagStripeDocument then logs, resets
        // amountConfirmed and returns null.
        final JsonParser parser = createParserForFile(factory, magCardFile);
        return parseMagStripeDocument(parser);
    }

    private ECLMagStripeCardData parseMagStripeDocument(JsonParser parser) {
        ECLMagStripeCardData magData = null;

        // Reset before the null check, so every load starts confirmed even when no document is
        // read.
        amountConfirmed = true;
        if (null != parser)
        {
            try
            {
                JsonToken token;
                if (null != (token = parser.nextToken()))
                {
                    // Only a JSON object at the root is accepted; an empty document or any other
                    // root returns null.
                    if (JsonToken.START_OBJECT == token)
                    {
                        magData = parseMagStripeObject(parser);
                        if (null != magData)
                        {
                            commerceLogger.info("Successfully parse JSON");
                            // Serialises the parsed record for diagnostics; a failure there is
                            // caught inside logObjectAsJSON and does not affect magData.
                            logObjectAsJSON(magData);
                        }
                    }
                    else
                    {
                        commerceLogger.info("JSON missing START_OBJECT");
                    }
                }
                else
                {
                    commerceLogger.info("JSON missing tokens");
                }
            }
            catch (Exception exception)
            {
                commerceLogger.error("getMagStripeFromFile", exception);
            }
            finally
            {
                try
                {
                    parser.close();
                }
                catch (IOException ioe)
                {
                    commerceLogger.error("parser close", ioe);
                }
            }
        }
        else
        {
            commerceLogger.error("getMagStripeFromParser null parser");
        }

        return magData;
    }

    private ECLCardType parseCardType(String text) {
        // Matches the text ignoring case against each constant's toString and falls back to
        // UNKNOWN; text must be non-null.
        for (ECLCardType type : ECLCardType.values()) {
            if (text.equalsIgnoreCase(type.toString())) {
                return type;
            }
        }
        return ECLCardType.UNKNOWN;
    }

    private ECLCardEntryType parseCardEntryType(String text) {
        // Same matching as parseCardType; unrecognised text becomes ECLCardEntryType.UNKNOWN.
        for (ECLCardEntryType type : ECLCardEntryType.values()) {
            if (text.equalsIgnoreCase(type.toString())) {
                return type;
            }
        }
        return ECLCardEntryType.UNKNOWN;
    }

    private ECLEncryptionMethod parseEncryptionMethod(String name) {
        // Used only for the PIN's encryptionMethod field; unrecognised names become UNKNOWN.
        for (ECLEncryptionMethod method : ECLEncryptionMethod.values()) {
            if (name.equalsIgnoreCase(method.toString())) {
                return method;
            }
        }
        return ECLEncryptionMethod.UNKNOWN;
    }
    
    private ECLAccountType parseAccountType(String name) {
        // Unrecognised names become ECLAccountType.UNKNOWN.
        for (ECLAccountType accountType : ECLAccountType.values()) {
            if (name.equalsIgnoreCase(accountType.toString())) {
                return accountType;
            }
        }
        return ECLAccountType.UNKNOWN;
    }
    
    private ECLTrackDataFormat parseTrackDataFormat(String name) {
        // Unrecognised names become UNSPECIFIED rather than an error.
        for (ECLTrackDataFormat trackDataFormat : ECLTrackDataFormat.values()) {
            if (name.equalsIgnoreCase(trackDataFormat.toString())) {
                return trackDataFormat;
            }
        }
        return ECLTrackDataFormat.UNSPECIFIED;
    }
    
    private ECLCardEncryptionFormat parseCardEncryptionFormat(String name) {
        // Unrecognised names become ECLCardEncryptionFormat.NONE.
        for (ECLCardEncryptionFormat cardEncryptionFormat : ECLCardEncryptionFormat.values()) {
            if (name.equalsIgnoreCase(cardEncryptionFormat.toString())) {
                return cardEncryptionFormat;
            }
        }
        return ECLCardEncryptionFormat.NONE;
    }

    private ECLPosEntryCapability parsePosEntryCapability(String name) {
        // Unlike the other parsers, no match returns null.
        for (ECLPosEntryCapability capability : ECLPosEntryCapability.values()) {
            if (name.equalsIgnoreCase(capability.toString())) {
                return capability;
            }
        }
        return null;
    }

    private ECLPosEntryMode parsePosEntryMode(String name) {
        // No match returns null, the same as parsePosEntryCapability.
        for (ECLPosEntryMode mode : ECLPosEntryMode.values()) {
            if (name.equalsIgnoreCase(mode.toString())) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Field names match ignoring case; unknown names change nothing, and the method returns true
     * for every name.
     */
    private boolean setStringField(String name, String value, ECLMagStripeCardData magData) {
        if (name.equalsIgnoreCase("lastName"))
        {
            magData.setLastName(value);
        }
        else if (name.equalsIgnoreCase("expirationDate"))
        {
            magData.setExpirationDate(value);
        }
        else if (name.equalsIgnoreCase("firstName"))
        {
            magData.setFirstName(value);
        }
        else if (name.equalsIgnoreCase("ksn"))
        {
            magData.setKsn(value);
        }
        else if (name.equalsIgnoreCase("encryptedCombineTrack1Data"))
        {
            magData.setEncryptedCombineTrackData(value);
        }
        else if (name.equalsIgnoreCase("encryptedTrack1Data"))
        {
            magData.setEncryptedTrack1Data(value);
        }
        else if (name.equalsIgnoreCase("encryptedTrack2Data"))
        {
            magData.setEncryptedTrack2Data(value);
        }
        else if (name.equalsIgnoreCase("maskedPan"))
        {
            magData.setMaskedPan(value);
        }
        else if (name.equalsIgnoreCase("source"))
        {
            // Enum-valued fields go through the case-insensitive parsers, so an unknown text
            // stores that type's fallback constant instead of failing.
            magData.setSource(parseCardEntryType(value));
        }
        else if (name.equalsIgnoreCase("cardType"))
        {
            magData.setCardType(parseCardType(value));
        }
        else if (name.equalsIgnoreCase("accountType"))
        {
            magData.setAccountType(parseAccountType(value));
        }
        else if (name.equalsIgnoreCase("serviceCode"))
        {
            magData.setServiceCode(value);
        }
        else if (name.equalsIgnoreCase("trackDataFormat"))
        {
            magData.setTrackDataFormat(parseTrackDataFormat((value)));
        }
        else if (name.equalsIgnoreCase("cardEncryptionFormat"))
        {
            magData.setCardEncryptionFormat(parseCardEncryptionFormat((value)));
        }

        return true;
    }

    private void parseCardReaderPin(JsonParser parser, ECLMagStripeCardData magData) {
        try {
            String ksn = null;
            String pin = null;
            ECLEncryptionMethod encMethod = null;
            JsonToken token;
            // Reads fields until the end of the cardReaderPin object; nested objects are skipped
            // and non-string values ignored.
            while ((null != ( token = parser.nextToken() )) && (JsonToken.END_OBJECT != token)) {
                final String current = parser.getCurrentName();
                if (JsonToken.VALUE_STRING == token) {
                    if ("ksn".equalsIgnoreCase(current)) {
                        ksn = parser.getText();
                    }
                    else if ("pin".equalsIgnoreCase(current)) {
                        pin = parser.getText();
                    }
                    else if ("encryptionMethod".equalsIgnoreCase(current)) {
                        encMethod = parseEncryptionMethod(parser.getText());
                    }
                }
                else if (JsonToken.START_OBJECT == token) {
                    parser.skipChildren();
                }
            }
            // The PIN is attached only when ksn, pin and encryptionMethod are all present as
            // strings; for example an object missing ksn is logged and leaves the record without a
            // PIN.
            if (null != encMethod && null != pin && null != ksn) {
                magData.setCardReaderPin(new ECLCardReaderPin(encMethod, ksn, pin));
            } else {
                commerceLogger.info("addCardReaderPin: missing parameters");
            }
        }
        catch (Exception e) {
            commerceLogger.error("addCardReaderPin", e);
        }
    }

    private boolean setLongField(String name, long val, ECLMagStripeCardData magData)
    {
        // Returns false for every name and sets nothing.
        return false;
    }

    private boolean setBooleanField(String name, boolean val, ECLMagStripeCardData magData)
    {
        boolean ok = true;
        // fallback goes into the card record, but amountConfirmed sets this reader's field; any
        // other name returns false.
        if (name.equalsIgnoreCase("fallback"))
        {
            magData.setFallback(val);
        }
        else if (name.equalsIgnoreCase("amountConfirmed"))
        {
            amountConfirmed = val;
        }
        else
        {
            ok = false;
        }

        return ok;
    }

    private ECLMagStripeCardData parseMagStripeObject(JsonParser parser) {

        // Starts as an UNKNOWN-source record with swiped defaults, so an empty object {} still
        // yields a non-null record.
        ECLMagStripeCardData magData = new ECLMagStripeCardData(
                ECLCardEntryType.UNKNOWN, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
        try
        {
            JsonToken token;
            // Walks the root object's fields until its END_OBJECT; for example {"cardType":
            // "credit", "amountConfirmed": false} gives a CREDIT record and makes the last
            // transaction step fail.
            while ((null != (token = parser.nextToken())) && (JsonToken.END_OBJECT !=  token))
            {
                final String current = parser.getCurrentName();
                if (JsonToken.VALUE_STRING == token)
                {
                    setStringField(current, parser.getText(), magData);
                }
                else if (JsonToken.VALUE_NUMBER_INT == token)
                {
                    // integer values are ignored
                }
                else if (JsonToken.VALUE_FALSE == token)
                {
                    setBooleanField(current, false, magData);
                }
                else if (JsonToken.VALUE_TRUE == token)
                {
                    setBooleanField(current, true, magData);
                }
                else if (JsonToken.START_OBJECT == token) {
                    // Only the cardReaderPin object is parsed; skipChildren jumps over any other
                    // nested object.
                    if ("cardReaderPin".equalsIgnoreCase(current)) {
                        parseCardReaderPin(parser, magData);
                    } else {
                        parser.skipChildren();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception returns the record filled so far, never null.
            commerceLogger.error("parseMagStripeData " + e.toString(), e);
        }

        return magData;
    }

    static void logObjectAsJSON(Object mag)
    {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Uses Jackson's pretty printer; any failure, including a type Jackson cannot
            // serialise, is caught and logged at info level.
            mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mag);
        }
        catch(IOException e)
        {
            commerceLogger.info(String.format("logObject IOExcept %s",e.toString()));
        }
        catch(Exception e)
        {
            commerceLogger.info(String.format("logObject Except %s",e.toString()));
        }
    }

    private JsonParser createParserForFile(final JsonFactory factory, final String filename)
    {
        JsonParser parser = null;
        // A null filename returns a null parser without logging; a file that cannot be opened is
        // logged and also gives null.
        if (filename != null)
        {
            try
            {
                final File file = new File(filename);
                parser = factory.createParser(file);
            }
            catch (Exception e)
            {
                commerceLogger.error(String.format("createParser %s", e.toString()), e);
            }
        }
        return parser;
    }

    @Override
    public void setIsProduction(boolean isProduction) {
        // Nothing to do here
    }

    @Override
    public void clearSessionKeys() {
        // Nothing to do here
    }
}
