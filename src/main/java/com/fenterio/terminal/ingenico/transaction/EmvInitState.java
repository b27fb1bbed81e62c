/*
 * Transaction state that starts EMV transaction initiation on the reader with a set of step ids
 * gathered beforehand. Callers attach the wrapper, strategy and listener, add steps, then call
 * start. The ids are upper-cased and kept in a sorted set, so duplicates collapse and they are
 * sent in alphabetical order, whatever order they were added in. A transaction-complete step
 * suspends the strategy before the request goes out. On success the listener gets a
 * smartcard-processing status and then the success notice.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvInitOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvInitListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.SortedSet;
import java.util.TreeSet;

public class EmvInitState extends BaseTransactionState implements IngenicoEmvInitOperationListener {

   private TransactionFlowEmvInitListener initListener = null;
   private IngenicoOperation rbaOperation = null;
   /**
    * The TreeSet keeps ids unique and in natural string order; for example, adding "b", "A" and
    * "B" leaves ["A", "B"].
    */
   private final SortedSet<String> stepIds = new TreeSet<String>();
   private CardDataProcessingStrategy strategy;


   public EmvInitState() {
      super();
   }

   public void attach(final IngenicoRbaWrapper theWrapper,
          CardDataProcessingStrategy cardDataProcessingStrategy, final TransactionFlowEmvInitListener transactionFlowEmvInitListener) {
      this.strategy = cardDataProcessingStrategy;
      this.initListener = transactionFlowEmvInitListener;
      this.rbaOperation = new IngenicoOperation(theWrapper);
      this.rbaOperation.setEmvInitListener(this);
   }

   public void addStep(IngenicoEmvTransactionStep transactionStep) {
      String stepLetterString = transactionStep.getId().toUpperCase();
      stepIds.add(stepLetterString);
   }


   @Override
   public TransactionFlowState getState() {
      return TransactionFlowState.EMV_INIT;
   }


   @Override
   public void start() {
      sendInitSteps();
   }


   @Override
   public void handleRbaMessage(MESSAGE_ID messageId) {
      if (!(messageId == MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION)) {

         logUnhandledMessage(messageId);
      }
   }


   private void sendInitSteps() {
      if (stepIds.contains(IngenicoEmvTransactionStep.TRANSACTION_COMPLETE.getId())) {
         // The strategy is suspended before the initiation request is sent, not after it starts.
         strategy.setSuspended(true);
      }
      rbaOperation.startEmvTransactionInitiation(stepIds);
   }

   @Override
   public void onEmvInitFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
      initListener.onEmvInitFailure(ingenicoRbaWrapperError);
   }

   @Override
   public void onEmvInitStarted() {
      initListener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_PROCESSING);
      initListener.onEmvInitSuccess();
   }
}
