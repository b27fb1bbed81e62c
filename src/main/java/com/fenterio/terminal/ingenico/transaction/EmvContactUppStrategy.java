/*
 * Contact EMV strategy for UPP devices. It uses the same save and restore around screens as the
 * RBA strategy, but instead of checking whether the card is present, it hands control back to the
 * EMV flow with a set-EMV-tag-data command. The start hook resumes with the built-in screen, the
 * end hook resumes while skipping it, and showAuthorizingMessage only restores state.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoSaveRestoreStateCommandType;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmvContactUppStrategy extends CardDataProcessingStrategy {

    static final Logger logger = LoggerFactory.getLogger(EmvContactUppStrategy.class);
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EmvContactUppStrategy.class.getName());

    @Override
    void onCardReadHook() {
        commerceLogger.debug("[INGENICO] - EmvContactUppProcessingStrategy::prepareToPrompt");

        // save state before any display prompts to cardholder
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);
    }

    @Override
    void processCardData() {
        commerceLogger.debug("[INGENICO] - EmvContactUppProcessingStrategy::restartCardReadUponChangeCardSelected");

        // restore previous state
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);
        // Runs after the restore and before the reader modes are reset and the read is redone, so
        // the pending EMV transaction is cancelled first.
        transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION);
        transactionFlow.resetCardReaderModes();
        transactionFlow.redoCardRead();
    }

    @Override
    void showAuthorizingMessage() {
        commerceLogger.debug("[INGENICO] - EmvContactUppProcessingStrategy::resumeAuthorizationAfterAdditionalPrompts");

        // Only restores state; no Authorizing message is sent from this strategy.
        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);
    }

    @Override
    void prepareToAuthorize(PrepareToAuthorizeListener listener) {
        commerceLogger.debug("[INGENICO] - EmvContactUppProcessingStrategy::prepareToAuthorize");

        // Resume-on-reader is reported before readiness, with no extra work in between.
        listener.onNeedsToResumeTransactionFlowOnCardReader();

        // Ready to authorize right away - no additional processing necessary
        listener.onReadyToAuthorize();
    }

    @Override
    void onTransactionStart() {
        commerceLogger.debug("[INGENICO] - EmvContactUppProcessingStrategy::displayApprovedWithSurchargeDeclined");

        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);

        new IngenicoOperation(rbaWrapper).displayApprovalWithSurchargeDeclined();

        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);

        // After the surcharge-declined screen and the restore, the EMV flow resumes and runs its
        // built-in screen.
        transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);

    }

    @Override
    void onTransactionEnd() {
        commerceLogger.debug("[INGENICO] - EmvContactUppProcessingStrategy::displayPartialApproval");

        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.SAVE, null);

        new IngenicoOperation(rbaWrapper).displayTransactionPartialApproval();

        new IngenicoOperation(rbaWrapper).saveRestoreState(IngenicoSaveRestoreStateCommandType.RESTORE, null);

        // After the partial-approval screen, the flow resumes but skips the built-in screen,
        // unlike onTransactionStart.
        transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_SKIP_BUILTIN_SCREEN);

    }

}
