/*
 * Defines the callbacks through which the RBA wrapper reports the result of each device operation
 * back to its caller. Most operations have a pair of methods: one for success or returned data,
 * and one for failure. Failures of device-level commands carry an IngenicoRbaWrapperError. The
 * card reader configuration, time zone, TMS window, volume and configuration-clearing failures
 * carry an ECLCommerceError instead. Every method is abstract, so each implementer must supply all
 * of them.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * @hide
 */
public interface IngenicoRbaWrapperOperationListener {

    //Listener methods mapping to messages received back from the device
    void onAuthorizationRequest(IngenicoAuthorizationRequest request);
    /**
     * This and onAuthorizationRequest carry a request object from the device rather than a
     * response, and neither has a failure counterpart.
     */
    void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest request);
    void onCardReadDataAvailable(IngenicoCardReadResponse response);
    void onCardReadFailure(IngenicoRbaWrapperError error);
    void onPinEntryDataAvailable(IngenicoPinEntryResponse response);
    void onPinEntryFailure(IngenicoRbaWrapperError error);
    void onKeysUpdateCompleted(IngenicoKeysUpdateResponse response);
    void onKeysUpdateFailure(IngenicoRbaWrapperError error);
    void onDeviceStatusCompleted(IngenicoDeviceStatusResponse response);
    void onDeviceStatusFailure(IngenicoRbaWrapperError error);
    void onAmountVerificationAvailable(IngenicoAmountVerificationResponse response);
    void onAmountVerificationFailure(IngenicoRbaWrapperError error);
    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response);
    void onSignatureCaptureFailure(IngenicoRbaWrapperError error);
    /**
     * Signals that a reboot is starting, not that it has finished; a failure arrives through
     * onRebootDeviceFailure.
     */
    void onRebootDeviceStarting();
    void onRebootDeviceFailure(IngenicoRbaWrapperError error);
    void onResetDeviceStateSuccess();
    void onResetDeviceStateFailure(IngenicoRbaWrapperError error);
    void onShowPredefinedMessageSuccess();
    void onShowPredefinedMessageFailure(IngenicoRbaWrapperError error);
    /**
     * File writes use a single callback with a status value and a free-text message, and have no
     * separate failure method in this interface.
     */
    void onFileWriteStatusUpdate(IngenicoFileWriteStatus status, String message);
    void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response);
    void onMacValueCalculationFailure(IngenicoRbaWrapperError error);
    void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse response);
    void onMacValueVerificationFailure(IngenicoRbaWrapperError error);
    /**
     * Key loading uses three success/failure pairs: the MAC session key, the PIN session key, and
     * the plural session keys load.
     */
    void onMacSessionKeyLoadSuccess();
    void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error);
    void onPinSessionKeyLoadSuccess();
    void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error);
    void onSessionKeysLoadSuccess();
    void onSessionKeysLoadFailure(IngenicoRbaWrapperError error);
    /**
     * Unlike the other success callbacks of setting operations, this one carries a boolean.
     */
    void onSetDailyRebootTimeSuccess(boolean active);
    void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError error);
    /**
     * Card reader configuration has three callbacks: completion, failure with an ECLCommerceError,
     * and ECLTransactionProgress updates. The progress callback is the only one of its kind in
     * this interface.
     */
    void onConfigureCardReaderComplete();
    void onConfigureCardReaderFailed(ECLCommerceError error);
    void onConfigureCardReaderProgress(ECLTransactionProgress progress);
    void onUpdateTimeZoneComplete();
    void onUpdateTimeZoneFailed(ECLCommerceError error);
    void onSetTmsUpdateCheckTimeWindowComplete();
    void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError error);
    /**
     * User input arrives as a plain String, and its failure uses the RBA wrapper error type.
     */
    void onUserInputCompleted(String input);
    void onUserInputFailed(IngenicoRbaWrapperError error);
    void onUpdateVolumeComplete();
    void onUpdateVolumeFailed(ECLCommerceError error);
    void onClearFenterioConfigurationCompleted();
    void onClearFenterioConfigurationFailed(ECLCommerceError error);
}
