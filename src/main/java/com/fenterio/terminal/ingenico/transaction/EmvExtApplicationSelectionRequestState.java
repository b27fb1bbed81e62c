/*
 * Transaction state that builds the list of EMV applications for external selection and hands it
 * to the flow listener as soon as the state starts. It reads the application list from a new
 * IngenicoTlvDataFactory and maps each entry to an ECLEmvApplication, named by its preferred name
 * or, when that is blank, by its label. The wrapped request then goes straight to requestListener
 * rather than through an RBA command. attach must run before start, and all incoming RBA messages
 * are only logged. The operation-listener callbacks forward failure and start status to the same
 * listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTlvDataFactory;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvApplication;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvExtApplicationSelectionRequestOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvExtApplicationSelectionRequestListener;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.List;

public class EmvExtApplicationSelectionRequestState extends BaseTransactionState
      implements IngenicoEmvExtApplicationSelectionRequestOperationListener {

   /**
    * Null until attach; the send and both callbacks dereference it.
    */
   private TransactionFlowEmvExtApplicationSelectionRequestListener requestListener = null;
   private IngenicoRbaWrapper rbaWrapper;

   public EmvExtApplicationSelectionRequestState() {
      super();
   }

   /**
    * Must run before start, or requestListener is still null when the request is sent.
    */
   public void attach(IngenicoRbaWrapper theWrapper,
                      TransactionFlowEmvExtApplicationSelectionRequestListener
                            transactionFlowEmvExtApplicationSelectionRequestListener) {
      this.requestListener = transactionFlowEmvExtApplicationSelectionRequestListener;
      this.rbaWrapper = theWrapper;
   }

   @Override
   public TransactionFlowState getState() {
      return TransactionFlowState.EMV_TXN_EXT_APPLICATION_SELECTION_REQUEST;
   }

   @Override
   public void start() {
      sendApplicationSelectionRequest();
   }

   @Override
   public void handleRbaMessage(MESSAGE_ID messageId) {
      logUnhandledMessage(messageId);
   }

   @Override
   public boolean isAwaitingPin() {
      // Reports the flow as awaiting PIN for the whole time this state is active.
      return true;
   }

   private void sendApplicationSelectionRequest() {
      IngenicoTlvDataFactory tlvDataFactory = new IngenicoTlvDataFactory();
      // An empty list still produces a request, with no applications in it.
      List<IngenicoEmvApplication> appList = tlvDataFactory.getEmvExtApplicationList();
      List<ECLEmvApplication> eclEmvApplicationList = new ArrayList<ECLEmvApplication>();
      for (IngenicoEmvApplication ingenicoEmvApplication : appList) {
         String appDisplayName = ingenicoEmvApplication.getApplicationPreferredName();
         // When StringUtil reports the preferred name as blank, the application label is used as
         // the display name instead.
         if (!StringUtil.isNotBlank(appDisplayName)) {
            appDisplayName = ingenicoEmvApplication.getApplicationLabel();
         }
         // Only the identifier and the display name are filled in; the two middle constructor
         // arguments are passed as null.
         ECLEmvApplication eclEmvApplication = new ECLEmvApplication(ingenicoEmvApplication.getApplicationIdentifier(),
               null, null, appDisplayName);
         eclEmvApplicationList.add(eclEmvApplication);
      }
      IngenicoEmvExtApplicationSelectionRequest request = new IngenicoEmvExtApplicationSelectionRequest(eclEmvApplicationList);
      requestListener.onEmvExtApplicationSelectionRequestDataAvailable(request);
   }

   @Override
   public void onEmvExtApplicationSelectionRequestFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
      // The wrapper error is dropped; the listener is only told that the request failed.
      requestListener.onEmvExtApplicationSelectionRequestFailure();
   }

   @Override
   public void onEmvExtApplicationSelectionRequestStarted() {
      requestListener.onStatusUpdate(IngenicoRbaWrapperStatus.EXTERNAL_APPLICATION_SELECTION_STARTED);
   }

}
