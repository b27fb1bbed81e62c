/*
 * Callbacks through which a configuration checker flow reports status updates, a need for session
 * keys with the expected key types, completion, failure, and the start and end of an ignored
 * checker run.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * This class represents functions that may be called by an Ingenico configuration checker.
 */
public interface IngenicoConfigurationCheckerFlowListener {
    void onStatusUpdate(IngenicoRbaWrapperStatus status);

    void onConfigurationCheckRequiresSessionKeys(EnumSet<ECLSessionKeyType> expectedSessionKeyTypes);

    void onConfigurationCheckerFlowCompleted();

    void onConfigurationCheckerFlowFailed(IngenicoRbaWrapperError error);

    void onIgnoredConfigurationCheckerFlowStart();

    void onIgnoredConfigurationCheckerFlowEnd();
}
