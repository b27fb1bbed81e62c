package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * A card reader: connection, transactions run on it, and the answers the transaction needs from
 * the application while it runs.
 */
public interface ECLCardReaderInterface extends ECLDeviceInterface {

    /**
     * Predefined screens the card reader can show.
     */
    enum Form {
        PROCESSING,
        THANK_YOU,
        WAIT,
        APPROVED,
        CANCELED,
        DECLINED
    }

    /**
     * Why a card read is started again within the same transaction.
     */
    enum RestartCardReadReason {
        SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD
    }

    String getSerialNumber();

    void addConnectionListener(ECLCardReaderListener listener);

    void removeConnectionListener(ECLCardReaderListener listener);

    void connectAndInitialize(boolean updateIfNecessary);

    /**
     * @return true when the error means the card reader could not be connected
     */
    boolean indicatesCannotConnect(ECCError error);

    void startTransaction(ECLCardReaderTransactionListener cardReaderTransactionListener, ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details);

    void stopTransactionDueToError(ECLCardReaderTransactionInterface transaction, ECCError error);

    void manualCardDataProvidedForTransaction(ECLCardReaderTransactionInterface transaction);

    void applicationSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvApplication application);

    void paymentTypeSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentType);

    void accountTypeSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLAccountType accountType);

    void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys);

    /**
     * Hands the host's answer for an EMV transaction back to the card reader.
     */
    void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome);

    /**
     * Hands the host's answer for a mag stripe transaction back to the card reader.
     */
    void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome);

    boolean supportsStatusDuringCardRead();

    boolean canUpdateWhileDisconnected2();

    boolean isBeingUpdated();

    boolean isConnectionSecured();

    void connectWithUpdatedKeystoreInfo(Map<ECLConnectionParameter, String> connectionParameters);

    void disconnect();

    void update(boolean force);

    void reset();

    void reboot();

    void receivedCardEligibilityLookupOutcomeForTransaction(ECLCardReaderTransactionInterface eclTransactionInterface, ECLCardEligibilityInfo bcard);

    /**
     * A cancel while a transaction is starting is applied once it is active; null does not mean the cancel took effect.
     */
    ECCError cancelActiveTransaction(boolean goToDisconnect, boolean force);

    ECCError cancelActiveTransaction(boolean goToDisconnect);

    void cancelTransaction(ECLCardReaderTransactionInterface transactionInterface);

    void retrieveCardData(ECLCardReaderRetrieveCardDataListener cardReaderRetrieveCardDataListener, EnumSet<ECLCardEntryType> cardEntryTypes);

    void cancelRetrieveCardData(ECLCardReaderCancelRetrieveCardDataListener cardReaderCancelRetrieveCardDataListener);

    void restartCardRead(RestartCardReadReason reason, ECLCardReaderTransactionListener listener, ECLCardReaderTransactionInterface transactionInterface);

    void retrievePin(ECLCardReaderRetrievePinListener cardReaderRetrievePinListener, ECLMagStripeCardData magStripeCardData);

    void retrieveSignature(ECLCardReaderRetrieveSignatureListener callback);

    void retrieveUserInput(ECLCardReaderOperationListener<String> eclCardReaderRetrieveUserInputListener, ECLCardReaderUserInputType inputType);

    void confirmAmount(ECLCardReaderConfirmAmountListener callback, ECLMoney amount, ECLTransactionType type, boolean reset);

    void showForm(ECLCardReaderShowFormListener callback, Form form);

    void updateKeys(ECLCardReaderUpdateKeysListener eclCardReaderUpdateKeysListener, List<ECLPublicKeyData> eclPublicKeyData, String emvKeyDate);

    void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface data, boolean isDataPreEncoded, ECLCardReaderCalculateMacValueListener callback);

    void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface data, boolean isDataPreEncoded, ECCSensitiveDataInterface macValue, ECLCardReaderValidateMacValueListener callback);

    void loadSessionKeys(List<ECLSessionKey> keys, ECLCardReaderLoadSessionKeysListener callback);

    void setDailyRebootTime(ECLTime time, ECLCardReaderSetDailyRebootTimeListener operationListener);

    /**
     * Answers on the caller's thread before returning.
     */
    void getDailyRebootTime(ECLCardReaderGetDailyRebootTimeListener operationListener);

    /**
     * Sets the encryption scheme of the configuration's inet address to NONE in place.
     */
    void configureCardReader(ECLCardReaderOperationListener<String> operationListener, ECLCardReaderConfiguration cardReaderConfiguration);

    ECLLanguageInformation setLanguage(ECLLanguageInformation language);

    ECLLanguageInformation resetLanguage();

    /**
     * Returns at once; the release runs on its own thread.
     */
    void releaseLanguage();

    boolean isConnectedAndInitialized();

    /**
     * Answers on the caller's thread before returning.
     */
    void getAttributesForInitializedCardReader(boolean reconnectCardReaderIfNeeded, boolean versionInfoOnly, ECLCardReaderGetAttributesForInitializedCardReaderListener callback);

    boolean isUpToDate() throws ECLCommerceException;

    String getName();

    String getSslCertificateMarker();

    boolean isCapableOfPairing();

    void pair(ECLDevicePairingListener listener);

    /**
     * Replaces the pairing listener set earlier.
     */
    void addDevicePairingListener(ECLDevicePairingListener listener);

    ECLDevicePairingListener getPairingListener();

    /**
     * The card reader answers asynchronously with one or more status updates.
     */
    void refreshStatus();

    void setSignatureVerification(boolean success);

    void updateTimeZone(ECLTimeZone eclTimeZone, ECLCardReaderSetTimeZoneOffsetFromUTCListener operationListener);

    void setTmsUpdateCheckTimeWindow(ECLTime startTime, int durationInHours, ECLCardReaderSetTmsUpdateCheckTimeWindowListener operationListener);

    void setShutdownTimeout(int timeoutMins, ECLCardReaderOperationListener<ECLTransactionProgress> operationListener);

    void clearFenterioConfiguration(List<ECLFenterioConfigurationType> listOfFenterioConfiguration, ECLCardReaderOperationListener<ECLTransactionProgress> operationListener);

    /**
     * Answers on the caller's thread before returning.
     */
    void readConfiguration(EnumSet<ECLFenterioConfigurationType> keys, ECLCardReaderOperationListener<Map<ECLFenterioConfigurationType, String>> operationListener);

    /**
     * @return the last value passed to updateTimeZone, or null
     */
    ECLTimeZone getTimeZone();

    void updateVolume(ECLVolumeLevel volume, ECLCardReaderSetVolumeListener operationListener);

    /**
     * Answers on the caller's thread before returning.
     */
    void getVolume(ECLCardReaderGetVolumeListener operationListener);

    void clearSessionKeys2();

    void requestStateRefresh();
}
