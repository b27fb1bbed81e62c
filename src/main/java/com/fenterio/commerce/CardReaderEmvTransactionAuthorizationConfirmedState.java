package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * The host response has been passed to the card, which now confirms the authorization and
 * finishes the transaction. A cancel or a disconnect from here keeps the outcome, reversing an
 * approval.
 */
class CardReaderEmvTransactionAuthorizationConfirmedState extends CardReaderTransactionInProgressState {

    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnectAfterEmvConfirmation();
    }

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleEmvTransactionOutcomeError(listener, (CardReaderTransaction) transaction, error);
    }

    /**
     * The outcome has already been given, so every continuation is incorrect here and fails
     * through the EMV outcome error path.
     */
    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome magStripeCardData, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        rejectContinuation(cardReader, transaction, listener);
    }

    /**
     * Session keys arriving now are dropped, and the listener receives no callback.
     */
    @Override
    public void setSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys, StateMachineTransactionStateListener listener) {
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
            boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        cardReader.getCardReaderImpl().cancelTransactionAfterEmvAuthorization(listener, (CardReaderTransaction) transaction, goToDisconnected);
    }

    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }

    /**
     * The card's confirmation of the authorization is accepted.
     */
    @Override
    public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
            ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome) {
        listener.allow();
    }

    private void rejectContinuation(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleEmvTransactionOutcomeError(listener, (CardReaderTransaction) transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }
}
