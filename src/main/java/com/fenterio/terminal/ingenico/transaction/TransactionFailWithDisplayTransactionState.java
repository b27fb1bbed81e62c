/*
 * Fails a transaction with a visible message. start first waits for any inserted card to be
 * removed, then shows a declined or cancelled message through the flow. When the terminal returns
 * the form-entry callback, the stored error and external flag go to the flow's failure handler.
 * configure must run before start, since the wrapper and flow begin as null.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;

class TransactionFailWithDisplayTransactionState extends BaseTransactionState {
    private IngenicoRbaWrapper rbaWrapper;
    private DefaultTransactionFlow flow;
    private boolean externalError;
    /**
     * May be null; only CardDeclined changes which message is shown.
     */
    private final IngenicoRbaWrapperError failureError;

    TransactionFailWithDisplayTransactionState(IngenicoRbaWrapperError error) {
        failureError = error;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.TXN_FAIL_WITH_DISPLAY;
    }

    void configure(IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theFlow, boolean isExternalError) {
        rbaWrapper = theWrapper;
        flow = theFlow;
        externalError = isExternalError;
    }

    @Override
    public void start() {
        if (flow.isCardInserted()) {
            super.commerceLogger.debug("TransactionFailWithDisplayTransactionState: card is inserted");
            // The removal prompt is sent once; the loop below then polls the flow every 50 ms and
            // blocks the calling thread until the card is out.
            new IngenicoOperation(rbaWrapper).promptCardRemoval(false);

            // Wait until the card has been removed
            do {
                // Interrupts are swallowed and polling continues, so the loop ends only when the
                // card is removed.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ignored) {
                }
            } while (flow.isCardInserted());

            super.commerceLogger.debug("TransactionFailWithDisplayTransactionState: card is removed");
            // Once the card is removed, the flow's card-removed prompt flag is cleared and
            // CARD_REMOVED is sent as a status update.
            flow.setCardRemovedPromptNotificationSent(false);
            flow.sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
        }

        // Example: error CardDeclined shows TXN_DECLINED; a null error or any other error shows
        // TXN_CANCELLED.
        new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(
                (failureError != null) && (failureError == IngenicoRbaWrapperError.CardReadError.CardDeclined) ? IngenicoPredefinedMessageType.TXN_DECLINED : IngenicoPredefinedMessageType.TXN_CANCELLED,
                Integer.valueOf(2)), flow, null);
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            super.commerceLogger.debug("TransactionFailWithDisplayTransactionState:handleRbaCallbackMessage handles M24_FORM_ENTRY");
            // The failure reaches the flow only after the terminal's form-entry callback for the
            // displayed message.
            flow.onStateSetTransactionFailure(failureError, externalError);
        } else {
            super.logUnhandledMessage(messageId);
        }
    }
}
