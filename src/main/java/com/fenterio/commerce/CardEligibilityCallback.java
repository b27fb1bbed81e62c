package com.fenterio.commerce;

/**
 * Receives the result of a card eligibility lookup for a transaction in progress. An error from
 * the lookup is handed on as cardEligibilityRetrievalDidFail.
 */
abstract class CardEligibilityCallback implements CardEligibilityRetrievalListener {

    public abstract void cardEligibilityRetrievalDidFail(ECCError error);

    @Override
    public void onError(ECCError error) {
        cardEligibilityRetrievalDidFail(error);
    }
}
