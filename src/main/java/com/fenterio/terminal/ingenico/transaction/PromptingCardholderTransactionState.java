/*
 * Shows a queue of additional prompts on the card reader one at a time and finishes the state when
 * the queue is empty. Each prompt gets a fresh operation and a listener that forwards status to
 * the flow and advances to the next prompt when it finishes. The same listener turns errors into a
 * skip, a device-cancel path or a flow failure. While a prompt is shown, RBA messages are routed
 * to it.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPromptingCardholderListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.List;

public class PromptingCardholderTransactionState extends BaseTransactionState {
    private DefaultTransactionFlow transactionFlow;
    private CardDataProcessingStrategy strategy;
    private IngenicoRbaWrapper wrapper;
    /**
     * Consumed from the front as prompts are shown, so the list passed to initialize is emptied in
     * place and must support removal.
     */
    private List<AdditionalPrompt> prompts;
    private AdditionalPrompt currentPrompt;
    private TransactionFlowPromptingCardholderListener listener;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.PROMPTING_CARDHOLDER;
    }

    public void initialize(DefaultTransactionFlow transactionFlow, IngenicoRbaWrapper theWrapper, CardDataProcessingStrategy cardDataProcessingStrategy, List<AdditionalPrompt> prompts, TransactionFlowPromptingCardholderListener listener) {
        this.transactionFlow = transactionFlow;
        wrapper = theWrapper;
        strategy = cardDataProcessingStrategy;
        this.prompts = prompts;
        this.listener = listener;
    }

    @Override
    public void start() {
        showNextPrompt();
    }

    private void showNextPrompt() {
        // An empty list finishes the state straight away: on start when there are no prompts, and
        // after the last prompt completes.
        if (prompts.isEmpty()) {
            listener.onStateFinished();
            return;
        }

        currentPrompt = prompts.remove(0);
        currentPrompt.setListener(createPromptListener());
        currentPrompt.displayPromptOnCardReader(new IngenicoOperation(wrapper));
    }

    private AdditionalPromptListener createPromptListener() {
        return new AdditionalPromptListener() {
            @Override
            public void onPromptStatus(IngenicoRbaWrapperStatus status) {
                transactionFlow.sendStatusUpdate(status);
            }

            @Override
            public void onPromptFinished() {
                showNextPrompt();
            }

            @Override
            public void onPromptError(IngenicoRbaWrapperError error) {
                // An unsupported feature only skips the prompt when the prompt allows it;
                // otherwise the error falls through to the general failure branch below.
                if (error == IngenicoRbaWrapperError.GeneralError.UnsupportedFeature && currentPrompt.allowsTransactionToProceedIfUnsupportedForDevice()) {
                    showNextPrompt();
                } else if (error == IngenicoRbaWrapperError.CardReadError.CancelledOnDevice) {
                    // A cancel on the device runs the device-specific cancel handling on the flow,
                    // then fails the card data strategy as cancelled; it does not call
                    // onStateSetTransactionFailure.
                    DeviceOperationSelector.INSTANCE.getOperation().operateUponAdditionalPromptCancel(transactionFlow);
                    strategy.failCancelledOnDevice();
                } else {
                    transactionFlow.onStateSetTransactionFailure(error, false);
                }
            }
        };
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // currentPrompt is null only before the first prompt is shown; after the last prompt
        // finishes it still points at that prompt, so late messages still reach it.
        if (currentPrompt != null) {
            currentPrompt.handleRbaCallbackMessage(messageId);
        } else {
            commerceLogger.debug("PromptingCardholderTransactionState: no handler for RBA callback message {}", messageId);
        }
    }

}
