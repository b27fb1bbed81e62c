package com.fenterio.commerce;

/**
 * The reader disconnected while the card waited for the host response. The response is still
 * awaited, and the transaction is then finished without the reader: the outcome carries the
 * stored disconnect error and an approval is reversed. An error or a cancel fails the transaction.
 * Afterwards the machine is in disconnectedState.
 */
class CardReaderDisconnectWhileEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {

    /**
     * Not connected, so not busy.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        if (emvCardTransactionOutcome == null) {
            listener.transactionFailedFromExternal(transaction, listener.getError());
        } else {
            if (listener.getError() != null) {
                emvCardTransactionOutcome.setError(listener.getError());
            }
            if (emvCardTransactionOutcome.isApproved()) {
                emvCardTransactionOutcome.reverse();
            }
            listener.transactionCompleted(transaction, emvCardTransactionOutcome);
        }
        listener.completed();
    }

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener) {
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
            boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }
}
