/*
 * Handles transaction callbacks while the reader waits for a payment type choice. setPaymentType
 * advances the transaction through handlePaymentTypeSelection. Reported errors, EMV outcomes,
 * magnetic stripe data, application choices and account type choices fail through
 * handlePaymentTypeSelectionError. onTransaction fails through handleErrorBeforeInteraction
 * instead. Each handler casts the interface to CardReaderTransaction. Cancellation uses the same
 * application-selection cancel as the other waiting states and ignores both flags. Authorization
 * is allowed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * <p>
 * class to implement the WaitingPaymentTypeSelection state
 * </p>
 */
class CardReaderWaitingPaymentTypeSelectionState extends CardReaderTransactionInProgressState {

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECCError error, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Reported errors keep the caller's error and go through the payment-type error handler.
        cardReader.getCardReaderImpl().handlePaymentTypeSelectionError(listener, transactionImpl, error);
    }

    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An EMV outcome is out of order while a payment type is awaited. A new
        // incorrect-continuation error is raised on the payment-type error path.
        cardReader.getCardReaderImpl().handlePaymentTypeSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome magStripeCardData, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Magnetic stripe data is rejected the same way as an EMV outcome.
        cardReader.getCardReaderImpl().handlePaymentTypeSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // This is the one incorrect continuation here routed through the pre-interaction error
        // handler instead of the payment-type one.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Application selection is an incorrect continuation here and fails through the payment-type
     * error path.
     */
    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // The chosen application is not forwarded; only the new error and the transaction reach
        // the implementation.
        cardReader.getCardReaderImpl().handlePaymentTypeSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // This is the step that advances the transaction; the chosen payment type is handed to the
        // implementation with the transaction.
        cardReader.getCardReaderImpl().handlePaymentTypeSelection(listener, transactionImpl, paymentType);
    }

    /**
     * Account type is an incorrect continuation here and fails through the payment-type error path.
     */
    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // The account type is not forwarded; a new incorrect-continuation error is created on each
        // call.
        cardReader.getCardReaderImpl().handlePaymentTypeSelectionError(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setSessionKeys(CardReader cardReader,
					ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys,
					StateMachineTransactionStateListener listener) {
		// nothing to do at this stage
	}

    @Override
    public void cancelTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener,
            boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // The payment-type wait is cancelled through the application-selection cancel. Neither
        // cancelWithoutWaitingForResponse nor goToDisconnected is passed on.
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
        // Authorization is allowed while a payment type choice is pending.
        listener.allow();
    }

}
