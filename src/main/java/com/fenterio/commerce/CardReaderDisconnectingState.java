package com.fenterio.commerce;

/**
 * A disconnect asked for through the machine is under way. A second disconnect only reports that
 * it is in progress; other requests report ECLCardReaderDisconnecting.
 */
class CardReaderDisconnectingState extends CardReaderState {

    @Override
    protected ECCError getError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnecting);
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    /**
     * A transaction interrupted by the disconnect still finishes, so its outcome reaches the
     * client.
     */
    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }
}
