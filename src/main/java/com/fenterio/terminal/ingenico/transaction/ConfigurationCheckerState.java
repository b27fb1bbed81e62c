/*
 * Base for the configuration checker's states: subclasses supply their flow state and entry
 * action, while by default messages are only logged at debug level, errors are not handled
 * (handleError returns false), start is refused and abort is allowed. Both loggers are named after
 * the runtime subclass.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigurationCheckerState {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, getClass().getName());

    public abstract ConfigurationCheckerFlowState getState();

    public abstract void onEnter();

    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    protected void logUnhandledMessage(MESSAGE_ID messageId) {
        commerceLogger.debug(String.format("Message not handled by state (%s)", messageId));
    }

    public boolean handleError(IngenicoRbaWrapperError error) {
        return false;
    }

    /**
     * ConfigurationCheckerFlow.start goes ahead only while the current state returns true here.
     */
    public boolean canStart() {
        return false;
    }

    public boolean canAbort() {
        return true;
    }
}
