/*
 * Implements the transaction state in which the card reader is waiting for the session keys it
 * asked for, so the only continuations it accepts are setSessionKeys and cancelTransaction. Every
 * other continuation callback is rejected by reporting ECLTransactionIncorrectContinuation through
 * the card reader implementation's handleErrorBeforeInteraction. setSessionKeys goes through
 * loadSessionKeys to the card reader implementation, and only a load failure travels back to the
 * transaction listener, via handleTransactionError. The failure, completion and authorization
 * hooks answer their listeners at once without consulting the transaction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

class CardReaderWaitingRequestedSessionKeysState extends CardReaderTransactionInProgressState {

    /**
     * Errors here are handled as happening before any card interaction; the cast requires the
     * transaction to be a CardReaderTransaction and throws ClassCastException otherwise.
     */
    @Override
    public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction, error);
    }

    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        // An EMV outcome does not advance a transaction that is still waiting for keys, so it is
        // reported as an out-of-order continuation.
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome magStripeCardData, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * A request to run the transaction while keys are still awaited is rejected the same way as
     * the other continuations.
     */
    @Override
    public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        cardReader.getCardReaderImpl().handleErrorBeforeInteraction(listener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void setSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys, StateMachineTransactionStateListener listener) {
        // A load failure is reported through the transaction listener. The other callbacks are
        // empty, so load progress and completion never reach the caller.
        loadSessionKeys(cardReader, sessionKeys, new CardReaderStateMachine.LoadSessionKeysStateListener() {
            @Override
            public void progress(ECLTransactionProgress progress) {
            }

            @Override
            public void failed(ECCError error) {
                // The original load error is forwarded, not the incorrect-continuation code, and
                // it ends in handleErrorBeforeInteraction like any other error in this state.
                handleTransactionError(cardReader, transaction, error, listener);
            }

            @Override
            public void completed() {
            }

            @Override
            public void alreadyThere() {
            }

            @Override
            public void loadedSessionKeys() {
            }

            @Override
            public void inProgress() {
            }

            @Override
            public void started() {
            }
        });
    }

    @Override
    public void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener loadSessionKeysListener) {
        cardReader.getCardReaderImpl().loadSessionKeys(sessionKeys, loadSessionKeysListener);
    }

    /**
     * Only goToDisconnected is forwarded; cancelWithoutWaitingForResponse has no effect in this
     * state.
     */
    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener stateListener, boolean cancelWithoutWaitingForResponse, boolean goToDisconnected) {
        cardReader.getCardReaderImpl().cancelTransactionWaitingForStartOnCardReader(stateListener, (CardReaderTransaction) transaction, goToDisconnected);
    }

    /**
     * The error argument is not used; the failure is acknowledged straight away.
     */
    @Override
    public void reportFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        listener.failed();
    }

    @Override
    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener transactionCompletedListener) {
        // The outcome is not inspected; completion is confirmed immediately.
        transactionCompletedListener.completed();
    }

    @Override
    public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener, ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome transactionOutcome) {
        // Authorization is refused unconditionally in this state.
        transactionAuthorizationListener.disallow();
    }
}
