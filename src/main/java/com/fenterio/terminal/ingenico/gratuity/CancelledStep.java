package com.fenterio.terminal.ingenico.gratuity;

/**
 * Gratuity flow step representing the cancelled state.
 */
public class CancelledStep extends BaseGratuityState {
    /**
     * Only reports CANCELLED. All other behaviour comes from BaseGratuityState.
     */
    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.CANCELLED;
    }
}
