package com.fenterio.terminal.ingenico.transaction;

/**
 * The terminal is fully configured and ready for payments.
 *
 * Note that at this last state, we don't need to react to any message coming from the device so there is no need to write any code
 * in the {@link ConfigurationCheckerFinalizedState#handleMessage(MESSAGE_ID)} method.
 *
 */
public class ConfigurationCheckerFinalizedState extends ConfigurationCheckerState {

    /**
     * Last state of the checker flow; entering it starts nothing further.
     */
    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.FINALIZED;
    }

    // empty implementation, our flow for this state cannot be started, we are done
    @Override
    public void onEnter() {
    }

    /**
     * Aborting is always allowed once configuration is finished.
     */
    @Override
    public boolean canAbort() {
        return true;
    }
}
