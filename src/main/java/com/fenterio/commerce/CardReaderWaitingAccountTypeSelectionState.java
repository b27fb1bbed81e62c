/*
 * Handles transaction callbacks while the reader waits for an account type choice. setAccountType
 * is the step that advances the transaction, through handleAccountTypeSelection. Reported errors,
 * EMV outcomes and magnetic stripe data fail through the EMV application-selection error handler.
 * onTransaction fails through the pre-interaction error handler instead. Each handler casts the
 * interface to CardReaderTransaction. Cancellation reuses the application-selection cancel, and
 * authorization is allowed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * <p>
 * class to implement the WaitingAccountTypeSelection state
 * </p>
 */

class CardReaderWaitingAccountTypeSelectionState extends CardReaderTransactionInProgressState {

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECCError error, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Errors in this state go through the application-selection error handler; no separate
        // account-type error handler is called.
        cardReader.getCardReaderImpl().handleEmvApplicationSelectionError(listener, transactionImpl, error);
    }


    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An EMV outcome is out of order while an account type is awaited. A new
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
        // This is the one incorrect continuation here routed through the pre-interaction error
        // handler rather than the application-selection one.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
    }

    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // This is the step that advances the transaction; the chosen account type is handed to the
        // implementation with the transaction.
        cardReader.getCardReaderImpl().handleAccountTypeSelection(listener, transactionImpl, accountType);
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
        // Neither cancelWithoutWaitingForResponse nor goToDisconnected is passed on. The cancel
        // uses the same application-selection path as the other waiting states.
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
        // Authorization is allowed while an account type is awaited.
        listener.allow();
    }

}
