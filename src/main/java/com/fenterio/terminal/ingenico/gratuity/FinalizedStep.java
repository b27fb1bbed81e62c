package com.fenterio.terminal.ingenico.gratuity;

/**
 * Gratuity flow step representing the finalized state.
 */
public class FinalizedStep extends BaseGratuityState {

    /**
     * Only reports FINALIZED. All other behaviour comes from BaseGratuityState.
     */
    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.FINALIZED;
    }
}
