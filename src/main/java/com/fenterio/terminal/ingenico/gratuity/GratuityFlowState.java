package com.fenterio.terminal.ingenico.gratuity;

/**
 * The steps of the gratuity flow.
 */
public enum GratuityFlowState {
    NOT_STARTED,
    QUICK_VALUE_SELECTION,
    VALUE_CUSTOM_ENTRY,
    VERIFY_VALUE,
    CANCELLATION_CONFIRMATION,
    CANCELLED,
    FINALIZED
}
