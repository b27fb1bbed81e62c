/*
 * Contactless card-data strategy that brackets reader activity with the reader's SAVE, RESTORE and
 * CLEAR state commands, each sent through a new IngenicoOperation over the inherited rbaWrapper. A
 * card read sends SAVE, and the later hooks that restart the read or resume after prompts send
 * RESTORE before anything else. The two result-screen hooks wrap a predefined message between a
 * SAVE and a CLEAR. Authorization input is left to the card reader, so prepareToAuthorize only
 * asks the listener to resume the reader flow, and the strategy always reports that it awaits card
 * removal.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoSaveRestoreStateCommandType;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactlessRbaProcessingStrategy extends CardDataProcessingStrategy {

   static final Logger slf4jLogger = LoggerFactory.getLogger(ContactlessRbaProcessingStrategy.class);
   static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, ContactlessRbaProcessingStrategy.class.getName());

   @Override
   void onCardReadHook() {
      commerceLogger.debug("[INGENICO] - EmvContactlessRbaProcessingStrategy::prepareToPrompt");
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);
   }


   @Override
   void processCardData() {
      commerceLogger.debug("[INGENICO] - EmvContactlessRbaProcessingStrategy::restartCardReadUponChangeCardSelected");
      // RESTORE goes out before the cancel tag data; the flow then resets its reader modes and is
      // marked as having a reader reset pending rather than redoing the read here.
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);
      transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION);
      transactionFlow.resetCardReaderModes();
      transactionFlow.markCardReaderResetPending();
   }

   @Override
   void showAuthorizingMessage() {
      commerceLogger.debug("[INGENICO] - EmvContactlessRbaProcessingStrategy::resumeAuthorizationAfterAdditionalPrompts");
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);
   }


   @Override
   void prepareToAuthorize(final PrepareToAuthorizeListener listener) {
      commerceLogger.debug("[INGENICO] - EmvContactlessRbaProcessingStrategy::prepareToAuthorize - awaits 33.03 auth request data");
      // No authorization data is built here; the listener is told to hand control back to the card
      // reader, which is then expected to supply the authorization request data.
      listener.onNeedsToResumeTransactionFlowOnCardReader();
   }


   @Override
   boolean isAwaitingCardRemoval() {
      return true;
   }

   @Override
   void onTransactionStart() {
      commerceLogger.debug("[INGENICO] - EmvContactlessRbaProcessingStrategy::displayApprovedWithSurchargeDeclined");
      // The order is SAVE, then the approved-without-surcharge screen, then CLEAR.
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);
      new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE,
            -1), null);
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.CLEAR, null);
   }


   @Override
   void onTransactionEnd() {
      commerceLogger.debug("[INGENICO] - EmvContactlessRbaProcessingStrategy::displayPartialApproval");
      // This uses the same SAVE, show, CLEAR sequence as onTransactionStart, but with the
      // partial-approval screen.
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);
      new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED,
            -1), null);
      new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.CLEAR, null);
   }
}
