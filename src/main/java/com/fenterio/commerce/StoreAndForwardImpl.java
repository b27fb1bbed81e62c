package com.fenterio.commerce;

/**
 * Processor-side store and forward of an account that has no store-and-forward engine: such an
 * account never authorizes offline, so every transaction goes to the gateway and an online
 * failure is reported as it is.
 */
class StoreAndForwardImpl implements StoreAndForward {

    StoreAndForwardImpl() {
    }

    @Override
    public boolean isAuthorizingOffline() {
        return false;
    }

    @Override
    public boolean shouldAttemptToAuthorize(ECCError error) {
        return false;
    }

    /**
     * No engine stores the transaction, so it is not authorized.
     */
    @Override
    public ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                      ECLCardReaderAttributes cardReaderAttributes, boolean forceOffline) {
        return null;
    }
}
