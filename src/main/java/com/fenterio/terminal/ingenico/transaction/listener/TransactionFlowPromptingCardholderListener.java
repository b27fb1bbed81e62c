package com.fenterio.terminal.ingenico.transaction.listener;

/**
 * This state represents a listener for prompting the cardholder; it only receives the base listener callbacks.
 */
public interface TransactionFlowPromptingCardholderListener extends TransactionFlowListener {
}
