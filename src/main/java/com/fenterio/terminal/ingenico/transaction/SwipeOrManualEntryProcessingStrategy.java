/*
 * Handles swiped or manually keyed card data. After the card is removed it shows the authorizing
 * message, and processing the data restarts the card read through the transaction flow inherited
 * from the base strategy.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwipeOrManualEntryProcessingStrategy extends CardDataProcessingStrategy {
    /**
     * Static, so every instance of this strategy shares one logger.
     */
    static final Logger logger = LoggerFactory.getLogger(SwipeOrManualEntryProcessingStrategy.class);
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(SwipeOrManualEntryProcessingStrategy.logger, SwipeOrManualEntryProcessingStrategy.class.getName());

    @Override
    void onCardRemovedHook() {
        (new IngenicoOperation(rbaWrapper)).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.AUTHORIZING), null);
    }

    @Override
    void processCardData() {
        commerceLogger.debug("[INGENICO] - SwipeOrManualEntryProcessingStrategy::restartCardReadUponChangeCardSelected");
        // The reader modes are reset before the read is redone, so the repeated read begins from
        // the reset modes.
        transactionFlow.resetCardReaderModes();
        transactionFlow.redoCardRead();
    }
}
