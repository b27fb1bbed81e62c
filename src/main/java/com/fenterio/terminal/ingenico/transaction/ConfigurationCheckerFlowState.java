package com.fenterio.terminal.ingenico.transaction;

/**
 * Represents sub-states of a Configuration Checker Flow.
 */
public enum ConfigurationCheckerFlowState {
    NOT_STARTED,
    CHECK_FOR_SESSION_KEYS,
    WAIT_FOR_REQUESTED_SESSION_KEYS,
    CHECK_FOR_US_COMMON_DEBIT_SETTINGS,
    /**
     * Separate stages for the DX8000 debit check and its manual entry update.
     */
    CHECK_FOR_US_COMMON_DEBIT_SETTINGS_DX8000,
    UPDATE_MANUAL_ENTRY_ON_DX8000,
    FINALIZED,
}
