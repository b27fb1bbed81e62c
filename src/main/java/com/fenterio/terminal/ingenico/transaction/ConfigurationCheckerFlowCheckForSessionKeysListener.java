package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

import java.util.EnumSet;

/**
 * This class represents functions that may be called while waiting for results from device
 * configuration checker check for session keys.
 */
public interface ConfigurationCheckerFlowCheckForSessionKeysListener extends TransactionFlowListener {

    /**
     * The requires call carries the session key types the device check expects. Completion and
     * failure arrive through the other two callbacks.
     */
    void onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys(EnumSet<ECLSessionKeyType> expectedSessionKeyTypes);
    void onConfigurationCheckerCheckForSessionKeysCompleted();
    void onConfigurationCheckerCheckForSessionKeysFailed(IngenicoRbaWrapperError error);
}
