/*
 * Declares every operation a card reader backend offers the rest of the package: queries about the
 * reader's identity and state that return values directly, and actions that return void and report
 * back through a listener from the state machine types. Transaction steps share one shape: each
 * takes the StateMachineTransactionStateListener and the CardReaderTransaction being driven, plus
 * that step's result or an ECCError, so several steps come as a success and error pair. The
 * cancelTransaction methods other than the WithOutcome variant take a notifyServer flag.
 * DisconnectListener lets callers follow connection loss through add and remove registration.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Package-private, so only types inside com.fenterio.commerce can implement or call it. Every reader
 * operation a backend offers has to fit this one contract.
 */
interface CardReaderImplInterface {

    String getName();

    String getSerialNumber();

    String getSslCertificateMarker();

    /**
     * Extra identifiers come keyed by ECLConnectionParameter. Unlike connect, this takes no
     * listener, so its arguments give the caller no way to learn the outcome.
     */
    void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> extraIdentifers);

    /**
     * Lets each backend decide which ECCError values it treats as a reader that cannot be
     * connected.
     */
    boolean indicatesCannotConnect( ECCError error);

    boolean supportStatusDuringCardRead();

    ECLDeviceConnectionChangeReason getConnectedReason();

    boolean canUpdateWhileDisconnected();

    ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader();

    /**
     * The two flags choose a shorter attribute set and whether an unknown masked manufacturing id
     * is allowed. getCurrentAttributesForInitializedCardReader takes no flags, so callers cannot
     * set these there.
     */
    ECLCardReaderAttributes getAttributesForInitializedCardReader( boolean shortVersion, boolean allowUnknownMaskedManufacturingId );

    /**
     * This is the only method here that declares ECLCommerceException, so callers must handle a
     * checked failure only on this query.
     */
    boolean isUpToDate() throws ECLCommerceException;

    void readerInitialized();

    boolean isConnectionSecured();

    /**
     * Registration is by listener instance; a caller that adds a listener keeps it until the
     * matching removeDisconnectListener call.
     */
    void addDisconnectListener( CardReaderImplInterface.DisconnectListener disconnectListener );

    void removeDisconnectListener( CardReaderImplInterface.DisconnectListener disconnectListener );


    /**
     * The lifecycle actions return nothing, so callers learn of completion or failure only through
     * the StateMachineStateListener they pass.
     */
    void connect( StateMachineStateListener stateListener );
    void initialize( StateMachineStateListener stateListener );
    void disconnect( StateMachineStateListener stateListener );
    /**
     * Uses its own UpdateListener type rather than StateMachineStateListener, and the force flag
     * is passed through for the backend to act on.
     */
    void update( CardReaderStateMachine.UpdateListener stateListener, boolean force );
    void reset( StateMachineStateListener stateListener );
    void reboot( StateMachineStateListener stateListener );
    /**
     * This is the only transaction method that takes the CardReader and
     * ECLCardReaderTransactionDetails rather than a CardReaderTransaction. It also receives the UI
     * framework listener that the later steps do not take.
     */
    void startTransaction( CardReader cardReader,
                           StateMachineTransactionStateListener stateListener,
                           ECLUiFrameworkListener uiFrameworkListener,
                           ECLCardReaderTransactionDetails cardReaderTransactionDetails );
    /**
     * The eligibility lookup step has no matching error method here, unlike the EMV, mag stripe,
     * application, payment type and account type steps.
     */
    void handleCardEligibilityLookupOutcome( StateMachineTransactionStateListener stateListener,
                                             CardReaderTransaction cardReaderTransaction,
                                             ECLCardEligibilityInfo eligibilityInfo );
    void handleErrorBeforeInteraction( StateMachineTransactionStateListener stateListener,
                                       CardReaderTransaction cardReaderTransaction,
                                       ECCError error );
    void handleEmvTransactionOutcome( StateMachineTransactionStateListener stateListener,
                                      CardReaderTransaction cardReaderTransaction,
                                      ECLEmvCardTransactionOutcome outcome );
    void handleEmvTransactionOutcomeError( StateMachineTransactionStateListener stateListener,
                                           CardReaderTransaction cardReaderTransaction,
                                           ECCError error );
    /**
     * Kept apart from handleEmvTransactionOutcomeError, so a backend can treat a broken transport
     * link differently from an error in the EMV outcome itself.
     */
    void handleEmvTransactionTransportCommunicationError( StateMachineTransactionStateListener stateListener,
                                                          CardReaderTransaction cardReaderTransaction,
                                                          ECCError error );
    void handleMagStripeTransactionOutcome( StateMachineTransactionStateListener stateListener,
                                            CardReaderTransaction cardReaderTransaction,
                                            ECLCardTransactionOutcome outcome );
    void handleMagStripeTransactionOutcomeError( StateMachineTransactionStateListener stateListener,
                                                 CardReaderTransaction cardReaderTransaction,
                                                 ECCError error );
    /**
     * Takes no card data argument, only the listener and the transaction.
     */
    void handleManualCardDataEntered( StateMachineTransactionStateListener stateListener,
                                      CardReaderTransaction cardReaderTransaction );
    void handleEmvApplicationSelection( StateMachineTransactionStateListener stateListener,
                                        CardReaderTransaction cardReaderTransaction,
                                        ECLEmvApplication emvApplication );
    void handleEmvApplicationSelectionError( StateMachineTransactionStateListener stateListener,
                                             CardReaderTransaction cardReaderTransaction,
                                             ECCError error );
    void handlePaymentTypeSelection( StateMachineTransactionStateListener stateListener,
                                     CardReaderTransaction cardReaderTransaction,
                                     ECLPaymentType paymentType );
    void handlePaymentTypeSelectionError( StateMachineTransactionStateListener stateListener,
                                          CardReaderTransaction cardReaderTransaction,
                                          ECCError error );
    void handleAccountTypeSelection( StateMachineTransactionStateListener stateListener,
                                     CardReaderTransaction cardReaderTransaction,
                                     ECLAccountType accountType );
    void handleAccountTypeSelectionError( StateMachineTransactionStateListener stateListener,
                                          CardReaderTransaction cardReaderTransaction,
                                          ECCError error );
    void cancelTransactionWaitingForStartOnCardReader( StateMachineTransactionStateListener stateListener,
                                                       CardReaderTransaction cardReaderTransaction,
                                                       boolean notifyServer );
    void cancelTransactionWaitingOnBinLookupOutcome( StateMachineTransactionStateListener stateListener,
                                                     CardReaderTransaction cardReaderTransaction,
                                                     boolean notifyServer );
    void cancelTransactionWaitingOnEmvOutcome( StateMachineTransactionStateListener stateListener,
                                               CardReaderTransaction cardReaderTransaction,
                                               boolean notifyServer );
    void cancelTransactionWaitingOnMagStripeOutcome( StateMachineTransactionStateListener stateListener,
                                                     CardReaderTransaction cardReaderTransaction,
                                                     boolean notifyServer );
    /**
     * Takes the same transaction and flag as cancelTransactionWaitingOnMagStripeOutcome, minus the
     * listener, so a caller can check before cancelling. No other stage has such a query.
     */
    boolean canCancelTransactionWaitingOnMagStripeOutcome( CardReaderTransaction cardReaderTransaction,
                                                           boolean notifyServer );
    void cancelTransactionAfterEmvAuthorization( StateMachineTransactionStateListener stateListener,
                                                 CardReaderTransaction cardReaderTransaction,
                                                 boolean notifyServer );
    /**
     * Takes a final ECLTransactionOutcome in place of the notifyServer flag, so the caller
     * supplies the result to record instead of a yes or no.
     */
    void cancelTransactionAfterEmvAuthorizationWithOutcome( StateMachineTransactionStateListener stateListener,
                                                            CardReaderTransaction cardReaderTransaction,
                                                            ECLTransactionOutcome transactionOutcome );
    /**
     * Takes no notifyServer flag, unlike the cancelTransaction methods.
     */
    void cancelEmvApplicationSelection( StateMachineTransactionStateListener stateListener,
                                        CardReaderTransaction cardReaderTransaction );
    /**
     * Accepted entry types arrive as an EnumSet, which cannot hold null elements.
     */
    void retrieveCardData( CardReaderStateMachine.RetrieveCardDataStateListener stateListener,
                           EnumSet<ECLCardEntryType> validEntryTypes );
    void cancelRetrieveCardData( CardReaderStateMachine.RetrieveCardDataStateListener stateListener );
    /**
     * The PIN request is tied to mag stripe card data that the caller already holds.
     */
    void retrievePin( CardReaderStateMachine.RetrievePinStateListener stateListener,
                      ECLMagStripeCardData cardData );
    void retrieveSignature( CardReaderStateMachine.RetrieveSignatureStateListener stateListener );
    void retrieveUserInput( CardReaderStateMachine.RetrieveUserInputStateListener stateListener,
                            ECLCardReaderUserInputType userInputType );
    void configureCardReader( StateMachineStateListener stateListener,
                              ECLCardReaderConfiguration configuration );
    void confirmAmount( CardReaderStateMachine.ConfirmAmountStateListener stateListener,
                        ECLMoney amount,
                        ECLTransactionType transactionType,
                        boolean transactionContainsTip );
    void showForm( StateMachineStateListener stateListener,
                   ECLCardReaderInterface.Form form );
    /**
     * The public keys and the marker string go in together, and the result comes back through
     * UpdateKeysStateListener.
     */
    void updateKeys( CardReaderStateMachine.UpdateKeysStateListener stateListener,
                     List<ECLPublicKeyData> publicKeys,
                     String marker );
    /**
     * Input data comes wrapped in ECCSensitiveDataInterface rather than a plain value. allowOldKey
     * lets the backend fall back to a previous key when set.
     */
    void calculateMacValue( ECLMacValueData.MacType macType,
                            ECCSensitiveDataInterface macData,
                            boolean allowOldKey,
                            CardReaderStateMachine.CalculateMacValueStateListener stateListener );
    /**
     * Works like calculateMacValue, but also takes the expected MAC, wrapped as sensitive data,
     * and reports the check through its own listener.
     */
    void validateMacValue( ECLMacValueData.MacType macType,
                           ECCSensitiveDataInterface macData,
                           boolean allowOldKey,
                           ECCSensitiveDataInterface macValue,
                           CardReaderStateMachine.ValidateMacValueStateListener stateListener );
    void loadSessionKeys( List<ECLSessionKey> sessionKeys,
                          CardReaderStateMachine.LoadSessionKeysStateListener stateListener );
    /**
     * The setter reports through a listener, while getDailyRebootTime returns its value directly.
     */
    void setDailyRebootTime( ECLTime eclTime,
                             StateMachineStateListener stateListener );
    ECLTime getDailyRebootTime();
    boolean isCapableOfPairing();
    void pair( StateMachineStateListener stateListener );
    /**
     * This flag setter and the next two calls take no listener and return nothing, so they give
     * the caller no completion signal.
     */
    void setIsProduction( boolean isProduction );
    void deviceWillBeReleased();
    /**
     * Takes a nornelin Activity for PIN entry to use.
     */
    void setPinEntryActivity( Activity pinActivity );
    void refreshStatus( CardReaderStateMachine.DeviceStatusStateListener stateListener );



    /**
     * Returns an ECLLanguageInformation, as resetCurrentLanguage also does, so callers get a
     * language value back from both set and reset.
     */
    ECLLanguageInformation setCurrentLanguage( ECLLanguageInformation languageInformation );
    ECLLanguageInformation resetCurrentLanguage();
    void currentLanguageNotNeededAnymore();
    void clearSessionKeys();




    /**
     * The reason for the restart comes first, then the same listener and transaction that the
     * other transaction steps take.
     */
    void restartCardRead( ECLCardReaderInterface.RestartCardReadReason restartCardReadReason,
                          StateMachineTransactionStateListener stateListener,
                          CardReaderTransaction cardReaderTransaction );
    void setSignatureVerification( boolean enabled );
    void updateTimeZone( ECLTimeZone eclTimeZone,
                         StateMachineStateListener stateListener );
    /**
     * The int window goes together with the ECLTime start; its unit is not fixed by this
     * signature.
     */
    void setTmsUpdateCheckTimeWindow( ECLTime eclTime,
                                      int window,
                                      StateMachineStateListener stateListener );
    /**
     * Volume is set through a listener and read back synchronously through getVolume.
     */
    void updateVolume( ECLVolumeLevel eclVolumeLevel,
                       StateMachineStateListener stateListener );
    ECLVolumeLevel getVolume();
    /**
     * The timeout is a bare int whose unit is not fixed by this signature.
     */
    void setShutdownTimeout( int timeout,
                             StateMachineStateListener stateListener );
    /**
     * Takes a List, so duplicate types are possible here, unlike the EnumSet passed to
     * readConfiguration.
     */
    void clearFenterioConfiguration( List<ECLFenterioConfigurationType> configurationTypes,
                                   StateMachineStateListener stateListener );
    /**
     * Returns its result directly, whereas clearFenterioConfiguration reports only through its
     * listener. The map is keyed by the requested ECLFenterioConfigurationType values.
     */
    Map<ECLFenterioConfigurationType, String> readConfiguration( EnumSet<ECLFenterioConfigurationType> configurationTypes );

    /**
     * A reconnect attempt is reported with no reason, while a disconnect carries an
     * ECLDeviceConnectionChangeReason.
     */
    interface DisconnectListener {
        void onReconnectingDevice();
        void onDisconnect( ECLDeviceConnectionChangeReason changeReason );
    }
}
