package com.fenterio.commerce;

/**
 * State of a Transaction. Transaction.transitionToState creates the states reflectively, so every
 * state needs an accessible no-argument constructor.
 */
abstract class TransactionState {

    /**
     * Whether a cancel can still reach the transaction in this state.
     */
    abstract boolean canCancel();
}
