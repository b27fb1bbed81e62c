/*
 * Contactless card-data strategy for the device operation chosen by DeviceOperationSelector, which
 * keeps the EMV flow moving by resuming the reader rather than cancelling it. EMV authorization
 * requests go first to the selected device operation. When that operation does not take a request,
 * the strategy answers the reader itself with an approved response. Prompts are reported as
 * deferred, and both the card-read restart and the cancel hook send RESUME_AND_SKIP_BUILTIN_SCREEN
 * tag data.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactlessUppAxiumProcessingStrategy extends CardDataProcessingStrategy {

   static final Logger slf4jLogger = LoggerFactory.getLogger(ContactlessUppAxiumProcessingStrategy.class);
   static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, ContactlessUppAxiumProcessingStrategy.class.getName());


   @Override
   boolean requiresEmvAuthorization(IngenicoEmvAuthorizationRequest emvAuthorizationRequest) {
      commerceLogger.debug("[INGENICO] - EmvContactlessUppAxiumProcessingStrategy::handleEmvAuthorizationRequest");
      // If the selected device operation handles the request, nothing is sent here; either way the
      // method returns true, so callers always see the request as handled.
      if (DeviceOperationSelector.INSTANCE.getOperation().handleContactlessEmvAuthorizationRequest(
            transactionFlow, emvAuthorizationRequest, commerceLogger)){
         return true;
      }
      commerceLogger.debug("[INGENICO] - EmvContactlessUppAxiumProcessingStrategy::handleEmvAuthorizationRequest - sending fake auth response to card reader");
      // Fallback: the reader is sent an APPROVED response whose EMV tag 8A, the authorisation
      // response code, is "00".
      IngenicoEmvAuthorizationResponse fakeApprovedAuthResponse = new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.APPROVED);
      fakeApprovedAuthResponse.putEmvTagValue("8A", "00");
      new IngenicoOperation(rbaWrapper).sendEmvAuthResponse(fakeApprovedAuthResponse);
      return true;
   }

   @Override
   boolean isDeferredPrompt() {
      return true;
   }



   @Override
   void processCardData() {
      commerceLogger.debug("[INGENICO] - EmvContactlessUppAxiumProcessingStrategy::restartCardReadUponChangeCardSelected");
      // Unlike the RBA variant, the reader is resumed past its built-in screen and the card read
      // is redone at once instead of being flagged as pending.
      transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_SKIP_BUILTIN_SCREEN);
      transactionFlow.resetCardReaderModes();
      transactionFlow.redoCardRead();
   }

   @Override
   void onTransactionCancel() {
      commerceLogger.debug("[INGENICO] - EmvContactlessUppAxiumProcessingStrategy::readyToCompleteTransaction - resuming EMV flow");
      // Cancelling sends the same resume command as a restart, without resetting reader modes or
      // redoing the read.
      transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_SKIP_BUILTIN_SCREEN);
   }

}
