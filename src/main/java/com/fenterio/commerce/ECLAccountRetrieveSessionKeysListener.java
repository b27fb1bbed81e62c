/*
 * Callbacks for a session key request; the keys handed over on success are the same
 * List<ECLSessionKey> type that the card reader's loadSessionKeys takes.
 */
package com.fenterio.commerce;

import java.util.List;

/**
 * Result of ECLAccountInterface retrieveAccountSessionKeys.
 */
public interface ECLAccountRetrieveSessionKeysListener {

    void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> sessionKeys);

    void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error);
}
