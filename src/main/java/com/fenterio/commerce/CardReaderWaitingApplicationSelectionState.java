/*
 * Handles transaction callbacks while the reader waits for the EMV application to be chosen.
 * selectEmvApplication is the step that advances the transaction, through
 * handleEmvApplicationSelection. Every other transaction step is an incorrect continuation here,
 * including onTransaction, and so are reported errors. Each creates or passes its error to
 * handleEmvApplicationSelectionError. Each handler first casts the interface to
 * CardReaderTransaction, so that concrete class is required. Cancellation uses
 * cancelEmvApplicationSelection and ignores both flags. Failure and completion are acknowledged
 * directly, and authorization is allowed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * <p>
 * class to implement the WaitingApplicationSelection state
 * </p>
 */
class CardReaderWaitingApplicationSelectionState extends CardReaderTransactionInProgressState {

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECCError error, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Reported errors go straight to the application-selection error handler with the caller's
        // error.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl, error);
    }

    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An EMV outcome cannot arrive before an application is chosen. A new
        // incorrect-continuation error is raised on the application-selection error path.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome magStripeCardData, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Magnetic stripe data is rejected the same way as an EMV outcome.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Unlike the account-type and payment-type waiting states, onTransaction here uses the
        // application-selection error path, not the pre-interaction one.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // This is the step that advances the transaction; the chosen application is handed to the
        // implementation with the transaction.
        cardReader.getCardReaderImpl().handleEmvApplicationSelection(listener, transactionImpl, emvApplication);
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // A payment type choice comes too early in this state and is rejected.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An account type choice is rejected the same way.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setSessionKeys(CardReader cardReader,
					ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys,
					StateMachineTransactionStateListener listener) {
	}

    @Override
    public void cancelTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener,
            boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Neither cancelWithoutWaitingForResponse nor goToDisconnected is passed on to the
        // application-selection cancel.
        cardReader.getCardReaderImpl().cancelEmvApplicationSelection(listener, cardReaderTransaction);
    }

    @Override
    public void reportFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        // The error is not examined; the listener is only told that the transaction failed.
        listener.failed();
    }

    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // Completion is acknowledged without any call to the reader.
        listener.completed();
    }

    @Override
    public void authorizeTransaction(CardReader cardReader,
                                     CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transaction,
                                     ECLTransactionOutcome outcome) {
        // Authorization is allowed while an application choice is pending.
        listener.allow();
    }

}
