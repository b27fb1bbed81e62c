package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This represents the cardholder verification state. The listener will acknowledge the verification outcome and signature related data.
 */
public interface TransactionFlowCardholderVerificationListener extends TransactionFlowListener {

	/**
	 * Invoked when cardholder verification has successfully taken place.
	 */
	public void onCardholderVerificationSuccess();

	/**
	 * Invoked when the operation failed.
	 *
	 * @param error - the returned error.
	 * @param shouldRetry - whether or not a retry is allowed after this failure.
	 */
	public void onCardholderVerificationFailure(final IngenicoRbaWrapperError error, final boolean shouldRetry);

	/**
	 * Invoked when signature capture data is available.
	 *
	 * @param signCaptureResponse - the complete signature capture informations.
	 */
	public void onSignatureCaptureDataAvailable(final IngenicoSignatureCaptureResponse signCaptureResponse);

	/**
	 * Invoked when a signature is required.
	 *
	 * @param signatureRequestReason - the reason why a signature has to be requested.
	 */
	public void onSignatureRequired(final IngenicoSignatureRequestReason signatureRequestReason);
}
