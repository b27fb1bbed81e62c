package com.fenterio.terminal.ingenico.gratuity;

import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Default state of the gratuity flow before it has started.
 * 
 */
public class NotStartedGratuityState extends BaseGratuityState {

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.NOT_STARTED;
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

	@Override
	public boolean isFinished() {
		// Reports finished so GratuityFlow.start accepts the first run.
		return true;
	}
}
