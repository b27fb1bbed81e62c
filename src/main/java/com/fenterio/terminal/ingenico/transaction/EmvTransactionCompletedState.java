/*
 * Final EMV state that, on start, tells the completed listener the transaction is done; incoming
 * RBA messages are only logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionCompletedListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTransactionCompletedState extends BaseTransactionState {
   private TransactionFlowEmvTransactionCompletedListener completedListener;

   @Override
   public TransactionFlowState getState() {
      return TransactionFlowState.EMV_TXN_COMPLETE;
   }

   @Override
   public void start() {
      notifyCompleted();
   }

   private void notifyCompleted() {
      completedListener.onEmvTransactionCompleted();
   }

   /**
    * Must be set before start runs, or notifyCompleted has no listener to call.
    */
   public void setCompletedListener(TransactionFlowEmvTransactionCompletedListener listener) {
      this.completedListener = listener;
   }

   @Override
   public void handleRbaMessage(MESSAGE_ID messageId) {
      logUnhandledMessage(messageId);
   }

   @Override
   public boolean isAwaitingCardRemoval() {
      // Unlike the contactless RBA strategy, this state never reports awaiting card removal.
      return false;
   }
}
