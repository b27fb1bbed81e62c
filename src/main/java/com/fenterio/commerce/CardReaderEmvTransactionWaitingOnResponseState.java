package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * EMV card data has been handed to the client and the card waits for the host response. The EMV
 * outcome is the one expected continuation; once the state passes it on, the machine moves to the
 * authorization-confirmed state. A failure while waiting keeps the transaction open until the
 * response arrives.
 */
class CardReaderEmvTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState {

    /**
     * A disconnect while the response is awaited does not end the transaction; the machine waits
     * for the response in a disconnected variant of this state.
     */
    @Override
    public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnectAfterEmvResponse();
    }

    /**
     * An error stands in for the host response. Transport failures are answered to the card as a
     * communication decline; other commerce errors end the outcome with the error, and errors of
     * any other type are handled as if no card interaction had taken place.
     */
    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener) {
        listener.handlingEmvTransactionOutcome();
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;
        if (error instanceof ECLCommerceError) {
            if (((ECLCommerceError) error).getCode() == ECLCommerceError.Codes.ECLTransportCommunicationFailure) {
                cardReader.getCardReaderImpl().handleEmvTransactionTransportCommunicationError(listener, cardReaderTransaction, error);
            } else {
                cardReader.getCardReaderImpl().handleEmvTransactionOutcomeError(listener, cardReaderTransaction, error);
            }
        } else {
            cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, error);
        }
    }

    /**
     * The listener is told the outcome is being handled before the outcome goes to the card.
     */
    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        listener.handlingEmvTransactionOutcome();
        cardReader.getCardReaderImpl().handleEmvTransactionOutcome(listener, (CardReaderTransaction) transaction, emvCardTransactionOutcome);
    }

    /**
     * Any other continuation fails the transaction through the EMV outcome error path.
     */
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

    /**
     * A cancel that waits for the response only marks the transaction; the response is then
     * reversed and the transaction cancelled when it arrives. A cancel without waiting goes to the
     * card at once.
     */
    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
            boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        listener.cancelWhileWaitingForEmvResponse(transaction, cancelWithoutWaitingForResponse);
        if (cancelWithoutWaitingForResponse) {
            cardReader.getCardReaderImpl().cancelTransactionWaitingOnEmvOutcome(listener, (CardReaderTransaction) transaction, true);
        }
    }

    /**
     * A failure is held until the response arrives, so the error is not reported yet.
     */
    @Override
    public void reportFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        listener.waitingForEmvResponse();
    }

    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }

    @Override
    public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
            ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome) {
        listener.allow();
    }

    void rejectContinuation(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleEmvTransactionOutcomeError(listener, (CardReaderTransaction) transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }
}
