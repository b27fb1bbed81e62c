/*
 * Handles transaction callbacks in the state just after a transaction starts. onTransaction is the
 * only step treated as progress here, and it forwards to the manual card data handler. An EMV
 * outcome, magnetic stripe data, an application, payment type or account type choice each count as
 * an incorrect continuation. Each of these creates an ECLTransactionIncorrectContinuation error
 * and hands it to handleErrorBeforeInteraction. Every handler casts the transaction interface to
 * CardReaderTransaction, so callers must pass that concrete class. Cancellation goes through the
 * start-waiting cancel path, and authorization is refused in this state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * <p>
 * class to implement the TransactionStarted state
 * </p>
 */
class CardReaderTransactionStartedState extends CardReaderTransactionInProgressState {

    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECCError error, StateMachineTransactionStateListener listener) {
        // This cast is a precondition of every transaction handler in this class. Any other
        // implementation of the interface throws ClassCastException here.
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // A reported transaction error takes the same route as the incorrect continuations below,
        // but carries the caller's error instead of a new one.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl, error);
    }


    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An EMV outcome is out of order in this state. It is not processed; a new
        // incorrect-continuation error is raised through the pre-interaction error handler.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLCardTransactionOutcome magStripeCardData, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // Magnetic stripe data is rejected the same way as an EMV outcome.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // This is the only callback here that the implementation treats as progress. It goes to
        // the manual card data handler rather than an error path.
        cardReader.getCardReaderImpl().handleManualCardDataEntered(listener, transactionImpl);
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An application choice is rejected, because no application selection is pending in this
        // state.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // A payment type choice is rejected the same way.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        CardReaderTransaction transactionImpl = (CardReaderTransaction)transaction;
        // An account type choice is rejected the same way.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, transactionImpl,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setSessionKeys(CardReader cardReader,
					ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys,
					StateMachineTransactionStateListener listener) {
		// nothing to do at this stage
	}
    
    
    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener, boolean cancelWithoutWaitingForResponse,
            boolean goToDisconnected) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Only goToDisconnected is passed on; the cancelWithoutWaitingForResponse flag has no
        // effect in this state. The start-waiting cancel is used rather than the
        // application-selection cancel used by the waiting states.
        cardReader.getCardReaderImpl().cancelTransactionWaitingForStartOnCardReader(listener,
                cardReaderTransaction, goToDisconnected);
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
        // Authorization is refused here, while the waiting-selection states allow it.
        listener.disallow();
    }

}
