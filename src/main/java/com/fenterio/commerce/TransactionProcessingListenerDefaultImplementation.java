/*
 * Implements every transaction processing callback with an empty body, so an instance accepts each
 * event and does nothing; a subclass can override only the callbacks it cares about.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

public class TransactionProcessingListenerDefaultImplementation extends ECLTransactionProcessingListener {

	/**
	 * The callback listener passed here is never invoked, so this class sends back no payment and
	 * account type choice.
	 */
	@Override
	public void needsPaymentAccountTypeSelection(ECLTransactionInterface tran, ECLTenderInterface tender,
												 EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes,
												 ECLTransactionProcessingCallbackListener listener) {

	}

	@Override
	public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionType) { }

	/**
	 * Completion, cancellation and failure notices, including the error list, are dropped without
	 * being read.
	 */
	@Override
	public void transactionDidComplete(ECLTransactionInterface tran, ECLTenderInterface tender, ECLTransactionOutcome outcome) { }

	@Override
	public void transactionDidCancel(ECLTransactionInterface tran, ECLTenderInterface tender) { }

	@Override
	public void transactionDidFail(ECLTransactionInterface tran, ECLTenderInterface tender, List<ECCError> errors) { }

	@Override
	public void shouldProvideInformation(ECLTransactionInterface tran, ECLTenderInterface tender,
										 ECLTransactionRequirementsInterface additionalRequestInfo, ECLTenderRequirementsInterface additionalTenderRequestRequirements) {

	}

	/**
	 * The list of ready card readers is ignored, and no reader is chosen here.
	 */
	@Override
	public void shouldSetCardReaderToUse(ECLTransactionInterface tran,
										 ECLTenderInterface tender, List<String> cardReadersConnectedAndReadyForUse) {

	}

	/**
	 * As with payment selection, the extra charge, AVS and DCC callbacks below receive a callback
	 * listener but never call it, so they return no decision or field value.
	 */
	@Override
	public void requireExtraChargeDecision(ECLTransactionInterface tran,
										 ECLTenderInterface tender,
										 ECLExtraChargeLookupOutcome extraChargeLookup, ECLTransactionProcessingCallbackListener listener) { }

	@Override
	public void requireAvsFieldInformation(ECLTransactionInterface tran,
										   ECLTenderInterface tender,
										   ECLAVSField fieldData, ECLTransactionProcessingCallbackListener listener) { }

	@Override
	public void requireDccDecision(ECLTransactionInterface tran, ECLTenderInterface tender, ECLDccEligibilityInfo dccInfo, ECLTransactionProcessingCallbackListener listener) { }

	@Override
	public void handleBinLookupComplete(ECLTransactionInterface tran,
										 ECLTenderInterface tender,
										 ECLBinLookupResult binLookupResult) { }

	@Override
	public void cardReaderTransactionFinalized(ECLTransactionInterface tran,
											ECLTenderInterface tender) {

	}
}
