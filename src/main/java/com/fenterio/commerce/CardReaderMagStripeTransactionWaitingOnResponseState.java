/*
 * Handles a transaction whose magnetic-stripe data has been collected and which is waiting for its
 * outcome. Each transaction call casts the interface it receives to CardReaderTransaction and
 * passes it to the reader implementation. A mag-stripe outcome goes to
 * handleMagStripeTransactionOutcome. An error, an EMV outcome, a new transaction, or an
 * application, payment-type or account-type choice all go to
 * handleMagStripeTransactionOutcomeError, and all but the error carry an incorrect-continuation
 * error. Completion, authorization and failure reports are answered directly on their listener
 * without touching the reader.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

/**
 * Card reader is in the middle of a transaction in which magstripe data has been collected but
 * the disposition has not been made in the middle of processing the transaction.
 */
class CardReaderMagStripeTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState
{
   @Override
   public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener)
   {
      // disconnect as soon as the mag stripe outcome is complete
      listener.disconnectAfterMagStripeResponse();
   }

   @Override
   public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener)

   {
      // The cast throws ClassCastException if the transaction is any other type; every transaction
      // handler in this state makes the same cast.
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      // The incoming error is passed through as given, whereas the continuation handlers below
      // substitute their own incorrect-continuation code.
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcomeError(listener,cardReaderTransaction, error);

   }

   @Override
   public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvOutcome,
      StateMachineTransactionStateListener listener)
   {
      // An EMV outcome does not fit a mag-stripe transaction, so it is not processed; it is routed
      // to the mag-stripe error path with an incorrect-continuation error.
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcomeError(listener,cardReaderTransaction,
         new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
   }

   @Override
   public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome magStripeCardData,
      StateMachineTransactionStateListener listener)
   {
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      // This is the only handler in this state that treats incoming data as a real result and lets
      // the implementation process it.
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcome(listener,cardReaderTransaction, magStripeCardData);
   }

   @Override
   public void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener)
   {
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      // Starting or continuing another transaction while the mag-stripe outcome is pending is
      // refused the same way as an EMV outcome.
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcomeError(listener,cardReaderTransaction,
         new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
   }

   @Override
   public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener)
   {
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      // Choosing an EMV application has no meaning after mag-stripe data was collected, so it too
      // ends on the error path.
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcomeError(listener,cardReaderTransaction,
         new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
   }

   @Override
   public void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentType, StateMachineTransactionStateListener listener)
   {
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      // Payment-type and account-type choices are also treated as out-of-sequence steps and
      // reported as incorrect continuations.
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcomeError(listener,cardReaderTransaction,
         new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
   }

   @Override
   public void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLAccountType accountType, StateMachineTransactionStateListener listener)
   {
      CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
      cardReader.getCardReaderImpl().handleMagStripeTransactionOutcomeError(listener,cardReaderTransaction,
         new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
   }

   @Override
   public void setSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys,
                              StateMachineTransactionStateListener listener)
   {
      // session keys are ignored in this state
      return;
   }

   @Override
   public boolean canCancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, boolean cancelWithoutWaitingForResponse)
   {
      // Whether cancelling is possible is decided by the implementation, and the answer can differ
      // with cancelWithoutWaitingForResponse.
      return cardReader.getCardReaderImpl().canCancelTransactionWaitingOnMagStripeOutcome((CardReaderTransaction)transaction, cancelWithoutWaitingForResponse);
   }

   @Override
   public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
                                 boolean cancelWithoutWaitingForResponse, boolean goToDisconnected)
   {
      // Cancellation is delegated with the same cancelWithoutWaitingForResponse flag that
      // canCancelTransaction checks.
      cardReader.getCardReaderImpl().cancelTransactionWaitingOnMagStripeOutcome(listener, (CardReaderTransaction)transaction, cancelWithoutWaitingForResponse);
   }


   @Override
   public void reportFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener)
   {
      // The error object is not forwarded; the listener is only told that the transaction failed.
      listener.failed();
   }

   @Override
   public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                   ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener)
   {
      // Completion is acknowledged at once; neither the transaction nor the outcome is inspected.
      listener.completed();
   }

   @Override
   public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
                                    ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome)
   {
      // Authorization is allowed in this state whatever the outcome holds.
      listener.allow();
   }
}
