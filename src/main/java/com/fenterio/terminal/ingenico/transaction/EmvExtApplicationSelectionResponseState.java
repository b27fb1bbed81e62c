/*
 * Transaction state that sends the chosen external EMV application back to the reader and relays
 * the outcome to the flow. attach builds an IngenicoOperation over the wrapper and registers this
 * state as its selection listener, setResponse stores the choice, and start sends it, so attach
 * and setResponse must both come before start. The operation's started callback is reported to the
 * flow as success, and its failure callback passes the error through. An incoming 33.04
 * authorization response message is accepted without logging; any other message is logged as
 * unhandled.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvExtApplicationSelectionResponseOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvExtApplicationSelectionResponseListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvExtApplicationSelectionResponseState extends BaseTransactionState
      implements IngenicoEmvExtApplicationSelectionResponseOperationListener {

   private TransactionFlowEmvExtApplicationSelectionResponseListener responseListener = null;
   private IngenicoOperation rbaOperation = null;
   private IngenicoEmvExtApplicationSelectionResponse response = null;

   public EmvExtApplicationSelectionResponseState() {
      super();
   }

   public void attach(IngenicoRbaWrapper theWrapper,
                      TransactionFlowEmvExtApplicationSelectionResponseListener
                            transactionFlowEmvExtApplicationSelectionResponseListener) {
      this.responseListener = transactionFlowEmvExtApplicationSelectionResponseListener;
      this.rbaOperation = new IngenicoOperation(theWrapper);
      // Registering here routes the operation's started and failure callbacks to this state.
      this.rbaOperation.setEmvExtAppSelectionListener(this);
   }

   @Override
   public TransactionFlowState getState() {
      return TransactionFlowState.EMV_TXN_EXT_APPLICATION_SELECTION_RESPONSE;
   }

   @Override
   public void start() {
      sendResponse();
   }

   @Override
   public void handleRbaMessage(MESSAGE_ID messageId) {
      if (!(messageId == MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE)) {

         logUnhandledMessage(messageId);
      }
   }

   /**
    * Must be called before start. sendResponse passes whatever is set here, or null if
    * this was never called.
    */
   public void setResponse(IngenicoEmvExtApplicationSelectionResponse emvExtApplicationSelectionResponse) {
      this.response = emvExtApplicationSelectionResponse;
   }

   private void sendResponse() {
      rbaOperation.sendEmvExtAppSelectionResponse(response);
   }

   @Override
   public void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
      responseListener.onEmvExtApplicationSelectionResponseFailure(ingenicoRbaWrapperError);
   }

   @Override
   public void onEmvExtApplicationSelectionResponseStarted() {
      // A started send counts as success; this state awaits no later confirmation.
      responseListener.onEmvExtApplicationSelectionResponseSuccess();
   }
}
