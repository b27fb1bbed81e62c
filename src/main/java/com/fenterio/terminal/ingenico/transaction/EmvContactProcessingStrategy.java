/*
 * A card-data processing strategy for contact EMV reads. It records a pending cancel or card
 * change, takes the reader offline, and acts on the recorded flag when the next EMV authorization
 * confirmation arrives. failCancelledOnDevice sets cancelRecorded and processCardData sets
 * restartedForCardChange. handleEmvAuthorizationConfirmation consumes at most one of them per
 * call, then either fails the transaction or resets the reader for a new read. The other hooks
 * show terminal screens and, where they need to, send an EMV tag command so the reader continues.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.EmvAuthorizationConfirmationResponse;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmvContactProcessingStrategy extends CardDataProcessingStrategy {

  static final Logger logger = LoggerFactory.getLogger(EmvContactProcessingStrategy.class);
  static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EmvContactProcessingStrategy.class.getName());

  /**
   * Set by processCardData; cleared in handleEmvAuthorizationConfirmation once the reader is reset
   * for a new read.
   */
  boolean restartedForCardChange;
  /**
   * Set by failCancelledOnDevice; it wins over restartedForCardChange when both are set.
   */
  boolean cancelRecorded;

  @Override
  void processCardData() {
    // redo the card read
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::restartCardReadUponChangeCardSelected");
    // Set before the reader is taken offline, so the confirmation handler resets for a re-read
    // instead of treating the confirmation as normal.
    restartedForCardChange = true;
    new IngenicoOperation(rbaWrapper).setTerminalOffline(null, true);
  }

  @Override
  void showAuthorizingMessage() {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::resumeAuthorizationAfterAdditionalPrompts");
    new IngenicoOperation(rbaWrapper).showPredefinedMessage(
        new IngenicoShowPredefinedMessageRequest(
            IngenicoPredefinedMessageType.AUTHORIZING_DO_NOT_REMOVE_CARD), null);
  }

  @Override
  void prepareToAuthorize(PrepareToAuthorizeListener listener) {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::prepareToAuthorize");
    //nothing to do here - telling axium it is OK to perform EMV authorization
    listener.onNeedsToResumeTransactionFlowOnCardReader();
    // Both callbacks fire synchronously, in this order: resume first, then ready.
    listener.onReadyToAuthorize();
  }

  @Override
  void onTransactionStart() {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::displayApprovedWithSurchargeDeclined");    //show approved w/o surcharge screen
    new IngenicoOperation(rbaWrapper).showApprovedWithoutSurcharge();

    // send a command after screen is displayed to continue communication with card reader
    transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
  }

  @Override
  void onTransactionEnd() {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::displayPartialApproval");
    new IngenicoOperation(rbaWrapper).displayTransactionPartialApproval();

    // send a command after screen is displayed to continue communication with card reader
    transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_SKIP_BUILTIN_SCREEN);
  }

  @Override
  void failCancelledOnDevice() {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::handleAdditionalPromptCancel");
    // Recorded before going offline; the failure itself is reported only when the next
    // confirmation reaches handleEmvAuthorizationConfirmation.
    cancelRecorded = true;
    new IngenicoOperation(rbaWrapper).setTerminalOffline(null, true);
  }

  @Override
  boolean handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse response) {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::handleEmvAuthorizationConfirmation");
    // Both flags are captured before the branches clear them, so the return value reflects the
    // state on entry. Example: with both flags true, the call reports CancelledOnDevice and
    // returns true, and restartedForCardChange stays set for the next confirmation.
    boolean needToWaitForEmvAuthorizationForCancelRecorded = cancelRecorded;
    boolean needToWaitForEmvAuthorizationForChangeCardRecorded = restartedForCardChange;

    if (cancelRecorded) {
      commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::handleEmvAuthorizationConfirmation due to cancel");
      transactionFlow.onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice, false);
      cancelRecorded = false;
    } else if (restartedForCardChange) {
      commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::handleEmvAuthorizationConfirmation due to change card");
      transactionFlow.resetCardReaderModes();
      transactionFlow.putCardReaderInReadyToRedoCardRead(true);
      restartedForCardChange = false;
    }

    // True when either flag was set on entry, false when neither was.
    return needToWaitForEmvAuthorizationForCancelRecorded || needToWaitForEmvAuthorizationForChangeCardRecorded;
  }

  @Override
  boolean handleWrapperError(IngenicoRbaWrapperError error) {
    commerceLogger.debug("[INGENICO] - EmvContactAxiumProcessingStrategy::endTransactionWithError");

    // The reader is told to cancel before the flow records the failure, and the method always
    // returns true.
    transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION);
    transactionFlow.onStateSetTransactionFailure(error, true);
    return true;
  }
}
