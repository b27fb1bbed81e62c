package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * A listener that signals when Store and Forward has processed its transactions.  This
 * can also be used to communicate errors back to the card acceptance client.
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardListener {
    /**
     * A method that gets the path for the storage database that will be used by Store and Forward.
     * @return the database path.
     **/
    String getDatabasePath();

    /**
     * A method that provides Store and Forward with the key used to encrypt its database.
     *
     * @return The key for the database.
     **/
    byte[] getDatabaseEncryptionKey();

    /**
     * A method that indicates to the card acceptance client that a transaction has been processed.  This need
     * not be for a transaction that occurred offline.
     *
     * @param transaction - The initial transaction that was sent to Store and Forward.
     * @param tender - The tender that was used to authorize the transaction
     * @param outcome - The outcome that was obtained during authorization.
     * @param finalAuthorizationStatus - The status of the transaction after Store and Forward
     *                               has processed the transaction.
     * @param onlineStatus - The store and forward disposition of the transaction.
     */
    void offlineTransactionProcessed(
            ECLTransactionInterface transaction,
            ECLTenderInterface tender,
            ECLTransactionOutcome outcome,
            ECLTransactionAuthorizationResult finalAuthorizationStatus,
            ECLStoreAndForwardDisposition onlineStatus);

    /**
     * A method that indicates to the card acceptance client that an error has occurred with
     * store and forward.
     * @param commerceError the error that occurred.
     */
    void onError(ECCError commerceError);
}
