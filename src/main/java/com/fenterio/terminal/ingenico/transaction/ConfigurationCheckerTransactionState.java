/*
 * Maps ConfigurationCheckerFlow's listener callbacks one to one onto the transaction flow's
 * configuration-checker listener. start runs the flow, and onExit unregisters the flow's command
 * processor. RBA messages delivered to this transaction state are only logged as errors, since the
 * flow gets device events through its own processor. Ignored start or end notices produce no
 * callback.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoEventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowConfigurationCheckerListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction-flow state that wraps one ConfigurationCheckerFlow and relays its events to the
 * transaction flow's listener. configure must run before start and onExit, because both use the
 * flow it creates.
 */
public class ConfigurationCheckerTransactionState extends BaseTransactionState implements IngenicoConfigurationCheckerFlowListener {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationCheckerTransactionState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ConfigurationCheckerTransactionState.class.getName());

    private TransactionFlowConfigurationCheckerListener listener = null;
    private ConfigurationCheckerFlow flow = null;

    public void configure(final IngenicoRbaWrapper wrapper,
                          final DefaultTransactionFlow theTransactionFLow,
                          final TransactionFlowConfigurationCheckerListener transactionFlowConfigurationCheckerListener,
                          final IngenicoEventCallbackHandler eventCallbackHandler,
                          final IngenicoTransactionType transactionType) {
        listener = transactionFlowConfigurationCheckerListener;
        // Each configure call builds a new flow in its not-started state, with this object as its
        // only listener.
        flow = new ConfigurationCheckerFlow(wrapper, theTransactionFLow, eventCallbackHandler, transactionType);
        flow.setListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CONFIGURATION_CHECKER;
    }

    @Override
    public void start() {
        startFlow();
    }

    @Override
    public void onExit() {
        // Removes the flow's processor from the event callback handler so the flow stops receiving
        // device events once this state is left.
        flow.releaseCommandProcessor();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        commerceLogger.error("*** ConfigurationCheckerTransactionState - Unexpected Message: " + messageId.name());
    }

    private void startFlow() {
        flow.start();
    }

    @Override
    public void onConfigurationCheckRequiresSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
        // Passes the request on without finishing; the flow stays in its session-keys state.
        listener.onConfigurationCheckerRequestsSessionKeys(sessionKeyTypes);
    }

    @Override
    public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
        listener.onStatusUpdate(statusUpdate);
    }

    @Override
    public void onConfigurationCheckerFlowCompleted() {
        listener.onConfigurationCheckerCompleted();
    }

    @Override
    public void onConfigurationCheckerFlowFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        listener.onConfigurationCheckerFailed(ingenicoRbaWrapperError);
    }

    /**
     * A repeated start is dropped silently, so the transaction flow gets no callback for it.
     */
    @Override
    public void onIgnoredConfigurationCheckerFlowStart() {

    }

    @Override
    public void onIgnoredConfigurationCheckerFlowEnd() {

    }
}
