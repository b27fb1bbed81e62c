package com.fenterio.commerce;

/**
 * The reader disconnected after it provided mag-stripe data, while the host response was awaited.
 * The transaction is finished without the reader: the response completes it as it is, and an
 * error or a cancel fails it. Afterwards the machine is in disconnectedState.
 */
class CardReaderDisconnectedWhileMagStripeTransactionWaitingOnResponseState extends CardReaderMagStripeTransactionWaitingOnResponseState
{
   /**
    * Not connected, so not busy.
    */
   @Override
   public boolean isBusy()
   {
      return false;
   }

   @Override
   public void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome magStripeCardData,
      StateMachineTransactionStateListener listener)
   {
      listener.transactionCompleted(transaction, magStripeCardData);
      listener.completed();
   }

   @Override
   public void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, StateMachineTransactionStateListener listener)
   {
      listener.transactionFailedFromExternal(transaction, error);
      listener.completed();
   }

   @Override
   public boolean canCancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, boolean cancelWithoutWaitingForResponse)
   {
      return true;
   }

   @Override
   public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
                                 boolean cancelWithoutWaitingForResponse, boolean goToDisconnected)
   {
      listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
      listener.completed();
   }
}
