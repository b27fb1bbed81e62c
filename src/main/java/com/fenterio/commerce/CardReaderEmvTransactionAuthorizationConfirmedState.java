package com.fenterio.commerce;

/**
 * The host response has been passed to the card, which now confirms the authorization and
 * finishes the transaction. A cancel or a disconnect from here keeps the outcome, reversing an
 * approval. Other continuations, session keys, completion and authorization are handled as while
 * the response was awaited.
 */
class CardReaderEmvTransactionAuthorizationConfirmedState extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnectAfterEmvConfirmation();
    }

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleEmvTransactionOutcomeError(listener, (CardReaderTransaction) transaction, error);
    }

    /**
     * The outcome has already been given, so it is an incorrect continuation here too and fails
     * through the EMV outcome error path.
     */
    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
            boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        cardReader.getCardReaderImpl().cancelTransactionAfterEmvAuthorization(listener, (CardReaderTransaction) transaction, goToDisconnected);
    }

    /**
     * The response has arrived, so a failure is reported at once.
     */
    @Override
    public void reportFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        listener.failed();
    }
}
