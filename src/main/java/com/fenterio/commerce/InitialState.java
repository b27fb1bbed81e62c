package com.fenterio.commerce;

/**
 * A transaction that was created and not yet handed to a transaction processor, or that failed
 * and may be processed again. There is nothing to cancel yet.
 */
class InitialState extends TransactionState {

    @Override
    boolean canCancel() {
        return false;
    }
}
