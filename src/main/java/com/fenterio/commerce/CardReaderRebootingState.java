/*
 * Answers requests while the reader is rebooting. Initialize, connect, disconnect and update all
 * fail with a reboot-required error, and isBusy returns false. A further unexpected disconnect
 * reports inProgress instead of starting another reboot. Completion and authorization are
 * acknowledged at once without contacting the reader.
 */
package com.fenterio.commerce;

class CardReaderRebootingState extends CardReaderState
{
   @Override
   protected ECCError getError()
   {
      // A new error object is built on each call, so no two failures share an instance.
      return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderRebootRequired);
   }

   @Override
   public void initialize(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.failed(getError());
   }

   @Override
   public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener)
   {
      // ensureDisconnected still reports disconnected, even though disconnect itself fails in
      // this state.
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
      // Completion is acknowledged without inspecting the outcome.
      listener.completed();
   }

   @Override
   public boolean isBusy()
   {
      return false;
   }

   @Override
   public void handleDisconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      // Unlike the initializing and resetting states, no second reboot is issued here; the
      // listener is only told the work is in progress.
      listener.inProgress();
   }


   @Override
   public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
                                    ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome)
   {
      listener.allow();
   }
}
