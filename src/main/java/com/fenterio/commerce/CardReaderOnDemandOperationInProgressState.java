/*
 * Governs the card reader while an on-demand operation is running, and isBusy returns true
 * throughout. Requests that would start competing reader work fail at once through their listener.
 * Update fails with a transaction-in-progress error; a transaction, card data, PIN, signature,
 * user input, configuration, amount confirmation or a scheduled reboot fail with an
 * operation-in-progress error. Disconnect, shutdown, an unexpected disconnect and showing a form
 * signal started and then pass the listener to the implementation's disconnect, reset, reboot or
 * showForm. Device status is refreshed only when the reader supports status during a card read.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;

/**
 * Card reader is in the middle of some operation initiated though the core commerce API.
 * Most other card reader operations fail with an operation-in-progress error while in this state.
 */
class CardReaderOnDemandOperationInProgressState extends CardReaderState
{
   /**
    * Both errors are created once, and the same instance is handed to every listener that fails in
    * this state.
    */
   private static final ECLCommerceError transactionInProgressError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);
   private static final ECLCommerceError cardReaderOperationInProgressError = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress);

   @Override
   protected ECCError getError()
   {
      // getError yields the transaction-in-progress error, not the operation-in-progress error
      // that most failures below use.
      return transactionInProgressError;
   }

   @Override
   public void initialize(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.alreadyThere();
   }

   @Override
   public void ensureDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener)
   {
      listener.disconnected();
   }

   @Override
   public void connect(CardReader cardReader, StateMachineStateListener listener)
   {
      // Connecting is not refused here: the listener is told alreadyThere and nothing is sent to
      // the reader.
      listener.alreadyThere();
   }

   @Override
   public void disconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.started();

      // Disconnect is still allowed mid-operation; started is signalled first, then the
      // implementation takes over the listener.
      cardReader.getCardReaderImpl().disconnect(listener);
   }

   @Override
   public void update(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean force)
   {
      // Update uses the transaction-in-progress error, unlike the other refusals in this state.
      listener.failed(transactionInProgressError);
   }

   public void addCardReaderListener(CardReader cardReader, ECLCardReaderListener listener)
   {
   }

   public void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error)
   {
   }


   @Override
   public void startTransaction(CardReader cardReader, StateMachineTransactionStateListener listener, ECLUiFrameworkListener uiFrameworkListener,
                                 ECLCardReaderTransactionDetails details)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                   ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener)
   {
      // Completion is acknowledged immediately without inspecting the outcome.
      listener.completed();
   }

   @Override
   public boolean isBusy()
   {
      // Unlike the initializing, rebooting and resetting states, this state reports the reader as
      // busy.
      return true;
   }

   @Override
   public void showForm(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderInterface.Form form)
   {
      listener.started();
      // Forms can still be shown during an on-demand operation; the implementation receives the
      // listener after started.
      cardReader.getCardReaderImpl().showForm(listener, form);
   }

   @Override
   public void retrieveCardDataWithEntries(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> cardEntries)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void retrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void requestPin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener,
                          ECLMagStripeCardData cardData)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void requestSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void requestUserInput(CardReader cardReader, CardReaderStateMachine.RetrieveUserInputStateListener listener,
                                ECLCardReaderUserInputType userInputType)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void configureCardReader(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderConfiguration cardReaderConfiguration)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void confirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount,
                              ECLTransactionType transactionType, boolean resetCardReader)
   {
      listener.failed(cardReaderOperationInProgressError);
   }

   @Override
   public void handleShutdown(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.started();
      // Shutdown during an operation resets the reader instead of failing.
      cardReader.getCardReaderImpl().reset(listener);
   }

   @Override
   public void handleDisconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.started();
      // An unexpected disconnect makes the implementation reboot the reader with the same
      // listener.
      cardReader.getCardReaderImpl().reboot(listener);
   }

   @Override
   public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener,
                                    ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome)
   {
      // Authorization is allowed without looking at the transaction or the outcome.
      listener.allow();
   }

   @Override
   public void checkDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener)
   {
      // Status during a card read is a capability of the reader. With it, the refresh runs as it
      // does in other states; without it, the request fails with the operation-in-progress error.
      if(cardReader.supportsStatusDuringCardRead())
      {
         listener.started();

         cardReader.getCardReaderImpl().refreshStatus(listener);
      }
      else
      {
         listener.failed(cardReaderOperationInProgressError);
      }
   }

   @Override
   public void scheduleReboot(CardReader cardReader, ECLTime rebootTime, StateMachineStateListener listener)
   {
      // Scheduling a reboot is refused while the operation runs, rather than being queued.
      listener.failed(cardReaderOperationInProgressError);
   }
}
