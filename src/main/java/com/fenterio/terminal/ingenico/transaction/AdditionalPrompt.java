package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Classes implementing this interface display a prompt on the device, handling RBA callback
 * responses from the device on it's own. The layered prompting system is intended to handle
 * resolving dependencies between prompts and displaying the prompts in the correct order and
 * handling appropriate responses.
 */
public interface AdditionalPrompt {
    /**
     * Sets the listener that represents the status of the individual prompt.
     */
    void setListener(AdditionalPromptListener listener);

    /**
     * Whether or not the transaction flow should be stopped if the prompt is not
     * supported on the device.
     */
    boolean allowsTransactionToProceedIfUnsupportedForDevice();

    /**
     * Displays the prompt for user interaction on the card reader.
     */
    void displayPromptOnCardReader(IngenicoOperation operation);

    /**
     * Allows the prompt to handle an RBA callback message for any action that it needs to perform
     * based on the user interaction on the device.
     *
     * @param messageID The ID of the message received.
     */
    void handleRbaCallbackMessage(final MESSAGE_ID messageID);
}
