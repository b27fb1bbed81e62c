/*
 * Contact EMV strategy for RBA devices that wraps its cardholder screens in save and restore of
 * the reader state. Reading a card saves state. Processing card data restores it, cancels the EMV
 * transaction and redoes the read. The transaction start and end hooks each show one approval
 * screen between a save and a restore. They then check the EMV status once and ask for card
 * removal if the card is still inserted. prepareToAuthorize reports that it is ready at once.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoSaveRestoreStateCommandType;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmvContactRbaStrategy extends CardDataProcessingStrategy {

    static final Logger logger = LoggerFactory.getLogger(EmvContactRbaStrategy.class);
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EmvContactRbaStrategy.class.getName());

    @Override
    void onCardReadHook() {
        commerceLogger.debug("[INGENICO] - EmvContactRbaProcessingStrategy::prepareToPrompt");

        // save state before any display prompts to cardholder
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);
    }

    @Override
    void processCardData() {
        commerceLogger.debug("[INGENICO] - EmvContactRbaProcessingStrategy::restartCardReadUponChangeCardSelected");

        // restore previous state
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);
        // Order matters here: restore, cancel the EMV transaction, reset the reader modes, then
        // start the new read.
        transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION);
        transactionFlow.resetCardReaderModes();
        transactionFlow.redoCardRead();
    }

    @Override
    void showAuthorizingMessage() {
        commerceLogger.debug("[INGENICO] - EmvContactRbaProcessingStrategy::resumeAuthorizationAfterAdditionalPrompts");
        // The message is shown first and the state is restored after it. This is the reverse of
        // the start and end hooks, which save before showing.
        new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.AUTHORIZING_DO_NOT_REMOVE_CARD), null);
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);

    }

    @Override
    void prepareToAuthorize(PrepareToAuthorizeListener listener) {
        commerceLogger.debug("[INGENICO] - EmvContactRbaProcessingStrategy::prepareToAuthorize");

        // The listener is told to resume on the card reader before readiness is reported; both
        // calls happen back to back with nothing in between.
        listener.onNeedsToResumeTransactionFlowOnCardReader();

        // Ready to authorize right away - no additional processing necessary
        listener.onReadyToAuthorize();
    }

    @Override
    void onTransactionStart() {
        commerceLogger.debug("[INGENICO] - EmvContactRbaProcessingStrategy::displayApprovedWithSurchargeDeclined");

        // Saving first lets the restore right after the approval screen return the reader to its
        // prior state.
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);

        new IngenicoOperation(rbaWrapper).displayApprovalWithSurchargeDeclined();

        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);

        // check the card state
        IngenicoStatusResponse emvStatusResponse = new IngenicoOperation(rbaWrapper).retrieveEmvStatus();
        // user has to remove the card
        if (emvStatusResponse.getEmvCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED) {
            // Only an INSERTED status shows the removal prompt; UNKNOWN or any other status shows
            // nothing, and this method does not wait for the card to leave.
            new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.PLEASE_REMOVE_CARD), null);
        }
    }

    @Override
    void onTransactionEnd() {
        commerceLogger.debug("[INGENICO] - EmvContactRbaProcessingStrategy::displayPartialApproval");
        // Same sequence as onTransactionStart, but with the partial-approval screen.
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);

        new IngenicoOperation(rbaWrapper).displayTransactionPartialApproval();

        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);
        // check the card state
        IngenicoStatusResponse emvStatusResponse = new IngenicoOperation(rbaWrapper).retrieveEmvStatus();
        // user has to remove the card
        if (emvStatusResponse.getEmvCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED) {
            // As in onTransactionStart, a single status check decides whether to show
            // PLEASE_REMOVE_CARD.
            new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.PLEASE_REMOVE_CARD), null);
        }
    }

}
