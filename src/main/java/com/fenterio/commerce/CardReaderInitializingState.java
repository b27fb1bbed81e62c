/*
 * Handles requests to a card reader that is still in the initializing state, answering each
 * through the caller's listener. Initialize reports alreadyThere, connect reports inProgress, and
 * update fails with a not-initialized error. Disconnect, an unexpected disconnect, pairing and
 * status checks are handed to the reader's implementation object.
 */
package com.fenterio.commerce;

class CardReaderInitializingState extends CardReaderState
{
   @Override
   protected ECCError getError()
   {
      return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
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
      listener.inProgress();
   }

   @Override
   public void disconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      // started is signalled before the implementation call, so the listener hears of the start
      // before anything the implementation reports on it.
      listener.started();
      cardReader.getCardReaderImpl().disconnect(listener);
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
   public boolean isBusy()
   {
      // Returns false, so the reader does not count as busy while initializing.
      return false;
   }

   @Override
   public void handleDisconnect(CardReader cardReader, StateMachineStateListener listener)
   {
      listener.started();
      // An unexpected disconnect during initialization reboots the reader through the same
      // listener.
      cardReader.getCardReaderImpl().reboot(listener);
   }

   @Override
   public void pairReader(CardReader cardReader, StateMachineStateListener pairingListener)
   {
      // Unlike disconnect and checkDeviceStatus, pairing signals no started here; the pairing
      // listener goes straight to the implementation.
      cardReader.getCardReaderImpl().pair(pairingListener);
   }

   @Override
   public void checkDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener)
   {
      listener.started();

      cardReader.getCardReaderImpl().refreshStatus(listener);
   }
}
