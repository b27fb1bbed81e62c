/*
 * Callback interface for individual card reader operations such as card reads, PIN entry,
 * signature capture, key updates and device settings. Each operation reports success or data
 * through one method and failure through a matching method that takes an ECLCommerceError. The
 * progress callback is the only one without a failure partner.
 */
package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardData;
import com.fenterio.commerce.ECLCardReaderKeysResult;
import com.fenterio.commerce.ECLCardReaderPin;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLDeviceStatusResponse;
import com.fenterio.commerce.ECLSignatureData;
import com.fenterio.commerce.ECLTransactionProgress;

public interface CardReaderPluginOperationListener {
    
    /**
     * A card read ends in either this data callback or onCardReadFailure. Cancelling the read is
     * reported separately through the two cancel callbacks below.
     */
    void onCardReadDataAvailable(ECLCardData cardData);
    
    void onCardReadFailure(ECLCommerceError errorResponse);
    
    void onCancelCardReadCompleted();
    
    void onCancelCardReadFailure(ECLCommerceError errorResponse);
    
    void onPinEntryDataAvailable(ECLCardReaderPin cardPinData);
    
    void onPinEntryFailure(ECLCommerceError errorResponse);
    
    /**
     * The boolean holds the outcome of amount verification. When no outcome could be obtained,
     * onAmountVerificationFailure is called instead.
     */
    void onAmountVerificationAvailable(boolean result);
    
    void onAmountVerificationFailure(ECLCommerceError errorResponse);
    
    void onSignatureCaptureDataAvailable(ECLSignatureData signatureData);
    
    void onSignatureCaptureFailure(ECLCommerceError errorResponse);
    
    /**
     * Has no matching failure method, unlike every other callback in this interface.
     */
    void onCardReaderOperationProgress(ECLTransactionProgress progressResponse);
    
    void onEmvPublicKeysUpdateCompleted(ECLCardReaderKeysResult updateCompletedResponse);
    
    void onEmvPublicKeysUpdateFailure(ECLCommerceError errorResponse);
    
    void onDeviceStatusCompleted(ECLDeviceStatusResponse deviceStatusResponse);
    
    void onDeviceStatusFailure(ECLCommerceError errorResponse);
    
    /**
     * Unlike the other pairs, the success side here is named for the start of the operation, not
     * its completion.
     */
    void onRebootDeviceStarting();
    
    void onRebootDeviceFailure(ECLCommerceError errorResponse);
    
    void onResetDeviceStateCompleted();
    
    void onResetDeviceStateFailure(ECLCommerceError errorResponse);
    
    void onShowFormCompleted();
    
    void onShowFormFailure(ECLCommerceError errorResponse);
    
    /**
     * The MAC value and the MAC data value arrive together as two strings in one call.
     */
    void onMacValueCalculationDataAvailable(String macValue, String macDataValue);
    
    void onMacValueCalculationFailure(ECLCommerceError errorResponse);

    void onSetDailyRebootTimeCompleted();
    
    void onSetDailyRebootTimeFailure(ECLCommerceError errorResponse);
    
    void onSetShutdownTimeoutCompleted();
    
    void onSetShutdownTimeoutFailure(ECLCommerceError errorResponse);
    
    void onConfigureCardReaderCompleted();

    void onConfigureCardReaderFailure(ECLCommerceError errorResponse);
    
    void onUpdateTimeZoneCompleted();

    void onUpdateTimeZoneFailure(ECLCommerceError errorResponse);
    
    void onSetTmsUpdateCheckTimeWindowCompleted();

    void onSetTmsUpdateCheckTimeWindowFailure(ECLCommerceError errorResponse);

    void onSessionKeysLoadCompleted();
    
    void onSessionKeysLoadFailure(ECLCommerceError errorResponse);
    
    /**
     * Text entered by the user arrives as a plain string, and failures arrive as an
     * ECLCommerceError in the next method.
     */
    void onUserInputCompleted(String userInput);
    
    void onUserInputFailure(ECLCommerceError errorResponse);
    
    void onUpdateVolumeCompleted();
    
    void onUpdateVolumeFailure(ECLCommerceError errorResponse);

    void onClearFenterioConfigurationCompleted();

    void onClearFenterioConfigurationFailure(ECLCommerceError errorResponse);
}
