package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Limits applied to transactions processed by store and forward.
 * 
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardTransactionLimits {
	/**
	 * The maximum number of transactions that may be stored.  Defaults to 0.
	 */
	private int maximumTotalUnprocessedTransactionCount = 0;

	/**
	 * The maximum amount of an individual transaction that may be stored.
	 */
	private ECLMoney maximumIndividualTransactionAmount;
	
	/**
	 * The maximum amount for the total transaction amount kept in the storage queue.
	 */
	private ECLMoney maximumTotalUnprocessedTransactionAmount;
	
	/**
	 * The maximum time between transactions allowed by the account.
	 */
	private int maximumMillisecondDelayBetweenTransactions = 0;
	
	/**
	 * The minimum time between transactions allowed by the account.
	 */
	private int minimumMillisecondDelayBetweenTransactions = 0;

	/***
	 * If non-zero, indicates over what count of days that the card acceptance client wishes
	 * Store and Forward to purge failed transactions from storage.
	 */
	private int purgeDayLimit;

	/***
	 * If non-zero, indicates over what count of days that the card acceptance client wishes
	 * Store and Forward to purge successful transactions.
	 */
	private int purgeDayLimitForSuccessfulTransactions;
	
	/**
	 * Null unless setPinlessDebitPreference is called.
	 */
	private ECLPinlessDebitPreference pinlessDebitPreference;

	/**
	 * @see #maximumMillisecondDelayBetweenTransactions
	 **/
	public int getMaximumMillisecondDelayBetweenTransactions() {
		return maximumMillisecondDelayBetweenTransactions;
	}

	/**
	 * @see #maximumMillisecondDelayBetweenTransactions
	 **/
	public void setMaximumMillisecondDelayBetweenTransactions(int maximumMillisecondDelayBetweenTransactions) {
		// This delay is held in an int, so the largest value is 2147483647 ms, about 24.8 days. No
		// range check is made here.
		this.maximumMillisecondDelayBetweenTransactions = maximumMillisecondDelayBetweenTransactions;
	}

	/**
	 * @see #minimumMillisecondDelayBetweenTransactions
	 **/
	public int getMinimumMillisecondDelayBetweenTransactions() {
		return minimumMillisecondDelayBetweenTransactions;
	}

	/**
	 * @see #minimumMillisecondDelayBetweenTransactions
	 **/
	public void setMinimumMillisecondDelayBetweenTransactions(int minimumMillisecondDelayBetweenTransactions) {
		// Nothing here keeps the minimum at or below the maximum, because the two values are set
		// independently.
		this.minimumMillisecondDelayBetweenTransactions = minimumMillisecondDelayBetweenTransactions;
	}

	/**
	 * @see #maximumTotalUnprocessedTransactionCount
	 **/
	public int getMaximumTotalUnprocessedTransactionCount() {
		return maximumTotalUnprocessedTransactionCount;
	}

	/**
	 * @see #maximumTotalUnprocessedTransactionCount
	 **/
	public void setMaximumTotalUnprocessedTransactionCount(int maximumTotalCount) {
		// The count is stored as given. Negative values are not rejected, and 0 is the default
		// when it is never set.
		this.maximumTotalUnprocessedTransactionCount = maximumTotalCount;
	}

	/**
	 * @see #maximumIndividualTransactionAmount
	 **/
	public ECLMoney getMaximumIndividualTransactionAmount() {
		return maximumIndividualTransactionAmount;
	}

	/**
	 * @see #maximumIndividualTransactionAmount
	 **/
	public void setMaximumIndividualTransactionAmount(ECLMoney maximumSingleAmount) {
		// The amount limits are null when never set and are stored by reference.
		this.maximumIndividualTransactionAmount = maximumSingleAmount;
	}

	/**
	 * @see #maximumTotalUnprocessedTransactionAmount
	 **/
	public ECLMoney getMaximumTotalUnprocessedTransactionAmount() {
		return maximumTotalUnprocessedTransactionAmount;
	}
	
	/**
	 * @see #maximumTotalUnprocessedTransactionAmount
	 **/
	public void setMaximumTotalUnprocessedTransactionAmount(ECLMoney maximumTotalAmount) {
		this.maximumTotalUnprocessedTransactionAmount = maximumTotalAmount;
	}

	/**
	 * @see #purgeDayLimit
	 */
	public int getPurgeDayLimit() {
		return purgeDayLimit;
	}

	/**
	 * @see #purgeDayLimit
	 */
	public void setPurgeDayLimit(int purgeDayLimit) {
		// Zero, the default, means no purge under the field's rule. Values are not range-checked.
		this.purgeDayLimit = purgeDayLimit;
	}

	/**
	 * @see #purgeDayLimitForSuccessfulTransactions
	 */
	public int getPurgeDayLimitForSuccessfulTransactions() {
		return purgeDayLimitForSuccessfulTransactions;
	}

	/**
	 * @see #purgeDayLimitForSuccessfulTransactions
	 */
	public void setPurgeDayLimitForSuccessfulTransactions(int purgeDayLimitForApprovedTransactions) {
		this.purgeDayLimitForSuccessfulTransactions = purgeDayLimitForApprovedTransactions;
	}

	/**
	 * Optional - gets the pinless debit preference for transactions processed offline by Store and Forward.
	 * @see #setPinlessDebitPreference
	 */
	public ECLPinlessDebitPreference getPinlessDebitPreference() {
		return pinlessDebitPreference;
	}

	/**
	 * Optional - sets the pinless debit preference for transactions processed offline by Store and Forward.
	 * @see #getPinlessDebitPreference
	 */
	public void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference) {
		this.pinlessDebitPreference = pinlessDebitPreference;
	}
}
