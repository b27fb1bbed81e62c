package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the ECLCardReaderInterface interface.
 * This act as a reference to a connected Card Reader device,
 * and enable to react to card reader events such as connect, disconnect, or update.
 */
class CardReader implements ECLCardReaderInterface {
	/**
	 * Static field for log purposes.
	 */
    private static final Logger logger = LoggerFactory.getLogger(CardReader.class);

    /**
     * Logger instance
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CardReader.class.getName());

    /**
	 * Dispatcher reference.
	 */
	protected ECLDispatcher dispatcher;
	/**
	 * Related card_reader implementation interface.
	 */
	private final CardReaderImplInterface cardReaderImpl;
    /**
	 * State machine instance for card reader interface
	 */
	private final CardReaderStateMachine stateMachine;
	/**
	 * Currently active transaction, or null if there is none.
	 */
	private ECLCardReaderTransactionInterface activeTransaction;
    /**
     * Card Reader Device Pairing listener instance
     */
    private ECLDevicePairingListener pairingListener;

    /**
     * Set by startTransaction and cleared by setActiveTransaction and stopTransactionDueToError.
     * While it is true, a cancel request is recorded instead of being dropped, because no active
     * transaction exists yet.
     */
    private volatile boolean transactionStarting = false;
    /**
     * Records a cancel that arrived while a transaction was starting. setActiveTransaction honours
     * it and then clears it. Both flags are only written inside synchronized methods; volatile
     * keeps reads from other threads current.
     */
    private volatile boolean cancelPending = false;
    /**
     * One shared error instance is reused by every operation refused on an unsecured channel, so
     * listeners receive the same object each time.
     */
    private static final ECLCommerceError notSecuredError = new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel);

    /**
     * Holds the last value passed to updateTimeZone, or null before the first call.
     */
    private ECLTimeZone timeZone;

    /**
     *
     * Constructor that receives the implementation interface to the card reader and the Dispatcher instance.
     *
     * @param dispatcher         - dispatcher for UI tasks
     * @param cardReaderImpl    - related card_reader implementation interface
     */
    public CardReader(ECLDispatcher dispatcher, CardReaderImplInterface cardReaderImpl) {
        this.cardReaderImpl = cardReaderImpl;
        this.dispatcher = dispatcher;
		// The state machine gets the same dispatcher, so its listener callbacks and this class's
		// pairing callbacks go through one dispatcher.
		stateMachine = new CardReaderStateMachine(dispatcher);
    }
    
    public boolean supportsStatusDuringCardRead() {
		return getCardReaderImpl().supportStatusDuringCardRead();
	}

    /**
     * Check if the card reader implementation can be updated while disconnected.
     *
     * @return true if the card reader implementation can be updated while disconnected and false otherwise
     */
    public boolean canUpdateWhileDisconnected2() {
        return getCardReaderImpl().canUpdateWhileDisconnected();
    }

    /**
     * Check if an error indicates that a connection attempt failed.
     *
     * @param error     - the error to check for connection failure
     * @return true if the error indicates that the connection failed and false otherwise
     */
    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        return getCardReaderImpl().indicatesCannotConnect(error);
    }

    /**
     * Report if the card reader is currently being updated.
     *
     * @return true if the card reader is being updated, and false otherwise
     */
    public boolean isBeingUpdated() {
        return stateMachine.isReady();
    }


    /**
     * Report if the connection secured
     *
     * @return true if the connection is secured, and false otherwise
     */
    public boolean isConnectionSecured() {
        return getCardReaderImpl().isConnectionSecured();
    }
    
	/**
	 * Adds a connection listener.
	 * 
	 * @param listener
	 *            - the connection listener
	 */
	@Override
	public void addConnectionListener(ECLCardReaderListener listener) {
		stateMachine.addCardReaderListener(listener);
	}
    
	/**
	 * Removes a connection listener.
	 * 
	 * @param listener
	 *            - the connection listener
	 */
	@Override
	public void removeConnectionListener(ECLCardReaderListener listener) {
		stateMachine.removeCardReaderListener(listener);
	}
    
    @Override
    public void connectAndInitialize(boolean updateIfNecessary) {
        commerceLogger.debug("CardReader connectAndInitialize starts");
        stateMachine.connectAndInitialize(this, updateIfNecessary);
    }

    /**
     * Connect to the card reader using updated keystore data.
     *
     * @param connectionParameters   name/value pairs for keystore data
     */
    public void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> connectionParameters) {
        ECLConnectionConfiguration connectionConfiguration = ECLConnectionConfiguration.getInstance();
        // The shared connection configuration is switched to secured before the implementation
        // reconnects, so the reconnect runs after the stored parameters already reflect the new
        // keystore data.
        connectionConfiguration.updateIpConnectionToSecured(connectionParameters);
        cardReaderImpl.connectWithUpdatedKeystoreInfo(connectionParameters);
    }
    
    public void disconnect() {
        stateMachine.checkConnectionStatus(this);
    }

    public void update(boolean force) {
        stateMachine.updateCardReader(this, force);
    }

    public void reset() {
        stateMachine.resetCardReader(this);
    }

    public void reboot() {
        stateMachine.rebootCardReader(this);
    }

    /**
	 * Start an asynchronous transaction
     *
     *      @param cardReaderTransactionListener    listener for transaction events
     * @param details transaction details
     */
	@Override
	public synchronized void startTransaction(ECLCardReaderTransactionListener cardReaderTransactionListener, ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details) {
    	// The starting flag is raised and any stale pending cancel is cleared before the state
    	// machine is entered. A cancel that arrives before setActiveTransaction then applies to
    	// this transaction, not to an earlier one.
    	transactionStarting = true;
    	cancelPending = false;
        stateMachine.startTransaction(this, cardReaderTransactionListener, uiFrameworkListener, details);
	}

    /**
	 * Called when an error occurred during the transaction attempt:
     *
	 * In response to that call, the transaction and card reader are put back in a state suitable for further use.<br/>
     *
     * @param eclTransactionInterface   transaction terminated
     * @param errorCode fatal error that caused transaction termination
     */
	@Override
	public synchronized void stopTransactionDueToError(ECLCardReaderTransactionInterface eclTransactionInterface, ECCError errorCode) {
		// Both flags are cleared first, so a cancel left over from the failed attempt cannot fire
		// when a later transaction becomes active.
		this.transactionStarting = false;
		this.cancelPending = false;
        stateMachine.reportTransactionError(this, eclTransactionInterface, errorCode);
	}

	/**
     * Signals that the bin lookup's requested to locate possible EMV application has been responded to from outside of the sdk,
     * and that the outcome data from that lookup is attached.
     *
     * @param eclTransactionInterface    transaction terminated
     * @param bcard card bin lookup data
     */
    public void receivedCardEligibilityLookupOutcomeForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLCardEligibilityInfo bcard) {
        stateMachine.provideCardEligibilityInfo(this, eclTransactionInterface, bcard);
    }


    /**
     * Signals that the EMV transaction's requested from external entity entry system has finalized and the
     * result's attached to be used.
     *
     * @param eclTransactionInterface transaction reference
     * @param outcome EMV transaction outcome with which to continue/finish
     */
    public void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLEmvCardTransactionOutcome outcome) {
        commerceLogger.info("CardReader: receivedEmvOutcomeForTransaction");
        stateMachine.provideEmvOutcome(this, eclTransactionInterface, outcome);
    }

    /**
     * Signals that the magStripe transaction's requested from external entity entry system has finalized and the
     * result's attached to be used.
     *
     * @param eclTransactionInterface   transaction reference
     * @param magStripeData magnetic stripe transaction outcome to be used
     */
    public void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLCardTransactionOutcome magStripeData) {
        commerceLogger.info("CardReader: receivedMagStripeOutcomeForTransaction");
        stateMachine.provideMagStripeOutcome(this, eclTransactionInterface, magStripeData);
    }

    /**
     * Informs the card reader that card data was provided manually for the transaction.
     *
     * @param eclTransactionInterface the transaction reference.
     */
    @Override
    public void manualCardDataProvidedForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface) {
        stateMachine.continueTransaction(this, eclTransactionInterface);
    }

    /**
     * Signals that a the enquired EMV application selection has been selected.
     *
     * @param eclTransactionInterface   transaction which invoked the enquiry of application selection
     * @param applicationToUse  the application selected to be used in the enquired transaction
     */
    @Override
    public void applicationSelectedForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLEmvApplication applicationToUse) {
        stateMachine.selectEmvApplication(this, eclTransactionInterface, applicationToUse);
    }
    /**
     * Signals that a the enquired type of payment has been selected.
     *
     * @param eclTransactionInterface   transaction which invoked the enquiry of payment type selection
     * @param paymentType   the type of payment to be used in the enquired transaction
     */
    @Override
    public void paymentTypeSelectedForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLPaymentType paymentType) {
        stateMachine.selectPaymentType(this, eclTransactionInterface, paymentType);
    }
    /**
     * Signals that a the enquired type of account has been selected.
     *
     * @param eclTransactionInterface   transaction which invoked the enquiry of account type selection
     * @param accountType   the type of account to be used in the enquired transaction
     */
    @Override
    public void accountTypeSelectedForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLAccountType accountType) {
        stateMachine.selectAccountType(this, eclTransactionInterface, accountType);
    }
    /**
     * Signals that a the enquired account session keys were retrieved.
     *
     * @param eclTransactionInterface   transaction which invoked the enquiry of session keys
     * @param sessionKeys   the session keys to use retrieved from the enquiry
     */
    @Override
    public void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, List<ECLSessionKey> sessionKeys) {
        stateMachine.loadTransactionSessionKeys(this, eclTransactionInterface, sessionKeys);
    }

    /**
     * Cancels the active transaction. If a transaction is being started but not yet active,
     * the cancellation is deferred until it becomes active.
     *
     * @param goToDisconnect flag to signal that this concerns an disconnection
     * @param force whether to force the cancellation
     *
     * @return possible error if there was an attempt to cancel from an invalid state
     */
    public synchronized ECCError cancelActiveTransaction(boolean goToDisconnect, boolean force) {
    	// Only an active transaction produces a result from the state machine. A deferred cancel
    	// and the no-transaction case both return null, so a null result does not mean the cancel
    	// has taken effect.
    	if (activeTransaction != null) {
            return stateMachine.cancelTransaction(this, activeTransaction, goToDisconnect, force);
    	} else if (transactionStarting) {
    		commerceLogger.debug("no active txn yet, will cancel once we get called back with one");
    		// This is picked up in setActiveTransaction once the state machine reports the new
    		// transaction.
    		cancelPending = true;
    	} else {
    		commerceLogger.debug("no txn to cancel");
    	}
        return null;
    }

    /**
     * Cancels the active transaction without forcing.
     *
     * @param goToDisconnect flag to signal that this concerns an disconnection
     *
     * @return possible error if there was an attempt to cancel from an invalid state
     */
    public synchronized ECCError cancelActiveTransaction(boolean goToDisconnect) {
    	// The cancel is neither forced nor treated as a disconnect.
    	return cancelActiveTransaction(goToDisconnect, false);
    }

    public synchronized void cancelTransaction(ECLCardReaderTransactionInterface transactionInterface) {
        // This cancels the given transaction rather than the recorded active one, always with
        // force and without going to disconnected. It does not touch the starting or pending
        // flags.
        this.stateMachine.cancelTransaction(this, transactionInterface, false, true);
    }

    /**
     * Retrieve card data from the card source
     *
     * @param cardReaderRetrieveCardDataListener    listener to receive the card data
     * @param cardEntryTypes card entry types allowed for the card data retrieval
     */
    public void retrieveCardData(ECLCardReaderRetrieveCardDataListener cardReaderRetrieveCardDataListener, EnumSet<ECLCardEntryType> cardEntryTypes) {
        stateMachine.retrieveCardData(this, cardEntryTypes, cardReaderRetrieveCardDataListener);
    }

    /**
     * Cancels retrieve card data from the card source
     *
     * @param cardReaderCancelRetrieveCardDataListener    listener to receive notice of the cancellation
     */
    public void cancelRetrieveCardData(ECLCardReaderCancelRetrieveCardDataListener cardReaderCancelRetrieveCardDataListener) {
        stateMachine.cancelRetrieveCardData(this, cardReaderCancelRetrieveCardDataListener);
    }

    /**
     * Performs restart card reader, card data read flow for current Emv Transaction
     *
     * @param listener - callback listener that report on the outcome of the restart attempt
     */
    public void restartCardRead(RestartCardReadReason reason, final ECLCardReaderTransactionListener listener, ECLCardReaderTransactionInterface transactionInterface) {
        stateMachine.restartCardRead(this, reason, listener, transactionInterface);
    }
    
    /**
     * Retrieve the PIN from the user
     *
     * @param cardReaderRetrievePinListener    listener to receive the pin data
     */
    public void retrievePin(ECLCardReaderRetrievePinListener cardReaderRetrievePinListener, ECLMagStripeCardData magStripeCardData) {
        stateMachine.retrievePin(this, magStripeCardData, cardReaderRetrievePinListener);
    }
    
    /**
     * Retrieve the signature from the user
     *
     * @param callback    listener to receive the signature data
     */
    public void retrieveSignature(ECLCardReaderRetrieveSignatureListener callback) {
        stateMachine.retrieveSignature(this, callback);
    }
    
    /**
     * Retrieve input from the user
     *
     * @param eclCardReaderRetrieveUserInputListener    listener to receive the input
     */
    public void retrieveUserInput(
            ECLCardReaderOperationListener<String> eclCardReaderRetrieveUserInputListener,
            ECLCardReaderUserInputType inputType) {
        stateMachine.retrieveUserInput(this, eclCardReaderRetrieveUserInputListener, inputType);
    }

    public void confirmAmount(ECLCardReaderConfirmAmountListener callback, ECLMoney amount, ECLTransactionType type, boolean reset) {
        stateMachine.confirmAmount(this, callback, amount, type, reset);
    }

    public void showForm(final ECLCardReaderShowFormListener callback, final Form form) {
        stateMachine.showForm(this, callback, form);
    }

    public void updateKeys(ECLCardReaderUpdateKeysListener eclCardReaderUpdateKeysListener, List<ECLPublicKeyData> eclPublicKeyData, String emvKeyDate) {
        stateMachine.updateKeys(this, eclPublicKeyData, emvKeyDate, eclCardReaderUpdateKeysListener);
    }

    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface data, boolean isDataPreEncoded, ECLCardReaderCalculateMacValueListener callback){
        stateMachine.calculateMacValue(this, macType, data, isDataPreEncoded, callback);
    }

    public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface data, boolean isDataPreEncoded, ECCSensitiveDataInterface macValue, ECLCardReaderValidateMacValueListener callback){
        stateMachine.validateMacValue(this, macType, data, isDataPreEncoded, macValue, callback);
    }

    public void loadSessionKeys(List<ECLSessionKey> keys, ECLCardReaderLoadSessionKeysListener callback) {
        stateMachine.loadSessionKeys(this, keys, callback);
    }

    public void setDailyRebootTime(ECLTime time, ECLCardReaderSetDailyRebootTimeListener operationListener) {
        stateMachine.setDailyRebootTime(this, time, operationListener);
    }


    public void getDailyRebootTime(ECLCardReaderGetDailyRebootTimeListener operationListener) {
        // Runs synchronously. The listener is called on the caller's thread before this method
        // returns, and the reader is only queried when the channel is secured.
        if(this.isConnectionSecured()) {
            operationListener.deviceOperationCompleted(this, this.getCardReaderImpl().getDailyRebootTime());
        } else {
            operationListener.deviceOperationError(this, notSecuredError);
        }
    }

    /**
     * Update the configuration for the card reader
     *
     * @param operationListener    listener to receive the status of the setting update
     */
    public void configureCardReader(ECLCardReaderOperationListener<String> operationListener,
            ECLCardReaderConfiguration cardReaderConfiguration) {
        // A null configuration skips the address handling and is still passed to the state
        // machine.
        if(cardReaderConfiguration!=null){
            ECLInetAddress configuredInetAddress = cardReaderConfiguration.getInetAddress();
            // The caller's address object is changed in place, so the caller sees the encryption
            // scheme as NONE after this call.
            if (configuredInetAddress != null){
                // the configured address is passed on without an encryption scheme
                configuredInetAddress.encryptionScheme = ECLEncryptionScheme.NONE;
            }
        }
        stateMachine.updateConfiguration(this, operationListener, cardReaderConfiguration);
    }

    
    public ECLLanguageInformation setLanguage(final ECLLanguageInformation language) {
        return getCardReaderImpl().setCurrentLanguage(language);
    }
    
    public ECLLanguageInformation resetLanguage() {
        return getCardReaderImpl().resetCurrentLanguage();
    }
    
    public void releaseLanguage() {
        // Each call starts a new thread, so the caller does not block. The method returns before
        // the release has happened, and the order of consecutive releases is not guaranteed.
        new Thread(() -> {
            getCardReaderImpl().currentLanguageNotNeededAnymore();
        }).start();
    }

    ECLCardReaderTransactionInterface getActiveTransaction() {
        // Returns null when no transaction is active.
        return this.activeTransaction;
    }

    synchronized void setActiveTransaction(ECLCardReaderTransactionInterface activeTransaction) {
    	// Passing null also clears the starting flag. With a pending cancel this only logs that
    	// there is nothing to cancel, and the pending flag is then discarded.
    	commerceLogger.debug(activeTransaction != null ? "set active txn" : "set active txn to null");
        this.activeTransaction = activeTransaction;
        // The starting flag is cleared before the deferred cancel runs. The nested
        // cancelActiveTransaction then cancels the new transaction, or logs if it is null, and
        // never re-defers.
        this.transactionStarting = false;
        if (cancelPending) {
        	// Monitor re-entry allows this nested synchronized call on the same thread.
        	cancelActiveTransaction(false);
        	cancelPending = false;
        }
    }


    public boolean isConnectedAndInitialized() {
        return stateMachine.isBusy();
    }

    public void getAttributesForInitializedCardReader(boolean reconnectCardReaderIfNeeded, boolean versionInfoOnly, ECLCardReaderGetAttributesForInitializedCardReaderListener callback) {
        if( this.isConnectionSecured() ) {
            // Synchronous. A null result from the implementation is reported as a generic card
            // reader error, not as success with empty attributes.
            ECLCardReaderAttributes attributes = this.getCardReaderImpl().getAttributesForInitializedCardReader(reconnectCardReaderIfNeeded, versionInfoOnly);
            if ( attributes != null ){
                callback.cardReaderGetAttributesForInitializedCardReaderSuccess(this, attributes);
            } else {
                callback.cardReaderGetAttributesForInitializedCardReaderError(this, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError));
            }
        } else {
            callback.cardReaderGetAttributesForInitializedCardReaderError(this, notSecuredError);
        }
    }

    public boolean isUpToDate() throws ECLCommerceException{
        return this.getCardReaderImpl().isUpToDate();
    }

    public String getName() {
        return cardReaderImpl.getName();
    }

    @Override
    public String getSerialNumber() {
        return cardReaderImpl.getSerialNumber();
    }

    public String getSslCertificateMarker() {
        return cardReaderImpl.getSslCertificateMarker();
    }

    @Override
    public boolean isNameEqual(String name) {
        // The comparison ignores case. A null argument throws NullPointerException, whatever the
        // reader's name is.
        return name.equalsIgnoreCase(this.getName());
    }
    
    CardReaderImplInterface getCardReaderImpl() {
        return cardReaderImpl;
    }

    CardReaderStateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * Report if the card reader implementation is capable of pairing
     *
     * @return true if the card reader implementation is capable of pairing
     */
    public boolean isCapableOfPairing() {
        return getCardReaderImpl().isCapableOfPairing();
    }

    /**
     * Pair this card reader
     *
     *      @param listener                 listener for pairing operations
     */
    public void pair(ECLDevicePairingListener listener) {
        stateMachine.pairDevice(this, listener);
    }

    /**
	 * Sets the pairing listener, wrapped so that its callbacks go through the dispatcher.
	 * 
	 * @param listener
	 *            - the pairing listener
	 */
	public void addDevicePairingListener(ECLDevicePairingListener listener) {
	    // Replaces any listener set earlier, so only the most recent one is kept, wrapped so its
	    // callbacks go through the dispatcher.
	    this.pairingListener = new DevicePairingListenerDispatcher(listener, dispatcher);
	}

    /**
     * Retrieves the pairing listener
     *
     * @return the device paring listener
     */
    public ECLDevicePairingListener getPairingListener() {
        return this.pairingListener;
    }
    
	void setProduction(boolean isProduction) {
		getCardReaderImpl().setIsProduction(isProduction);
	}

    @Override
	public void deviceWillBeReleased() {
		getCardReaderImpl().deviceWillBeReleased();
	}

    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        stateMachine.addDeviceStatusListener(listener);
    }

    /**
     * Removes a status listener.
     *
     * @param listener
     *            - the status listener
     */
    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        stateMachine.removeDeviceStatusListener(listener);
    }

    /**
     * Refreshes the current status or the card reader. The card reader will respond asynchronously
     * with one or more status updates.
     */
    public void refreshStatus(){
        stateMachine.refreshStatus(this);
    }

    public void setSignatureVerification(boolean success) {
        getCardReaderImpl().setSignatureVerification(success);
    }

    public void updateTimeZone(ECLTimeZone eclTimeZone, ECLCardReaderSetTimeZoneOffsetFromUTCListener operationListener){
        // Stored before the state machine reports back, so getTimeZone returns the new value even
        // if applying it to the reader fails.
        this.timeZone = eclTimeZone;
        stateMachine.setTimeZoneOffsetFromUtc(this, eclTimeZone, operationListener);
    }

    public void setTmsUpdateCheckTimeWindow(ECLTime startTime, int durationInHours, ECLCardReaderSetTmsUpdateCheckTimeWindowListener operationListener) {
        stateMachine.setTmsUpdateCheckTimeWindow(this, startTime, durationInHours, operationListener);
    }

    public void setShutdownTimeout(int timeoutMins, ECLCardReaderOperationListener<ECLTransactionProgress> operationListener){
        stateMachine.setShutdownTimeout(this, timeoutMins, operationListener);
    }

    public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> listOfFenterioConfiguration, ECLCardReaderOperationListener<ECLTransactionProgress> operationListener) {
        stateMachine.clearFenterioConfiguration(this, listOfFenterioConfiguration, operationListener);
    }

    public void readConfiguration(EnumSet<ECLFenterioConfigurationType> keys, ECLCardReaderOperationListener<Map<ECLFenterioConfigurationType, String>> operationListener) {
        if (this.isConnectionSecured()) {
            // Synchronous. A null map becomes a card reader error, so an empty map is the only way
            // to report that no values were read.
            Map<ECLFenterioConfigurationType, String> result = this.getCardReaderImpl().readConfiguration(keys);
            if(result!=null) {
                operationListener.deviceOperationCompleted(this, result);
            } else {
                operationListener.deviceOperationError(this, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError));
            }
        } else {
            operationListener.deviceOperationError(this, notSecuredError);
        }
    }

    public ECLTimeZone getTimeZone(){
        return this.timeZone;
    }

    public void updateVolume(ECLVolumeLevel volume, ECLCardReaderSetVolumeListener operationListener){
        stateMachine.setVolume(this, volume, operationListener);
    }

    public void getVolume(ECLCardReaderGetVolumeListener operationListener){
        if(this.isConnectionSecured()) {
            // Synchronous, like the other getters here. It needs a secured channel and otherwise
            // reports the shared unsecured-channel error.
            operationListener.deviceOperationCompleted(this, this.getCardReaderImpl().getVolume());
        } else {
            operationListener.deviceOperationError(this, notSecuredError);
        }
    }

    public void clearSessionKeys2() {
        this.getCardReaderImpl().clearSessionKeys();
    }

    public void requestStateRefresh() {
        // Re-runs the state machine's initialized handling to refresh state. It does not
        // reconnect.
        stateMachine.onCardReaderInitialized(this);
    }
}
