package com.fenterio.commerce;

/**
 * Result of a BIN lookup requested by the transaction processor.
 */
public interface BinLookupRetrievalListener {

    void onError(ECCError error);
}
