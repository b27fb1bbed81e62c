/*
 * Collects, in one callback interface, what a transaction flow reports outward. It carries status
 * updates, request data for authorization and card eligibility lookups, choices the caller must
 * make (EMV application, payment type, account type), signature and gratuity results, session key
 * demands, EMV completion or failure, and notices that a response or event was ignored. It does
 * not extend TransactionFlowListener, so it has no onStateFinished. transactionFinalized is the
 * only callback here about the flow as a whole rather than one step.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;
import java.util.List;

/**
 * The listener interface for notifications from the transaction flow.
 */
public interface IngenicoDefaultTransactionFlowListener {

	public void onStatusUpdate(final IngenicoRbaWrapperStatus status);

	public void onAuthRequestDataAvailable(final IngenicoTransactionFlowAuthorizationRequest request);

	/**
	 * checkedTypes is an EnumSet, so each lookup type appears at most once.
	 */
	public void onCardEligibilityLookupRequestDataAvailable(final ECLCardEligibilityLookupData lookupData, final EnumSet<ECLCardEligibilityLookupType> checkedTypes);

	/**
	 * Applications come as a List, so their order is kept, unlike the EnumSet choices below.
	 */
	public void onEmvExtApplicationSelectionRequired(final List<ECLEmvApplication> applications);

	/**
	 * The set holds the payment types the caller can choose between.
	 */
	public void onExtPaymentTypeSelectionRequired(final EnumSet<IngenicoPaymentType> paymentTypes);

	public void onExtAccountTypeSelectionRequired(final EnumSet<IngenicoAccountType> accountTypes);

	public void onEmvAuthRequestDataAvailable(final IngenicoEmvAuthorizationRequest request);

	public void onEmvAuthConfirmationDataAvailable(final IngenicoEmvAuthorizationConfirmation request);

	public void onSignatureCaptureDataAvailable(final IngenicoSignatureCaptureResponse response);

	public void onSignatureRequired(final IngenicoSignatureRequestReason signatureRequestReason);

	public void onGratuityEntryAvailable(final IngenicoGratuityEntryResponse response);

	public void onConfigurationRequiresSessionKeys(final EnumSet<ECLSessionKeyType> sessionKeyTypesRequired);

	public void onEmvTransactionCompleted();

	public void onEmvTransactionFailed(final IngenicoRbaWrapperError error);

	/**
	 * Each onIgnored callback takes no arguments, so the listener learns only which kind of
	 * response or event was ignored, not its content.
	 */
	public void onIgnoredCardEligibilityLookupOutcome();

	public void onIgnoredAuthResponse();
	
	public void onIgnoredEmvTransactionStart();
	
	public void onIgnoredEmvTransactionEnd();

	public void onIgnoredEmvExtApplicationSelectionResponse();

	public void onIgnoredExtPaymentTypeSelectionResponse();

	public void onIgnoredExtAccountTypeSelectionResponse();

	/**
	 * This takes ECLLanguageInformation, while TransactionFlowCardReadListener's method of the
	 * same name takes ECLLanguageCode, so a class implementing both has two overloads.
	 */
	public void onLanguageChangedOnCardReader(final ECLLanguageInformation languageInfo);

	public void transactionFinalized();
}
