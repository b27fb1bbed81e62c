package com.fenterio.terminal.ingenico.transaction;

//we extend SetTxnAmountTransactionState to handle final amount notifications.
public class FinalAmountTransactionState extends SetTxnAmountTransactionState {

    /**
     * Amount handling is inherited unchanged; only the reported state differs.
     */
    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_FINAL_AMOUNT;
    }
}
