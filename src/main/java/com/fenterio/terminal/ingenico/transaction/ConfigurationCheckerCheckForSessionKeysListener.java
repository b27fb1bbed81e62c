package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

import java.util.EnumSet;

/**
 * This class represents functions that may be called while executing a
 * configuration checker's check for need for session keys.
 *
 * Callers will listen only for the completion or failure of the check for session keys, or the
 * request for expected session keys.
 */
public interface ConfigurationCheckerCheckForSessionKeysListener extends TransactionFlowListener {
    /**
     * Called when a configuration checker check for test completed.
     */
    void onCheckForSessionKeysCompleted();

    /**
     * Called if the check for session keys requires session keys.
     */
    void onCheckForSessionKeysRequestsSessionKeys(EnumSet<ECLSessionKeyType> expectedSessionKeyTypes);

    /**
     * Called when a configuration checker check for test failed.
     */
    void onCheckForSessionKeysFailed(final IngenicoRbaWrapperError error);
}
