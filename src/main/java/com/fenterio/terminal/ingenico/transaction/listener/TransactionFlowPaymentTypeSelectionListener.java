/*
 * Per-state listener for payment type selection. It receives either the chosen type, the supported
 * set for an external pick, or a failure, alongside the inherited status and finish callbacks.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * This listener covers the multiple scenarios surrounding payment type selection requests.
 */
public interface TransactionFlowPaymentTypeSelectionListener extends TransactionFlowListener {

	public void onTransactionPaymentTypeSelectionAvailable(final IngenicoPaymentType paymentType);

	/**
	 * The supported types come as an EnumSet, so none repeats.
	 */
	public void onTransactionExtPaymentTypeSelectionRequestDataAvailable(final EnumSet<IngenicoPaymentType> supportedPaymentTypes);

	public void onTransactionPaymentTypeSelectionFailure(final IngenicoRbaWrapperError sbaWrapperError);
}
