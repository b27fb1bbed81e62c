/*
 * Base class for receivers of transaction-side results, with one abstract error handler and many
 * no-op callbacks. Most callbacks come in pairs: a success event and a failure event that carries
 * an ECLCommerceError. A subclass overrides only the callbacks for the operation it starts, and
 * any other event that reaches it is silently ignored.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardData;

import java.util.Map;

/**
 * Internal transaction listener with empty default callbacks; subclasses must implement onError.
 */
abstract class RBATransactionListener {

    /**
     * This is the only abstract member, so every concrete subclass must supply a general error
     * handler even if it overrides no other callback.
     */
    public abstract void onError(ECLCommerceError error);

    /**
     * Receives the device serial number, the transaction number and the card data together; the
     * default body discards all three, so a subclass that handles authorization must override it.
     */
    public void onAuthorizationRequest(String deviceSerialNumber, String transactionNumber, IngenicoCardData ingenicoCardData) {}
    /**
     * EMV variant that receives TLV data as a map of string keys to string values rather than as
     * card data.
     */
    public void onEmvAuthorizationRequest(Map<String, String> tlvData) {}
    public void onCardReadDataAvailable(IngenicoCardData ingenicoCardData) {}
    public void onCardReadFailure(ECLCommerceError eclCommerceError) {}
    public void onPinEntryDataAvailable(ECLCardReaderPin pinResult) {}
    public void onPinEntryFailure(ECLCommerceError eclCommerceError) {}
    public void onSignatureCaptureDataAvailable(ECLSignatureData eclSignatureData) {}
    public void onSignatureCaptureFailure(ECLCommerceError eclCommerceError) {}
    /**
     * accepted carries the yes-or-no outcome; a failure to confirm arrives separately through
     * onConfirmAmountFailure.
     */
    public void onConfirmAmount(boolean accepted) {}
    public void onConfirmAmountFailure(ECLCommerceError eclCommerceError) {}
    public void onRebootDeviceStarting() {}
    public void onRebootDeviceFailure(ECLCommerceError eclCommerceError) {}
    public void onResetDeviceStateSuccess() {}
    public void onResetDeviceStateFailure(ECLCommerceError eclCommerceError) {}
    public void onFormShown(ECLCardReaderInterface.Form form) {}
    public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError eclCommerceError) {}
    public void onKeysUpdateCompleted(ECLCardReaderKeysResult eclCardReaderKeysResult) {}
    public void onKeysUpdateFailure(ECLCommerceError eclCommerceError) {}
    public void onDeviceStatusCompleted(CardReaderDeviceStatus connectionStatusResult) {}
    public void onDeviceStatusFailure(ECLCommerceError eclCommerceError) {}
    public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {}
    public void onCalculateMacValueFailure(ECLCommerceError eclCommerceError) {}
    public void onValidateMacValueCompleted(boolean matches) {}
    public void onValidateMacValueFailure(ECLCommerceError eclCommerceError) {}
    public void onLoadSessionKeysCompleted() {}
    public void onLoadSessionKeysFailure(ECLCommerceError eclCommerceError) {}
    public void onSetDailyRebootTimeCompleted(boolean rebooting) {}
    public void onSetDailyRebootTimeFailure(ECLCommerceError eclCommerceError) {}
    public void onConfigureCardReaderComplete() {}
    public void onConfigureCardReaderFailed(ECLCommerceError eclCommerceError) {}
    /**
     * Unlike the other pairs, card reader configuration also has a progress callback, which is
     * ignored by default.
     */
    public void onConfigureCardReaderProgress(ECLTransactionProgress eclTransactionProgress) {}
    public void onUpdateTimezoneCompleted() {}
    public void onUpdateTimezoneFailure(ECLCommerceError eclCommerceError) {}
    public void onSetTmsUpdateCheckTimeWindowCompleted() {}
    public void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError eclCommerceError) {}
    public void onUserInputCompleted(String userInput) {}
    public void onUserInputFailure(ECLCommerceError eclCommerceError) {}
    public void onUpdateVolumeCompleted() {}
    public void onUpdateVolumeFailure(ECLCommerceError eclCommerceError) {}
    public void onClearFenterioConfigurationCompleted() {}
    public void onClearFenterioConfigurationFailure(ECLCommerceError eclCommerceError) {}

}
