/*
 * Handles a card reader transaction while it waits for the outside card eligibility (BIN) lookup
 * response. Only the lookup outcome, an EMV application selection, an error or a cancel move the
 * transaction on, each passed to the card reader implementation with the state machine's listener.
 * An EMV or magnetic stripe outcome, a bare continuation, a payment or account type choice or
 * session keys arriving now are refused through handleErrorBeforeInteraction with
 * ECLTransactionIncorrectContinuation. Failure and completion reports go straight to their
 * listeners, and authorization is disallowed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

class CardReaderCardEligibilityLookupWaitingForResponseState extends CardReaderTransactionInProgressState{
    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener) {
        listener.handlingEmvTransactionOutcome();
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;
        if(error instanceof ECLCommerceError) {
            if (((ECLCommerceError)error).getCode() == ECLCommerceError.Codes.ECLTransportCommunicationFailure) {
                cardReader.getCardReaderImpl().handleEmvTransactionTransportCommunicationError(listener, cardReaderTransaction, error);
            } else {
                cardReader.getCardReaderImpl().handleEmvTransactionOutcomeError(listener, cardReaderTransaction, error);
            }
        } else {
            cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction) transaction, error);
        }
    }

    @Override
    public void onCardEligibility(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardEligibilityInfo eclCardEligibilityInfo, StateMachineTransactionStateListener cardReaderListener) {
        // Every handler here casts the transaction to CardReaderTransaction, so a different
        // implementation of the interface throws ClassCastException.
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;
        cardReader.getCardReaderImpl().handleCardEligibilityLookupOutcome(cardReaderListener, cardReaderTransaction, eclCardEligibilityInfo);
    }

    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        // An EMV outcome belongs to a later step, so receiving one while the lookup is pending is
        // treated as a wrong continuation.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction) transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome magStripeCardData, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction) transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener transactionStateListener) {
        // A bare continuation request is also refused until the lookup result comes in.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(transactionStateListener, (CardReaderTransaction) transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication applicationToUse, StateMachineTransactionStateListener stateMachineTransactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;
        // Unlike the other continuations, an application selection is accepted here and handed on.
        cardReader.getCardReaderImpl().handleEmvApplicationSelection(stateMachineTransactionStateListener, cardReaderTransaction, applicationToUse);
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentTypeToUse, StateMachineTransactionStateListener stateMachineTransactionStateListener) {
        // Payment type, account type and session keys, handled below the same way, are not
        // accepted at this step.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(stateMachineTransactionStateListener, (CardReaderTransaction) transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLAccountType accountTypeToUse, StateMachineTransactionStateListener stateMachineTransactionStateListener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(stateMachineTransactionStateListener, (CardReaderTransaction) transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> keys, StateMachineTransactionStateListener stateMachineTransactionStateListener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(stateMachineTransactionStateListener, (CardReaderTransaction) transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener stateMachineTransactionStateListener, boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        // Cancel goes through the lookup-specific path, passing cancelWithoutWaitingForResponse on
        // to the implementation.
        cardReader.getCardReaderImpl().cancelTransactionWaitingOnBinLookupOutcome(stateMachineTransactionStateListener, (CardReaderTransaction) transaction, cancelWithoutWaitingForResponse);
    }

    @Override
    public void reportFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        // The error is not inspected; the failure is reported to the listener as is.
        listener.failed();
    }

    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // Completion is acknowledged at once without calling the card reader implementation.
        listener.completed();
    }

    @Override
    public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome transactionOutcome) {
        // Authorization is refused while the lookup response is outstanding.
        listener.disallow();
    }
}
