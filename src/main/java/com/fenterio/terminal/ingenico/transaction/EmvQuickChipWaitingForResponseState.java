/*
 * Quick-chip wait state in which the authorization result may arrive before or after the card
 * leaves the reader; the result screen is shown only once both have happened. start seeds
 * cardRemoved from the reader's EMV status. The authorization response and the card-removed status
 * update then race, each checking the other's flag under stateLock, and whichever comes second
 * displays the result and schedules the next state after a delay. A flow restart asked for while
 * the card is still in is likewise put off until removal, and a declined form entry can re-show
 * the last screen sent.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoStatusResponse;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

public class EmvQuickChipWaitingForResponseState extends BaseTransactionState {

   /**
    * Serializes the check-and-set of cardRemoved and authPending between the response path and the
    * card-removal path.
    */
   private final Object stateLock = new Object();

   /**
    * Set by start's status query or by a REMOVED status update; never cleared.
    */
   private volatile boolean cardRemoved = false;
   /**
    * True only while a response has arrived but the card is still inserted; cleared when removal
    * displays the result.
    */
   private volatile boolean authPending;
   /**
    * Set by isValidForFlow when the card was still in; the removal update then restarts the card
    * read on deferredFlow.
    */
   private boolean flowDeferred;
   private DefaultTransactionFlow deferredFlow;
   private IngenicoEmvAuthorizationResponse authResponse;
   private IngenicoRbaWrapper rbaWrapper;
   private DefaultTransactionFlow transactionFlow;
   private IngenicoOperation rbaOperation;
   private ECLExtraChargeType extraChargeType;
   private ECLCardReaderTransactionOrigin cardReaderOrigin;
   /**
    * messageSent marks that a result screen was sent; predefinedMessage holds the last screen
    * shown, which a declined form entry may re-send.
    */
   private boolean messageSent;
   private IngenicoPredefinedMessageType predefinedMessage;

   public void attach(IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theFlow, ECLExtraChargeType promptedExtraChargeType,
      ECLCardReaderTransactionOrigin origin) {

      rbaWrapper = theWrapper;
      transactionFlow = theFlow;
      rbaOperation = new IngenicoOperation(theWrapper);

      this.extraChargeType = promptedExtraChargeType;
      this.cardReaderOrigin = origin;
   }

   @Override
   public TransactionFlowState getState() {
      return TransactionFlowState.EMV_TXN_AUTH_WAITING_RESPONSE_QUICKCHIP;
   }

   @Override
   public void start() {
      // A card already out at start counts as removed, so a later response displays at once
      // instead of waiting.
      IngenicoStatusResponse statusResponse = rbaOperation.retrieveEmvStatus();
      if (statusResponse.getEmvCardInsertedStatus() != IngenicoEmvCardInsertedStatus.INSERTED) {
         cardRemoved = true;
      }
   }

   @Override
   public boolean isEmvAuthorizationAccepted(IngenicoEmvAuthorizationResponse emvAuthorizationResponse) {
      commerceLogger.debug("[INGENICO] - EmvQuickChipTransactionWaitingForResponseState::handleEmvAuthResponse");
      authResponse = emvAuthorizationResponse;
      synchronized (stateLock) {
         if (cardRemoved) {
            displayAuthorizationResult();
         } else {
            commerceLogger.debug("[INGENICO] - EmvQuickChipTransactionWaitingForResponseState::handleEmvAuthResponse - wait for card removal");
            // The result now waits for handleStatusUpdate to see the card removed.
            authPending = true;
         }
      }
      return true;
   }

   @Override
   public void handleRbaMessage(MESSAGE_ID messageId) {
      if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
         String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
         IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);
         commerceLogger.debug("EmvQuickChipTransactionWaitingForResponseState::handleRbaCallbackMessage: M24_FORM_ENTRY {}", exitStatus);
         if (exitStatus == IngenicoShowFormExitStatus.FORM_DECLINED) {
            // The screen is re-sent when a result screen was sent or the last screen is
            // AUTHORIZING. The flag is cleared first, so a second FORM_DECLINED after a result
            // re-sends only if the last screen is AUTHORIZING.
            if (!messageSent && predefinedMessage != IngenicoPredefinedMessageType.AUTHORIZING) {
               commerceLogger.debug("EmvQuickChipTransactionWaitingForResponseState::handleRbaCallbackMessage: M24_FORM_ENTRY FORM_DECLINED "
                     + "did not send message explicitly so wait for finish");
            } else {
               commerceLogger.debug("EmvQuickChipTransactionWaitingForResponseState::handleRbaCallbackMessage: M24_FORM_ENTRY FORM_DECLINED "
                     + "sent message explicitly so send again");
               messageSent = false;
               new IngenicoOperation(rbaWrapper)
                     .showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(predefinedMessage, -1),
                           null);
            }
         }
      }
   }

   private void displayAuthorizationResult() {
      boolean authorized = ECLTransactionAuthorizationResult.isApproved(authResponse.getTransactionAuthorizationResult());
      // Approved-without-surcharge needs all three: isApproved accepting the result, a declined
      // surcharge, and a CREDIT_SURCHARGE prompt.
      boolean shouldDisplayApprovedNoSurcharge =
            authorized && authResponse.getSurchargeStatus() == ECLSurchargeStatus.DECLINED
                  && extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE;
      boolean shouldDisplayPartiallyApproved =
            authorized && authResponse.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
      messageSent = true;
      // Priority is partial approval, then approved without surcharge, then approved, then
      // declined, so any result that isApproved rejects shows TXN_DECLINED.
      predefinedMessage = shouldDisplayPartiallyApproved ? IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED
            : shouldDisplayApprovedNoSurcharge ? IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE
            : authorized ? IngenicoPredefinedMessageType.TXN_APPROVED
            : IngenicoPredefinedMessageType.TXN_DECLINED;

      // On-demand reads move on after a fixed delay of 2 instead of the message's own display
      // time.
      int displayTime = cardReaderOrigin == ECLCardReaderTransactionOrigin.ON_DEMAND
            ? 2
            : predefinedMessage.getDisplayTime();

      new IngenicoOperation(rbaWrapper)
            .showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(predefinedMessage, -1), null);

      // In this state, the move to the next state happens only through this delayed call.
      transactionFlow.gotoNextStateAfterDelay(this, displayTime);
   }

   @Override
   public boolean isAuthorizationPending() {
      // Both checks stay true until a response is stored, whether or not its screen has been shown
      // yet.
      return authResponse == null;
   }

   @Override
   public boolean onTransactionEnd() {
      return authResponse == null;
   }

   @Override
   public boolean isValidForFlow(DefaultTransactionFlow transactionFlow) {
      // Always accepts the flow; with the card out, the read restarts now, otherwise the flow is
      // parked for handleStatusUpdate.
      if (cardRemoved) {
         transactionFlow.resetCardReaderModes();
         transactionFlow.redoCardRead();
      } else {
         flowDeferred = true;
         deferredFlow = transactionFlow;
      }
      return true;
   }

   @Override
   public void handleStatusUpdate(CardStatusResponse status) {
      if (status.getCardStatus() == IngenicoCardStatus.REMOVED) {
         commerceLogger.debug("[INGENICO] - EmvQuickChipTransactionWaitingForResponseState::onCardStatus - card removed");
         synchronized (stateLock) {
            cardRemoved = true;
            // A deferred restart takes precedence over a pending result, so if both are set, the
            // result screen is not shown on this update.
            if (flowDeferred) {
               deferredFlow.resetCardReaderModes();
               deferredFlow.redoCardRead();
            } else if (authPending) {
               authPending = false;
               displayAuthorizationResult();
            } else {
               // Card out with no response yet: the authorizing screen is shown, and a declined
               // form entry can re-show it.
               predefinedMessage = IngenicoPredefinedMessageType.AUTHORIZING;
               new IngenicoOperation(rbaWrapper)
                     .showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(predefinedMessage), null);
            }
         }
      }
   }
}
