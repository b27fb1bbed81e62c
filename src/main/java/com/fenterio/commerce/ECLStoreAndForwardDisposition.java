package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Discriminator between states of a transaction processed through store and forward.
 * 
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public enum ECLStoreAndForwardDisposition {
	/**
	 * Store and forward is not ready to provide the status yet.
	 */
	NOT_READY,

	/**
	 * Store and forward is still processing the transactions.
	 */
	PENDING,

	/**
	 * The transaction processed online, was authorized and successfully voided.
	 */
	APPROVED_ONLINE_VOIDED,

	/**
	 * The transaction processed online, was authorized and successfully refunded.
	 */
	APPROVED_ONLINE_REFUNDED,

	/**
	 * The transaction processed online, was authorized and a void was attempted but failed.
	 */
	APPROVED_ONLINE_FAILED_TO_VOID,

	/**
	 * The transaction processed online, was authorized and a refund was attempted but failed.
	 */
	APPROVED_ONLINE_FAILED_TO_REFUND,

	/**
	 * The transaction processed online and was approved.
	 */
	APPROVED_ONLINE,

	/**
	 * The transaction processed online and was partially approved.
	 */
	PARTIALLY_APPROVED_ONLINE,

	/**
	 * The transaction processed online and was declined.
	 */
	DECLINED_ONLINE,

	/**
	 * The transaction failed to process online successfully, i.e. network error.
	 */
	ERROR_ONLINE,

	/**
	 * The transaction did not process online.
	 */
	NOT_PROCESSED_ONLINE
}
