/*
 * Answers requests while the reader is resetting. Initialize, connect, disconnect and update fail
 * with an is-resetting error, and isBusy returns false. Shutdown reports inProgress instead of
 * issuing another reset. An unexpected disconnect reboots the reader, and a status check still
 * reaches the implementation, each signalling started first.
 */
package com.fenterio.commerce;

class CardReaderResettingState extends CardReaderState
{
   @Override
   protected ECCError getError()
   {
      // A fresh error object is created on every call.
      return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderIsResetting);
   }

   @Override
   public void initialize(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.failed(getError());
   }

   @Override
   public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener)
   {
      // Reports disconnected at once without contacting the reader.
      listener.disconnected();
   }

   @Override
   public void connect(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.failed(getError());
   }


   @Override
   public void disconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.failed(getError());
   }

   @Override
   public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force)
   {
      listener.failed(getError());
   }

   public void addCardReaderListener(CardReader cardReader, ECLCardReaderListener listener)
   {
   }

   public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error)
   {
   }


   @Override
   public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                   ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener)
   {
      listener.completed();
   }

   @Override
   public boolean isBusy()
   {
      return false;
   }

   @Override
   public void handleShutdown(CardReader cardReader, StateMachineStateListener listener)
   {
      // In the on-demand operation state a shutdown resets the reader; here no second reset is
      // requested, and the listener is only told the work is in progress.
      listener.inProgress();
   }

   @Override
   public void handleDisconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.started();
      // A disconnect during a reset is not refused; the implementation reboots the reader with the
      // same listener.
      cardReader.getCardReaderImpl().reboot(listener);
   }


   @Override
   public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
                                    ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome)
   {
      listener.allow();
   }

   @Override
   public void checkDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener)
   {
      listener.started();

      // Status checks keep working while resetting; started is signalled before the refresh.
      cardReader.getCardReaderImpl().refreshStatus(listener);
   }
}
