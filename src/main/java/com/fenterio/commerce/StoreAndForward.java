package com.fenterio.commerce;

/**
 * Store and forward as the transaction processor sees it: whether a transaction is to be
 * authorized offline instead of being sent to the gateway, and the offline authorization itself.
 * This is not the store-and-forward engine of package saf; an implementation may hand on to one.
 */
interface StoreAndForward {

    /**
     * True while transactions are authorized offline, so the processor does not send them online.
     */
    boolean isAuthorizingOffline();

    /**
     * Whether a transaction whose online attempt failed with this error is to be authorized
     * offline.
     */
    boolean shouldAttemptToAuthorize(ECCError error);

    /**
     * Authorizes the transaction offline and stores it for forwarding.
     *
     * @return the offline outcome, or null when the transaction could not be authorized offline
     */
    ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                               ECLCardReaderAttributes cardReaderAttributes, boolean forceOffline);
}
