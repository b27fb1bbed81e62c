/*
 * Handles card reader requests while the reader is connected and initialized, as one
 * CardReaderState of a state machine. Most request methods first call started on the listener,
 * then pass the same listener and arguments to the device object from cr.getCardReaderImpl(),
 * which reports the outcome. With the fallback implementation above, that outcome is an immediate
 * failed. Connect and initialize report alreadyThere, and ensureDisconnected reports disconnected.
 * The class has no fields, so all context comes from the CardReader passed to each call.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;

// State of a connected, initialized card reader: requests are forwarded to the device implementation.
class CardReaderInitializedState extends CardReaderState {
    
    /**
     * Builds a new error object carrying ECLNone on each call, signalling that this state holds no
     * error.
     */
    @Override
    protected ECCError getError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLNone);
    }
    
    /**
     * Reports alreadyThere without touching the device, since the reader is already connected.
     */
    @Override
    public void connect(final CardReader cr, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.alreadyThere();
    }
    
    /**
     * Calls disconnected immediately and makes no call to the device implementation.
     */
    @Override
    public void ensureDisconnected(final CardReader cr, final CardReaderStateMachine.DisconnectedStateListener ensureDisconnectedStateListener) {
        ensureDisconnectedStateListener.disconnected();
    }
    
    @Override
    public void initialize(final CardReader cr, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.alreadyThere();
    }
    
    /**
     * started must come before the handoff because the device may call failed synchronously, as
     * the fallback does; reversed, the listener would see its outcome before started.
     */
    @Override
    public void disconnect(final CardReader cr, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().disconnect(stateMachineStateListener);
    }

    /**
     * The force flag is passed through unchanged; the device decides what it means.
     */
    @Override
    public void update(final CardReader cr, final CardReaderStateMachine.UpdateListener updateListener, final boolean force) {
        updateListener.started();
        cr.getCardReaderImpl().update(updateListener, force);
    }
    
    /**
     * Order matters: the listener hears that the update succeeded, then that the reader is
     * initialized with reason CONNECTED_CONFIGURATION_UPDATE, and only then does the device's
     * readerInitialized hook run.
     */
    public void completeInitialization(final CardReader cr, final ECLCardReaderListener listener) {
        listener.cardReaderUpdateSucceeded(cr);
        listener.cardReaderInitialized(cr, ECLDeviceConnectionChangeReason.CONNECTED_CONFIGURATION_UPDATE);
        cr.getCardReaderImpl().readerInitialized();
    }
    
    /**
     * Passes the update error to the listener unchanged, with no state change.
     */
    public void reportUpdateError(final CardReader cr, final ECLCardReaderListener listener, final ECCError updateError) {
        listener.cardReaderUpdateError(cr, updateError);
    }
    
    /**
     * Unlike the other forwards, this also passes cr itself so the device can reach the reader
     * during the transaction.
     */
    @Override
    public void startTransaction(final CardReader cr, final StateMachineTransactionStateListener stateMachineTransactionStateListener, final ECLUiFrameworkListener uiFrameworkListener, final ECLCardReaderTransactionDetails cardReaderTransactionDetails) {
        stateMachineTransactionStateListener.started();
        cr.getCardReaderImpl().startTransaction(cr, stateMachineTransactionStateListener, uiFrameworkListener, cardReaderTransactionDetails);
    }
    
    /**
     * Fixed true, since this state only exists after initialization.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }
    
    /**
     * Only this entries variant starts a card read; the plain retrieveCardData below refuses.
     */
    @Override
    public void retrieveCardDataWithEntries(final CardReader cr, final CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener, final EnumSet<ECLCardEntryType> cardEntries) {
        retrieveCardDataStateListener.started();
        cr.getCardReaderImpl().retrieveCardData(retrieveCardDataStateListener, cardEntries);
    }
    
    /**
     * Fails with ECLCardReaderNoCardReadInProgress without calling started, so that listener gets
     * only failed.
     */
    @Override
    public void retrieveCardData(final CardReader cr, final CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener) {
        retrieveCardDataStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNoCardReadInProgress));
    }
    
    /**
     * The card data goes straight to the device's retrievePin.
     */
    @Override
    public void requestPin(final CardReader cr, final CardReaderStateMachine.RetrievePinStateListener retrievePinStateListener, final ECLMagStripeCardData cardData) {
        retrievePinStateListener.started();
        cr.getCardReaderImpl().retrievePin(retrievePinStateListener, cardData);
    }
    
    @Override
    public void requestSignature(final CardReader cr, final CardReaderStateMachine.RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.started();
        cr.getCardReaderImpl().retrieveSignature(retrieveSignatureStateListener);
    }

    /**
     * Forwards to retrieveUserInput, which in the fallback logs an error before failing.
     */
    @Override
    public void requestUserInput(final CardReader cr, final CardReaderStateMachine.RetrieveUserInputStateListener retrieveUserInputStateListener, final ECLCardReaderUserInputType userInputType) {
        retrieveUserInputStateListener.started();
        cr.getCardReaderImpl().retrieveUserInput(retrieveUserInputStateListener, userInputType);
    }
    
    @Override
    public void configureCardReader(final CardReader cr, final StateMachineStateListener stateMachineStateListener, final ECLCardReaderConfiguration cardReaderConfiguration) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().configureCardReader(stateMachineStateListener, cardReaderConfiguration);
    }
    
    @Override
    public void confirmAmount(final CardReader cr, final CardReaderStateMachine.ConfirmAmountStateListener confirmAmountStateListener, final ECLMoney amount, final ECLTransactionType transactionType, final boolean resetCardReader) {
        confirmAmountStateListener.started();
        cr.getCardReaderImpl().confirmAmount(confirmAmountStateListener, amount, transactionType, resetCardReader);
    }
    
        /**
         * The form is forwarded unchanged after started.
         */
        @Override
    public void showForm(final CardReader cr, final StateMachineStateListener stateMachineStateListener, final ECLCardReaderInterface.Form form) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().showForm(stateMachineStateListener, form);
    }
    
   
    @Override
    public void updateKeys(final CardReader cr, final CardReaderStateMachine.UpdateKeysStateListener listener, final List<ECLPublicKeyData> keysData, final String emvKeyDate) {
        listener.started();
        cr.getCardReaderImpl().updateKeys(listener, keysData, emvKeyDate);
    }
  
    /**
     * The MAC request goes to the device with its arguments reordered so the listener comes last.
     */
    @Override
    public void calculateMacValue(final CardReader cr,
                                   final ECLMacValueData.MacType macType,
                                   final ECCSensitiveDataInterface macData,
                                   final boolean isDataPreEncoded,
                                   final CardReaderStateMachine.CalculateMacValueStateListener listener) {
                                  listener.started();
        cr.getCardReaderImpl().calculateMacValue(macType, macData, isDataPreEncoded, listener);
    }
    
    /**
     * originalMacValue is forwarded for the device to compare against.
     */
    @Override
    public void validateMacValue(final CardReader cr,
                                  final ECLMacValueData.MacType macType,
                                  final ECCSensitiveDataInterface macData,
                                  final boolean isDataPreEncoded,
                                  final ECCSensitiveDataInterface originalMacValue,
                                  final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.started();
        cr.getCardReaderImpl().validateMacValue(macType, macData, isDataPreEncoded, originalMacValue, listener);
    }
    
    /**
     * Load the session keys into the card reader.
     * @param sessionKeys contains the keys to load
     * @param loadSessionKeysStateListener will be notified of success or failure
     */
    @Override
    public void loadSessionKeys(final CardReader cr, final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener loadSessionKeysStateListener) {
        loadSessionKeysStateListener.started();
        cr.getCardReaderImpl().loadSessionKeys(sessionKeys, loadSessionKeysStateListener);
    }
        
    /**
     * A shutdown request maps to the device's reset, not disconnect.
     */
    @Override
    public void handleShutdown(final CardReader cr, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().reset(stateMachineStateListener);
    }
    
    /**
     * A disconnect request here maps to the device's reboot.
     */
    @Override
    public void handleDisconnect(final CardReader cr, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().reboot(stateMachineStateListener);
    }
    
    /**
     * Unlike its siblings, this does not call started, so pairingListener hears only from the
     * device's pair.
     */
    @Override
    public void pairReader(final CardReader cr, final StateMachineStateListener pairingListener) {
        cr.getCardReaderImpl().pair(pairingListener);
    }
    
    /**
     * A status check maps to the device's refreshStatus.
     */
    @Override
    public void checkDeviceStatus(final CardReader cr, final CardReaderStateMachine.DeviceStatusStateListener deviceStatusStateListener) {
        deviceStatusStateListener.started();
        cr.getCardReaderImpl().refreshStatus(deviceStatusStateListener);
    }
    
    /**
     * A scheduled reboot maps to setDailyRebootTime.
     */
    @Override
    public void scheduleReboot(final CardReader cr, final ECLTime rebootTime, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().setDailyRebootTime(rebootTime, stateMachineStateListener);
    }
    
    @Override
    public void setTimeZone(final CardReader cr, final ECLTimeZone timezoneOffsetFromUTC, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().updateTimeZone(timezoneOffsetFromUTC, stateMachineStateListener);
    }
    
    /**
     * Quiet hours map to the device's TMS update-check window, using the same start time and hour
     * count.
     */
    @Override
    public void setQuietHours(final CardReader cr, final ECLTime startTime, final int durationInHours, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().setTmsUpdateCheckTimeWindow(startTime, durationInHours, stateMachineStateListener);
    }
    
    @Override
    public void setVolume(final CardReader cr, final ECLVolumeLevel volume, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().updateVolume(volume, stateMachineStateListener);
    }
    
    /**
     * The timeout maps to setShutdownTimeout, still in minutes.
     */
    @Override
    public void setTimeout(final CardReader cr, final int timeoutInMinutes, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().setShutdownTimeout(timeoutInMinutes, stateMachineStateListener);
    }
    
    /**
     * Forwards to clearFenterioConfiguration, so the listed configuration types are passed for
     * clearing. An empty list is forwarded as is.
     */
    @Override
    public void setConfiguration(final CardReader cr, final List<ECLFenterioConfigurationType> listOfFenterioConfiguration, final StateMachineStateListener stateMachineStateListener) {
        stateMachineStateListener.started();
        cr.getCardReaderImpl().clearFenterioConfiguration(listOfFenterioConfiguration, stateMachineStateListener);
    }
}
