/*
 * Gives a card reader device implementation fallback behaviour, so a concrete subclass overrides
 * only what its hardware can do. Operations that take a listener finish inside the call by passing
 * an ECLCommerceError to the listener's failed method. Most carry ECLCardReaderUnsupportedFeature;
 * updateVolume uses a volume-specific code. Queries answer null or false, and notifications and
 * setters do nothing. No instance state is kept, only the two static loggers, so each call is
 * independent of any earlier call. Because failed fires synchronously, a caller such as
 * CardReaderInitializedState that calls started first sees failed before its own call returns.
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
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Activity;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for the CardReaderImplInterface.  Implements the methods by
 * reporting an unsupported-feature error to the listener, or by returning null or false.
 */

abstract class CardReaderImplInterfaceDefaultImplementation implements CardReaderImplInterface{
    
    /**
     * SLF4J logger for this class; in this class it is used only to build commerceLogger below.
     */
    private static final Logger logger = LoggerFactory.getLogger(CardReaderImplInterfaceDefaultImplementation.class);
    
    /**
     * Wraps the SLF4J logger under this class name; retrieveUserInput is the only method here that
     * writes to it.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CardReaderImplInterfaceDefaultImplementation.class.getName());

    
    /**
     * Returns null, so callers must handle a missing marker rather than assume a string.
     */
    @Override
    public String getSslCertificateMarker() {
        return null;
    }

    /**
     * Answers false for every error, including null, so by default no error is classed as a
     * connect failure.
     */
    @Override
    public boolean indicatesCannotConnect(final ECCError error) {
        return false;
    }

    /**
     * Performs no release work; the explicit return changes nothing.
     */
    @Override
    public void deviceWillBeReleased() {
        return;
    }

    /**
     * The activity is neither stored nor used, so PIN entry gets no screen from this class.
     */
    @Override
    public void setPinEntryActivity(Activity activity) {
    }

    /**
     * Null until a subclass overrides it; callers must null-check before displaying or comparing.
     */
    @Override
    public String getSerialNumber() {
        return null;
    }

    /**
     * The key list is not read, so null, empty or full lists all get the same failure; a null
     * listener would raise a NullPointerException.
     */
    @Override
    public void loadSessionKeys(final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void clearSessionKeys() {
        // do nothing
    }

    /**
     * False tells callers that status updates are not delivered while a card is being read.
     */
    @Override
    public boolean supportStatusDuringCardRead() {
        return false;
    }
    
    /**
     * Reached from CardReaderInitializedState.disconnect after it calls started, so that listener
     * sees started and then failed at once.
     */
    @Override
    public void disconnect(final StateMachineStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The configuration object is not inspected, so any value, null included, fails the same way.
     */
    @Override
    public void configureCardReader(final StateMachineStateListener listener, final ECLCardReaderConfiguration cardReaderConfiguration) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Hook called last by CardReaderInitializedState.completeInitialization, after the listener is
     * told of the update and initialization; it is empty by default.
     */
    @Override
    public void readerInitialized() {
        
    }

    /**
     * Ignores the requested language and returns null. Because nothing is stored,
     * resetCurrentLanguage has nothing to restore either.
     */
    @Override
    public ECLLanguageInformation setCurrentLanguage(final ECLLanguageInformation language) {
        return null;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        return null;
    }

    @Override
    public void currentLanguageNotNeededAnymore() {
        // do nothing
    }

    /**
     * Null means no reboot time is known; this is independent of any value passed to
     * setDailyRebootTime.
     */
    @Override
    public ECLTime getDailyRebootTime() {
        return null;
    }

    /**
     * No volume is reported; updateVolume also fails, so the two stay consistent.
     */
    @Override
    public ECLVolumeLevel getVolume() {
        return null;
    }

    /**
     * Reached through scheduleReboot; rebootTime is not validated before failing.
     */
    @Override
    public void setDailyRebootTime(final ECLTime rebootTime, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Reached through setQuietHours; durationInHours is not range-checked, so 0, 24 or -1 all hit
     * the same failure.
     */
    @Override
    public void setTmsUpdateCheckTimeWindow(final ECLTime startTime, final int durationInHours, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Reached through setTimeZone; the offset is ignored.
     */
    @Override
    public void updateTimeZone(final ECLTimeZone timezoneOffsetFromUTC, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Unlike its siblings, this reports ECLCardReaderUpdateVolumeNotSupportedForDevice, so callers
     * matching on the code see a volume-specific error rather than the general one.
     */
    @Override
    public void updateVolume(final ECLVolumeLevel volume, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateVolumeNotSupportedForDevice));
    }

    /**
     * Reached through setTimeout; timeoutInMinutes is ignored, whether zero or negative.
     */
    @Override
    public void setShutdownTimeout(final int timeoutInMinutes, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The parameters are ignored. No connection is attempted, and with no listener there is
     * nothing to report back.
     */
    @Override
    public void connectWithUpdatedKeystoreInfo(final Map<ECLConnectionParameter, String> connectionParameters) {
        
    }

    /**
     * Null means no connection reason is available.
     */
    @Override
    public ECLDeviceConnectionChangeReason getConnectedReason() {
        return null;
    }
    
    /**
     * False signals that pairing is unsupported; pair still fails if it is called anyway.
     */
    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    /**
     * CardReaderInitializedState.pairReader calls this without calling started first, so this
     * listener gets only failed.
     */
    @Override
    public void pair(StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The force flag is ignored; forced and normal updates fail alike.
     */
    @Override
    public void update(final CardReaderStateMachine.UpdateListener listener, final boolean force) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The entry set is not read, so an empty set fails the same as a full one.
     */
    @Override
    public void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener, final EnumSet<ECLCardEntryType> cardEntries) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * A cancel is reported as a failure rather than being ignored, so callers must not treat
     * failed here as proof that a read was running.
     */
    @Override
    public void cancelRetrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The card data is ignored; no PIN prompt is shown.
     */
    @Override
    public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData cardData) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * No signature capture takes place; the listener fails immediately.
     */
    @Override
    public void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The only fallback that logs before failing, which makes unsupported user-input requests
     * visible in logs with a fixed message.
     */
    @Override
    public void retrieveUserInput(final CardReaderStateMachine.RetrieveUserInputStateListener listener, final ECLCardReaderUserInputType userInputType) {
        commerceLogger.error("CardReaderImplInterfaceDefaultImplementation: retrieveUserInput unsupported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * This and the following transaction-step handlers leave cardReaderTransaction and the
     * supplied error or choice untouched and only fail the listener, so the transaction's state is
     * whatever it was before the call.
     */
    @Override
    public void handleErrorBeforeInteraction(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError cardReadError) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The eligibility info is discarded.
     */
    @Override
    public void handleCardEligibilityLookupOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLCardEligibilityInfo eligibilityInfo) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The selected application is not applied to the transaction.
     */
    @Override
    public void handleEmvApplicationSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLEmvApplication emvApplication) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The incoming error is not forwarded; the listener gets the unsupported-feature code instead.
     */
    @Override
    public void handleEmvApplicationSelectionError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError error) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The payment type is not recorded.
     */
    @Override
    public void handlePaymentTypeSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLPaymentType paymentType) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * As with the other selection errors, the original error is replaced by the
     * unsupported-feature code.
     */
    @Override
    public void handlePaymentTypeSelectionError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError error) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The account type is not recorded.
     */
    @Override
    public void handleAccountTypeSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLAccountType accountType) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    @Override
    public void handleAccountTypeSelectionError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError error) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Manual entry is not processed.
     */
    @Override
    public void handleManualCardDataEntered(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * The transport error is dropped in favour of the unsupported-feature code.
     */
    @Override
    public void handleEmvTransactionTransportCommunicationError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError eccError)  {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
 
    /**
     * The outcome is not applied to the transaction.
     */
    @Override
    public void handleEmvTransactionOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLEmvCardTransactionOutcome outcome) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    @Override
    public void handleEmvTransactionOutcomeError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError emvOutcomeError) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void handleMagStripeTransactionOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLCardTransactionOutcome outcome) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The parameter is named emvOutcomeError but this is the mag stripe path; it is ignored either
     * way.
     */
    @Override
    public void handleMagStripeTransactionOutcomeError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError emvOutcomeError) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * goToDisconnected is ignored, so no state change toward disconnected is requested.
     */
    @Override
    public void cancelTransactionWaitingForStartOnCardReader(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final boolean goToDisconnected) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    @Override
    public void cancelTransactionAfterEmvAuthorization(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final boolean goToDisconnected) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The outcome is not applied; the listener only fails.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLTransactionOutcome outcome) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * cancelWithoutWaitingForResponse is ignored; no response is awaited.
     */
    @Override
    public void cancelTransactionWaitingOnBinLookupOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final boolean cancelWithoutWaitingForResponse) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    @Override
    public void cancelTransactionWaitingOnEmvOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final boolean cancelWithoutWaitingForResponse) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));        
    }

    /**
     * False for any transaction and flag, matching cancelTransactionWaitingOnMagStripeOutcome,
     * which fails when called.
     */
    @Override
    public boolean canCancelTransactionWaitingOnMagStripeOutcome(final CardReaderTransaction cardReaderTransaction, final boolean cancelWithoutWaitingForResponse) {
        return false;
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final boolean cancelWithoutWaitingForResponse) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * No selection is cancelled on the device.
     */
    @Override
    public void cancelEmvApplicationSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * Reached from CardReaderInitializedState.handleDisconnect, which maps a disconnect request to
     * a reboot.
     */
    @Override
    public void reboot(final StateMachineStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Reached from CardReaderInitializedState.handleShutdown, which maps a shutdown to a reset.
     */
    @Override
    public void reset(final StateMachineStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Reached through checkDeviceStatus; no status is fetched.
     */
    @Override
    public void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * False means an update must happen while connected.
     */
    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    /**
     * The restart reason and transaction are ignored.
     */
    @Override
    public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason, StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void setIsProduction(boolean isProduction) {
        /* do nothing */
    }

    @Override
    public void setSignatureVerification(boolean signatureVerified) {
        /* do nothing */
    }
    
    /**
     * Neither the key list nor the date string is read.
     */
    @Override
    public void updateKeys(final CardReaderStateMachine.UpdateKeysStateListener listener, final List<ECLPublicKeyData> keysData, final String emvKeyDate) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * macData is never read, so the sensitive input is not touched and no MAC is produced.
     */
    @Override
    public void calculateMacValue(final ECLMacValueData.MacType macType,
                                  final ECCSensitiveDataInterface macData,
                                  final boolean isDataPreEncoded,
                                  final CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }
    
    /**
     * Neither the data nor originalMacValue is compared; the listener fails without a verdict.
     */
    @Override
    public void validateMacValue(final ECLMacValueData.MacType macType,
                                 final ECCSensitiveDataInterface macData,
                                 final boolean isDataPreEncoded,
                                 final ECCSensitiveDataInterface originalMacValue,
                                 final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The form is not displayed.
     */
    @Override
    public void showForm(final StateMachineStateListener listener, final ECLCardReaderInterface.Form form) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));    
    }
    
    /**
     * The amount and transaction type are not shown, and resetCardReader has no effect.
     */
    @Override
    public void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener listener, final ECLMoney amount, final ECLTransactionType transactionType, final boolean resetCardReader) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));        
    }
    
    /**
     * Reached through CardReaderInitializedState.setConfiguration; the list is not read, so an
     * empty list fails too.
     */
    @Override
    public void clearFenterioConfiguration(final List<ECLFenterioConfigurationType> listOfFenterioConfiguration, final StateMachineStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));        
    }
    
    /**
     * Returns null rather than an empty map, so callers must null-check before looking up any key.
     */
    @Override
    public Map<ECLFenterioConfigurationType, String> readConfiguration(EnumSet<ECLFenterioConfigurationType> keys) {
        return null;
    }
}
