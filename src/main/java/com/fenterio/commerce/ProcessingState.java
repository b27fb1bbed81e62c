package com.fenterio.commerce;

/**
 * The transaction processor works on the transaction: card read, gateway request or update.
 */
class ProcessingState extends TransactionState {

    @Override
    boolean canCancel() {
        return true;
    }
}
