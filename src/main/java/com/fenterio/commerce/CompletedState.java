package com.fenterio.commerce;

/**
 * The transaction processor reported an outcome for the transaction.
 */
class CompletedState extends TransactionState {

    @Override
    boolean canCancel() {
        return false;
    }
}
