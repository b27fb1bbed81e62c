package com.fenterio.commerce;

/**
 * Processing is paused until the application answers a request (information, a decision or the
 * card reader to use) and continues the transaction.
 */
class OfflineState extends TransactionState {

    @Override
    boolean canCancel() {
        return true;
    }
}
