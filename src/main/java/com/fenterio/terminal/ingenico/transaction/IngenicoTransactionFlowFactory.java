package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEventCallbackHandler;

/**
 * This class creates objects that can be used to process an Ingenico Transaction Flow.
 */
public class IngenicoTransactionFlowFactory {
    private final IngenicoEventCallbackHandler handler;

    public IngenicoTransactionFlowFactory(IngenicoEventCallbackHandler handler) {
        this.handler = handler;
    }

    /**
     * Each call builds a new flow, and all of them share the factory's event callback handler.
     */
    public DefaultTransactionFlow getDefaultTransactionFlow() {
        return new DefaultTransactionFlow(handler);
    }
}
