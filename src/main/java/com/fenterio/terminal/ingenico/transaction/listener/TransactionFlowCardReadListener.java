package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoPanDigits;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * This state represents a listener that will acknowledge the data for read cards, errors in reading cards, pan digits in manual card entry mode.
 */
public interface TransactionFlowCardReadListener extends TransactionFlowListener {


	/**
	 * Invoked when the language is changed on the card reader. This takes an ECLLanguageCode,
	 * while IngenicoDefaultTransactionFlowListener's method of the same name takes
	 * ECLLanguageInformation. A class that implements both interfaces must therefore implement
	 * both overloads.
	 */
	public void onLanguageChangedOnCardReader(final ECLLanguageCode languageCode);

	/**
	 * Invoked when a request to change the language on card reader is requested by the client.
	 */
	public void onChangeLanguageRequested();

	/**
	 * Invoked when card data is available from the card reader.
	 *
	 * @param cardData - the populated card data.
	 */
	public void onCardReadDataAvailable(final IngenicoCardData cardData);

	/**
	 * Invoked when the card read operation has failed.
	 *
	 * @param error - the returned error.
	 */
	public void onCardReadFailure(final IngenicoRbaWrapperError error);

	/**
	 * Invoked when a retry was requested.
	 *
	 * @param retryInProgress - whether a retry is in progress.
	 * @param cardSource - the card source.
	 */
	public void onCardReadRetryRequested(final boolean retryInProgress, final IngenicoCardSource cardSource);

	/**
	 * Invoked when card read manual entry mode is requested.
	 *
	 * @param panDigits - the pan digits to populate.
	 */
	public void onCardReadManualEntryModeRequested(final IngenicoPanDigits panDigits);
}
