package com.fenterio.commerce;

/**
 * Result of a card eligibility (extra charge, DCC) lookup requested by the transaction processor.
 */
public interface CardEligibilityRetrievalListener {

    void cardEligibilityRetrieved(ECLCardEligibilityInfo cardEligibilityInfo);

    void onError(ECCError error);
}
