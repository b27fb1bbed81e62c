/*
 * Callbacks for both retrieveAccountInformation and retrieveAccountInformationWithUpdate on
 * ECLAccountInterface; each names the account, and a success served from cache has its own method,
 * apart from a fresh one.
 */
package com.fenterio.commerce;

/**
 * Result of retrieving the account information from the gateway.
 */
public interface ECLAccountInformationRetrievalListener {

    void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation accountInformation);

    void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation accountInformation);

    void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error);
}
