/*
 * Handles contact EMV cards in Quick Chip mode. Any eligibility-lookup callback marks the card as
 * removed, which also makes retry allowed. On that callback a stored resume-prompting action runs
 * once if one is pending; otherwise, while a lookup is still in progress, the Authorizing screen
 * is shown. Processing card data resets the reader modes and sets the reader offline to start a
 * new EMV read.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmvContactQuickChipStrategy extends CardDataProcessingStrategy {

    static final Logger logger = LoggerFactory.getLogger(EmvContactQuickChipStrategy.class);
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EmvContactQuickChipStrategy.class.getName());

    /**
     * Turns true on the first eligibility-lookup callback and is never reset here, so allowsRetry
     * stays true from then on.
     */
    private boolean cardRemoved = false;
    private Runnable resumePromptingAction;

    @Override
    boolean allowsRetry() {
        return cardRemoved;
    }

    @Override
    void resumePrompting(Runnable resumePromptingAction) {
        this.resumePromptingAction = resumePromptingAction;
    }

    @Override
    void onEligibilityLookupChanged(boolean isInProcessOfCardEligibilityLookup) {

        // Set whatever the argument is, so every call of this hook counts as a card removal.
        cardRemoved = true;

        if (resumePromptingAction != null) {
            commerceLogger.debug("[INGENICO] - EmvContactQuickChipProcessingStrategy::handleCardRemoved - card removed; going to prompt cardholder");
            resumePromptingAction.run();
            // Cleared after running, so one resumePrompting registration fires at most once.
            resumePromptingAction = null;
        }
        else if (isInProcessOfCardEligibilityLookup) {
            commerceLogger.debug("[INGENICO] - EmvContactQuickChipProcessingStrategy::handleCardRemoved - card removed before receiving card eligibility lookup response; displaying Authorizing screen");
            IngenicoShowPredefinedMessageRequest showPredefinedMessageRequest;
            // on demand requests use the authorizing message with an extra argument
            if (transactionFlow.transactionFlowProperties.getOrigin() == ECLCardReaderTransactionOrigin.ON_DEMAND) {
                showPredefinedMessageRequest = new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.AUTHORIZING, 2);
            } else {
                showPredefinedMessageRequest = new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.AUTHORIZING);
            }
            new IngenicoOperation(rbaWrapper).showPredefinedMessage(showPredefinedMessageRequest, transactionFlow, null);
        }

    }

    @Override
    void processCardData() {

        commerceLogger.debug("[INGENICO] - EmvContactQuickChipProcessingStrategy::restartCardReadUponChangeCardSelected");
        transactionFlow.resetCardReaderModes();
        transactionFlow.setCardReaderOfflineAndThenSetTransactionTypeForEmvCardRead();

    }

}
