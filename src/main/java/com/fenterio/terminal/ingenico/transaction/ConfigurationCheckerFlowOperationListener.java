package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * This class represents functions that may be called while waiting for results from device
 * configuration checker operation of a device-specific configuration check.
 */
public interface ConfigurationCheckerFlowOperationListener extends TransactionFlowListener {
    /**
     * Outcome of one device-specific configuration operation: completion, or failure with the
     * wrapper error.
     */
    void onOperationCompleted();
    void onOperationFailed(IngenicoRbaWrapperError error);
}
