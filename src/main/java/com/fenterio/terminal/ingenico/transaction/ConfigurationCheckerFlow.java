/*
 * Runs the configuration check as a chain of states driven through a command processor registered
 * with the event callback handler. start checks the session keys, a completed key check moves to
 * the US common debit check, and after that the device operation picks the next step, with finish
 * ending in the finalized state. currentState is shared with the inner event listener, which
 * forwards offline messages to whichever state is current and turns a hard reset into a failure.
 * Outcomes go to the single listener set by setListener, and releaseCommandProcessor unregisters
 * the processor when the owner is done.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.DefaultResponseHandler;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.HardResetResponse;
import com.fenterio.terminal.ingenico.IngenicoEventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.OfflineResponse;
import com.fenterio.terminal.ingenico.ResponseProcessor;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerFlow {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationCheckerFlow.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ConfigurationCheckerFlow.class.getName());

    /**
     * Null until the first start and again after releaseCommandProcessor; sendCommand drops
     * commands while it is null.
     */
    private ResponseProcessor commandProcessor = null;
    private final IngenicoEventCallbackHandler eventCallbackHandler;
    private final IngenicoRbaWrapper rbaWrapper;
    /**
     * Starts in the not-started state, the only shown state whose canStart returns true.
     */
    private ConfigurationCheckerState currentState = new ConfigurationCheckerNotStartedState();
    private IngenicoConfigurationCheckerFlowListener listener = null;
    private final DefaultTransactionFlow transactionFlow;
    private final IngenicoTransactionType transactionType;

    public ConfigurationCheckerFlow(IngenicoRbaWrapper wrapper,
                                    DefaultTransactionFlow theTransactionFLow,
                                    IngenicoEventCallbackHandler eventCallbackHandler,
                                    IngenicoTransactionType transactionType) {
        rbaWrapper = wrapper;
        transactionFlow = theTransactionFLow;
        this.eventCallbackHandler = eventCallbackHandler;
        this.transactionType = transactionType;
    }

    public void start() {
        // Registered once and reused on repeated starts until released.
        if (commandProcessor == null) {
            commandProcessor = eventCallbackHandler.addProcessor(new ConfigurationCheckerEventListener(), "ConfigurationCheckerFlow");
        }

        Command command = () -> {
            // A start while any state other than not-started is current is reported as ignored and
            // changes nothing.
            if (currentState.canStart()) {
                notifyStatus(IngenicoRbaWrapperStatus.CONFIGURATION_CHECKER_STARTED);

                checkForSessionKeys();
            } else {
                listener.onIgnoredConfigurationCheckerFlowStart();
            }
        };
        sendCommand(command);
    }

    public void setListener(IngenicoConfigurationCheckerFlowListener configurationCheckerFlowListener) {
        listener = configurationCheckerFlowListener;
    }

    private void notifyStatus(IngenicoRbaWrapperStatus statusUpdate) {
        if (listener != null) {
            listener.onStatusUpdate(statusUpdate);
        }
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onConfigurationCheckerFlowCompleted();
        }
    }

    private void notifyFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        if (listener != null) {
            listener.onConfigurationCheckerFlowFailed(ingenicoRbaWrapperError);
        }
    }

    /**
     * Without a registered processor the command is only logged and never runs.
     */
    private void sendCommand(Command command) {
        if (commandProcessor != null) {
            commandProcessor.addCommand(command);
        } else {
            commerceLogger.error("no processor for command");
        }
    }

    @SuppressWarnings("incomplete-switch")
    private void gotoNextState() {
        commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: gotoNextState :: currentState == {}", currentState.getState());

        // States with no case here, such as the not-started and finalized states, make this call a
        // no-op.
        switch(currentState.getState()) {
            case CHECK_FOR_SESSION_KEYS:
                checkUsCommonDebitSettings();
                break;
            case CHECK_FOR_US_COMMON_DEBIT_SETTINGS:
            case CHECK_FOR_US_COMMON_DEBIT_SETTINGS_DX8000:
                // After either debit-settings state the device operation decides what runs next,
                // and it receives this flow and the transaction flow to do so.
                DeviceOperationSelector.INSTANCE.getOperation().goToNextStateAfterCheckingUsCommonDebit(this, transactionFlow);
                break;
            case UPDATE_MANUAL_ENTRY_ON_DX8000:
                finish();
                break;
        }
    }

    public void finish() {
        // The finalized state is set before the listener hears of completion.
        setCurrentState(new ConfigurationCheckerFinalizedState());
        notifyCompleted();
    }

    void releaseCommandProcessor() {
        if (commandProcessor != null) {
            eventCallbackHandler.removeProcessor(commandProcessor, "ConfigurationCheckerFlow");
            // Cleared after removal so a later start registers a fresh processor.
            commandProcessor = null;
        }
    }

    private void checkForSessionKeys() {
        // The local name shadows the field, so the callbacks reach the flow's listener through
        // ConfigurationCheckerFlow.this.listener.
        ConfigurationCheckerFlowCheckForSessionKeysListener listener = new ConfigurationCheckerFlowCheckForSessionKeysListener() {
            @Override
            public void onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
                commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysCompleted - onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys");
                // When keys are needed the request is passed on and the flow does not advance; it
                // stays in the session-keys state.
                ConfigurationCheckerFlow.this.listener.onConfigurationCheckRequiresSessionKeys(sessionKeyTypes);
            }

            @Override
            public void onConfigurationCheckerCheckForSessionKeysCompleted() {
                commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysCompleted - Success");
                onStateFinished();
            }

            @Override
            public void onConfigurationCheckerCheckForSessionKeysFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.error("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysFailed -> " + ingenicoRbaWrapperError);
                notifyFailed(ingenicoRbaWrapperError);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
                notifyStatus(statusUpdate);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        ConfigurationCheckerCheckForSessionKeysState state = new ConfigurationCheckerCheckForSessionKeysState();
        // The state becomes current before onEnter so offline messages raised during entry are
        // routed to it.
        setCurrentState(state);
        state.setListener(listener);
        state.onEnter();
    }

    private void setCurrentState(ConfigurationCheckerState configurationCheckerState) {
        // Null values are only logged; the assignment still happens.
        if (currentState == null) {
            commerceLogger.error("unexpected null for currentConfigurationCheckerState");
        }

        if (configurationCheckerState == null) {
            commerceLogger.error("setting currentConfigurationCheckerState to null");
        }

        commerceLogger.debug("set currentConfigurationCheckerState to {} from {}", configurationCheckerState, currentState);
        currentState = configurationCheckerState;
    }

    private void checkUsCommonDebitSettings() {
        ConfigurationCheckerFlowOperationListener listener = new ConfigurationCheckerFlowOperationListener() {
            @Override
            public void onOperationCompleted() {
                commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: onStateCheckUsCommonDebitSettings - Success");
                onStateFinished();
            }

            @Override
            public void onOperationFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.error("[INGENICO] - ConfigurationCheckerFlow :: onStateCheckUsCommonDebitSettings -> " + ingenicoRbaWrapperError);
                notifyFailed(ingenicoRbaWrapperError);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
                notifyStatus(statusUpdate);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        CheckUsCommonDebitSettingsState state = new CheckUsCommonDebitSettingsState();
        setCurrentState(state);
        // initialize must come before onEnter, because entering at once uses the wrapper and the
        // listener.
        state.initialize(rbaWrapper, listener, transactionType);
        state.onEnter();
    }

    private class ConfigurationCheckerEventListener extends DefaultResponseHandler{

        @Override
        public void handleHardReset(HardResetResponse response) {
            // A hard reset fails the flow whatever state is current.
            notifyFailed(IngenicoRbaWrapperError.DeviceError.DeviceHardReset);
        }

        @Override
        public void handleOffline(OfflineResponse response) {
            // Offline messages drive the debit-settings state's parameter write and completion;
            // default handling is used only when no state is set.
            if (currentState != null) {
                currentState.handleMessage(MESSAGE_ID.M00_OFFLINE);
            } else {
                super.handleOffline(response);
            }
        }
    }
}
