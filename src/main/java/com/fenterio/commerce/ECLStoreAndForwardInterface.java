package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * An object that can process transactions in an offline mode.  Depending on the
 * implementation of this interface, it may have to communicate with back-end systems
 * to perform additional authorization logic.
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardInterface {
	/**
	 * Releases resources used by store and forward. After a shutdown, the store and forward
	 * module cannot be restarted with the same instance of the object.
	 */
	void shutdown();

	/**
	 * Allows you to change the encryption key of the database containing the store and forward
	 * transactions and their associated data, such as the transaction tender cache.
	 * <p>
	 * Note:  Do not call this method while any transactions are being processed or subsequent
	 * transactions processed while this method is running will not be properly managed by store
	 * and forward. This method does not change the key used for any related terminal cache databases.
	 * 
	 * @param databaseKey
	 *            Existing database will be decrypted/re-encrypted with this key.
	 * @return boolean true if the database was successfully encrypted using the key passed in.
	 */
	boolean changeDatabaseEncryptionKey(byte[] databaseKey);

	/**
	 * A method to set the mode of operation of store and forward.
	 *
	 * @param storeAndForwardMode Determines the mode of the store and forward operation.
	 * @param maxTransactionSet Specifies the maximum number of transactions that this physical
	 * device supports storing offline.  This number should be chosen carefully based on the type
	 * of data carried by a transaction.
	 * 
	 * @return true if the mode could be set, false indicates the property is not supported
	 */
	boolean setStoreAndForwardMode(ECLStoreAndForwardMode storeAndForwardMode, int maxTransactionSet);

	/**
	 * A method to return the mode that store and forward is currently operating in.
	 */
	ECLStoreAndForwardMode getStoreAndForwardMode();
	
	/**
	 * Sets the limits on the transactions.  Any transaction processed when the store and forward
	 * object is involved to perform the authorization will be subject to these limits.
	 * @param limits the transaction limits
	 */
	void setTransactionLimits(ECLStoreAndForwardTransactionLimits limits);

	/**
	 * Indicates whether or not this object is performing offline authorizations.
	 * @return true if offline authorizations are active, false otherwise.
	 */
	boolean isAuthorizingOffline();

	/**
	 * Called each time a transaction failed to authorize with the processor to decide whether
	 * the transaction should be processed offline.
	 * @param commerceError the error returned by the processor
	 * @return true if the transaction should be processed offline
	 */
	boolean shouldAttemptToAuthorize(ECCError commerceError);
	
	/**
	 * Notifies store and forward that online processing succeeded.
	 */
	void onlineSucceeded();

	/**
	 * Processes offline transactions with the resources provided by the constructor for this class.
	 * @param transaction the transaction to authorize
	 * @param tender the tender used for the transaction
	 * @param cardReaderAttributes the attributes of the card reader
	 * @param forceOffline if true, will force the authorization method to process transaction offline
	 * @return the outcome of the authorization.
	 */
	ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction,
			ECLTenderInterface tender,
			ECLCardReaderAttributes cardReaderAttributes, boolean forceOffline);
	
	/**
	 * Tells store and forward it can release the resources associated with an authorization.
	 */
	void finalizeTransaction(ECLTransactionInterface transactionMessage, ECLTenderInterface tenderSource,
			ECLCardReaderAttributes cardReaderAttrs, ECLTransactionOutcome authorizationResult);

	/**
	 * Tells store and forward to perform reversal processing if possible with the transaction.
	 * @return ECCError
	 */
	ECCError reverseTransaction(ECLTransactionInterface transactionMessage, ECLTenderInterface tenderSource,
			ECLCardReaderAttributes cardReaderAttrs, ECLTransactionOutcome authorizationResult);

	/**
	 * A notification to indicate that it is okay to attempt to processOnline stored transactions.
	 */
	void processOnline();

	/**
	 * A method for obtaining the current store and forward report.
	 */
	ECLStoreAndForwardReport report();

	/**
	 * Allows the card acceptance client to cache account information for use during the next offline
	 * period.
	 * 
	 * @param accountInformation the account information to cache
	 */
	void cacheAccountInformation(ECLAccountInformation accountInformation);

	/**
	 * Gets the account information that was cached during the previous online period, or null if
	 * no data present.
	 */
	ECLAccountInformation retrieveCachedAccountInformation();
	
	/**
	 * Allows the card acceptance client to cache the terminal configuration for use during the next offline
	 * period.
	 * 
	 * @param terminalConfiguration the terminal configuration to cache
	 */
	void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration);

	/**
	 * Gets the terminal configuration that was cached during the previous online period, or null if no data present.
	 */
	ECLTerminalConfiguration retrieveCachedTerminalConfiguration();
}
