/*
 * Initial state of the configuration checker flow: the one shown state that allows start, it does
 * nothing on entry and only logs any message it receives.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class ConfigurationCheckerNotStartedState extends ConfigurationCheckerState {

    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.NOT_STARTED;
    }

    @Override
    public void onEnter() {
        //do nothing
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    @Override
    public boolean canStart() {
        return true;
    }
}
