/*
 * Records which cardholder validation method, rule, failure action and result a transaction ended
 * with, and classifies that record through predicates. The four values are fixed at construction.
 * isSuccessful and isFailed each test the method and the result separately, and
 * needsSignatureCapture combines a pending signature with the signature-capture capability read
 * from the shared IngenicoDeviceRegistry.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

/**
 * Provides access to the cardholder validation method used to authorize the transaction.
 */
public class CardholderValidationOutcome {

    private final CardholderValidationMethod method;
    private final CardholderValidationRule rule;
    private final CardholderValidationFailureAction failureAction;
    private final CardholderValidationResult result;

    public CardholderValidationOutcome(
            final CardholderValidationMethod method,
            final CardholderValidationRule rule,
            final CardholderValidationFailureAction failureAction,
            final CardholderValidationResult result) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
        this.result = result;
    }

    public CardholderValidationMethod getMethod() {
        return method;
    }

    public CardholderValidationRule getRule() {
        return rule;
    }

    public CardholderValidationFailureAction getFailureAction() {
        return failureAction;
    }

    public CardholderValidationResult getResult() {
        return result;
    }

    /**
     * Read afresh from the registry singleton on each call; false when no device information is
     * registered.
     */
    public boolean isSignatureCaptureSupported() {
        IngenicoDeviceInformation deviceInfo = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
        return (deviceInfo != null && deviceInfo.isSignatureCaptureSupported());
    }

    /**
     * True only when all four values are UNKNOWN; one known value makes it false.
     */
    public boolean isUnknown() {
        return method == CardholderValidationMethod.UNKNOWN
                && rule == CardholderValidationRule.UNKNOWN
                && result == CardholderValidationResult.UNKNOWN
                && failureAction == CardholderValidationFailureAction.UNKNOWN;
    }

    /**
     * The listed no-CVM and PIN methods count as success whatever the result, and any other method
     * counts only with RESULT_SUCCESSFUL; SIGNATURE with RESULT_SUCCESSFUL gives true.
     */
    public boolean isSuccessful() {
        return method == CardholderValidationMethod.NO_CVM_REQUIRED
                || method == CardholderValidationMethod.NO_CVM_PERFORMED
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE
                || result == CardholderValidationResult.RESULT_SUCCESSFUL;
    }

    /**
     * FAIL_CVM_PROCESSING fails regardless of result, and any method fails with RESULT_FAILED.
     */
    public boolean isFailed() {
        return method == CardholderValidationMethod.FAIL_CVM_PROCESSING
                || result == CardholderValidationResult.RESULT_FAILED;
    }

    // a signature method was chosen and its result is not known yet
    public boolean isSignaturePending() {
        return (method == CardholderValidationMethod.SIGNATURE
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE)
                && result == CardholderValidationResult.RESULT_UNKNOWN;
    }

    /**
     * SIGNATURE with RESULT_UNKNOWN on a device without signature capture gives false, so capture
     * is requested only where the device can perform it.
     */
    public boolean needsSignatureCapture() {
        return (isSignaturePending() && isSignatureCaptureSupported());
    }
}
