package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardholderValidationOutcome;
import com.fenterio.terminal.ingenico.DeviceOperation;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSignatureCaptureOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardholderVerificationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Manages the transaction flow when a transaction needs a signature
 *
 */
public class CardholderVerificationState extends BaseTransactionState implements IngenicoSignatureCaptureOperationListener {

    /**
     * Set by initialize(); every callback below assumes initialize() ran first and that the listener is
     * non-null.
     */
    private TransactionFlowCardholderVerificationListener cardholderVerificationListener = null;
    private CardholderValidationOutcome cardholderVerificationResults;
    private IngenicoOperation operation = null;

    /**
     * Wrapper used to check the device capabilities and to edit terminal variables.
     */
    private IngenicoRbaWrapper wrapper;

    /**
     * Holds the card data for the transaction we are currently trying to process.
     * Its card source and application provider decide whether the signature capture is required, optional or skipped.
     */
    private IngenicoCardData cardData;

    /**
     * What signature policy to use. Some countries require different handling when a signature is required for a transaction.
     */
    private ECLSignatureOption signatureOption;

    /**
     * Each country has slightly different signature capture requirements.
     * For example, in Canada we currently do not allow signature capture for contactless transactions from AMEX.
     */
    private ECLCountryCode countryCode;

    /**
     * Uses to determine if we need to check for card removal
     */
    private boolean checkCardRemoval;

    /**
     * Attempt to start a card holder verification flow
     *
     * @param theWrapper          The RBA wrapper instance associated with the repository/flow
     * @param transactionFlowCardholderVerificationListener
     *                            The listener to notify
     * @param cardholderVerificationMethodResults
     *                            Cardholder verification results from the card
     * @param ingenicoCardData Ingenico card data for this card. We will need if we start a signature capture operation.
     * @param signatureOption The signature option that we want to apply during the signature capture (as part of cardholder verification) process. This tells us if the signature
     *                        is required or optional.
     * @param countryCode The country code for this transaction. Needed because some countries have different signature capture requirements
     * @param checkCardRemoval Indicate whether to check for card removal or not
     */
    public void initialize(IngenicoRbaWrapper theWrapper, TransactionFlowCardholderVerificationListener transactionFlowCardholderVerificationListener,
                      CardholderValidationOutcome cardholderVerificationMethodResults, IngenicoCardData ingenicoCardData, ECLSignatureOption signatureOption,
                      ECLCountryCode countryCode, boolean checkCardRemoval) {
        // A fresh operation is built on each start with this state as its listener, so M20
        // signature results and capture callbacks come back here.
        this.cardholderVerificationListener = transactionFlowCardholderVerificationListener;
        this.cardholderVerificationResults = cardholderVerificationMethodResults;
        this.operation = new IngenicoOperation(theWrapper);
        this.operation.setSignatureCaptureListener(this);
        this.wrapper = theWrapper;
        this.cardData = ingenicoCardData;
        this.signatureOption = signatureOption;
        this.countryCode = countryCode;
        this.checkCardRemoval = checkCardRemoval;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CARDHOLDER_VERIFICATION;
    }

    @Override
    public void start() {
        // The verification outcome is dispatched only when start() runs, not in
        // initialize().
        dispatchVerificationResult();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // Only the M20 signature message is handled; every other message is only logged.
        if (messageId == MESSAGE_ID.M20_SIGNATURE) {
            handleSignatureCaptureResult();
        } else {
            logUnhandledMessage(messageId);
        }
    }

    /**
     * Returns true if we should check for card removal
     *
     * @return True if we should check for card removal.
     */
    public boolean isCheckCardRemoval() {
        return checkCardRemoval;
    }

    /**
     * Maps the card's CVM outcome to a listener call. A pending signature starts the signature
     * path, and a null outcome fails with CardholderVerificationNotSpecified. Every failure
     * reported here is marked as not retryable.
     */
    private void dispatchVerificationResult() {
        if (cardholderVerificationResults != null) {

            if (cardholderVerificationResults.isSuccessful()) {
                cardholderVerificationListener.onCardholderVerificationSuccess();
            } else if(cardholderVerificationResults.isUnknown()) {
                // The CVM result is unknown; proceed as if the CVM was successful
                cardholderVerificationListener.onCardholderVerificationSuccess();
            } else if (cardholderVerificationResults.isSignaturePending()) {
                requestSignature();
            } else if (cardholderVerificationResults.isFailed()) {
                // A failed CVM still succeeds on unattended keyless devices; all other devices get
                // CardholderVerificationFailed.
                if (IngenicoConfigurationHelper.getInstance().isUnattendedKeylessDevice()) {
                    // unattended keyless devices proceed even though the CVM failed
                    cardholderVerificationListener.onCardholderVerificationSuccess();
                } else {
                    cardholderVerificationListener.onCardholderVerificationFailure(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed, false);
                }

            } else { // any other CVM result is treated as a failure
                cardholderVerificationListener.onCardholderVerificationFailure(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed, false);
            }

        } else {
            cardholderVerificationListener.onCardholderVerificationFailure(IngenicoRbaWrapperError.TransactionError.CardholderVerificationNotSpecified, false);
        }
    }

    /**
     * Decides between optional, required and disabled capture. signatureOption must be non-null,
     * since switching on null throws NullPointerException. Options not listed leave capture
     * required.
     */
    private void requestSignature() {
        boolean signatureDisabled = false;
        boolean signatureOptional = false;
        switch (signatureOption) {
            case OPTIONAL:
                signatureOptional = true;
                break;
            // Capture stays enabled only for swipe, swipe2 and manual entry; chip, contactless or
            // any other source disables it.
            case ENABLED_MSR_ONLY:
                IngenicoCardSource cardSource = cardData.getCardSource();
                if(cardSource != IngenicoCardSource.SWIPE && cardSource != IngenicoCardSource.SWIPE2 && cardSource != IngenicoCardSource.MANUAL_ENTRY) {
                    signatureDisabled = true;
                }
                break;
            case DISABLED:
                signatureDisabled = true;
        }

        // A disabled or skipped capture still reports verification success, not a signature
        // requirement.
        if (signatureDisabled || isSignatureSkipped()) {
            succeedVerification();
        } else {
            startSignatureVerification(signatureOptional);
        }
    }

    /**
     * Returns true if we are expected to skip the signature capture operation during the CVM process.
     *
     * We will skip the signature capture operation if the attached terminal has no support for signature capture.
     *
     * We will also skip the signature capture If we are processing an AMEX contactless transaction in Canada.
     *
     * @return True if we should skip the signature capture during the CVM process.
     */
    private boolean isSignatureSkipped() {
        // Only an explicit NO skips capture; any other tri-state value lets it proceed.
        if(IngenicoConfigurationHelper.getInstance().doesDeviceSupportSignatureCvm(wrapper) == ECLTriState.NO) {
            return true;
        }

        if (countryCode == ECLCountryCode.CA && cardData.getApplicationProvider() == ECLEmvApplicationProviderRid.AMEX) {
            // Canada plus AMEX alone is not enough; the card must also be contactless
            // (CHIP_PROXIMITY).
            if (cardData.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY) {
                return true;
            }
        }
        return false;

    }

    /**
     * Starts the signature verification.
     *
     * @param isOptional When the signature capture is optional, the capture is also started for contactless chip cards.
     */
    private void startSignatureVerification(boolean isOptional) {

        // Sent before the support check, so the fallback path also sees
        // SIGNATURE_VERIFICATION_STARTED first.
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_STARTED);

        if (cardholderVerificationResults.isSignatureCaptureSupported()) {
            DeviceOperation currentDeviceOperation = DeviceOperationSelector.INSTANCE.getOperation();

            IngenicoCardSource cardSource = cardData.getCardSource();
            // Contactless cards are captured only when the signature is optional or the current
            // device operation supports capture for non-RBA devices; every other card source
            // proceeds.
            if(     (cardSource != IngenicoCardSource.CHIP_PROXIMITY) ||
                            isOptional ||
                            currentDeviceOperation.supportsSignatureCaptureForNonRbaDevice()) {
                // Applies the wrapper's current language before the capture starts.
                IngenicoTerminalVariables.applyCurrentLanguage(wrapper, wrapper.getCurrentLanguage());
                currentDeviceOperation.startCardholderVerificationWithSignature(operation, cardSource, isOptional);
            } else {
                fallBackToSignatureRequired();
            }
        } else {
            // When the card result says capture is unsupported, a signature is requested and the
            // flow continues with success.
            fallBackToSignatureRequired();
        }
    }

    /**
     * Reads the M20 result. Only ENTER with response data counts as captured; ENTER without data
     * fails with NoSignatureDataAvailable, and any other status is mapped to a wrapper error. Both
     * failure routes end in onSignatureCaptureFailure, which still reports success.
     */
    private void handleSignatureCaptureResult() {
        IngenicoSignatureCaptureResponseStatus status = IngenicoTerminalVariables.getSignatureCaptureStatus();

        if (status == IngenicoSignatureCaptureResponseStatus.KEY_PRESSED_ENTER) {
            IngenicoSignatureCaptureResponse response = IngenicoTerminalVariables.getSignatureCaptureResponse(wrapper);
            if (response != null) {
                onSignatureCaptured(response);
            } else {
                onSignatureCaptureFailure(IngenicoRbaWrapperError.SignatureCaptureError.NoSignatureDataAvailable);
            }
        } else {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertSignatureCaptureErrorToWrapperError(status);
            onSignatureCaptureFailure(error);
        }
    }

    public void succeedVerification() {
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    /**
     * Convenience method to call when signature is required for a transaction, but the terminal does not support capturing signatures
     */
    public void fallBackToSignatureRequired() {
        // The signature requirement is reported before success, so the listener knows a signature
        // is still owed when the flow continues.
        IngenicoSignatureRequestReason signatureRequestReason = IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
        cardholderVerificationListener.onSignatureRequired(signatureRequestReason);
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    /// SIGNATURE CAPTURE DELEGATE METHODS
    /// //////////////////////////////////////////////////////////////////////////////

    /**
     * Callback when the resulted image for signature has been generated. This tells us that the signature drawing phase has been succeeded.
     *
     * @param signatureCaptureResponse The data for the collected signature.
     */
    public void onSignatureCaptured(IngenicoSignatureCaptureResponse signatureCaptureResponse) {
        // Drawing and verification are closed and the signature data delivered before success, so
        // the data is available when the flow moves on.
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);
        cardholderVerificationListener.onSignatureCaptureDataAvailable(signatureCaptureResponse);

        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    @Override
    public void onSignatureCaptureStarted() {
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_STARTED);
    }

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {

        // These updates mirror onSignatureCaptured, so both outcomes close the drawing and
        // verification phases the same way.
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);

        // forward a 'signature required' to the normal flow
        IngenicoSignatureRequestReason signatureRequestReason = IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
        // A null error keeps the capture-error reason; only a CancelledSignatureOnDevice code
        // switches to the cancelled reason.
        if ((ingenicoRbaWrapperError != null)) {
            IngenicoRbaWrapperError.Code code = ingenicoRbaWrapperError.getCode();
            if ((code == IngenicoRbaWrapperError.Code.CancelledSignatureOnDevice)) {
                signatureRequestReason = IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED;
            }
        }
        cardholderVerificationListener.onSignatureRequired(signatureRequestReason);

        // and then continue with the normal flow (ignoring the signature capture error) and make a 'regular success callback' to the normal app.
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    /**
     * Reports the error as a retryable failure and returns true for every error.
     */
    @Override
    public boolean isRetryableError(IngenicoRbaWrapperError error) {
        // Pass the error to the transaction flow as a failure that can be retried.
        cardholderVerificationListener.onCardholderVerificationFailure(error, true);
        return true;
    }
}
