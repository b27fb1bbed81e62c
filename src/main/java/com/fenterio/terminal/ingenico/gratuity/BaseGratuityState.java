package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base gratuity flow state. Must be extended by all gratuity state classes.
 */
public abstract class BaseGratuityState
{
    /**
     * Named after the runtime class, so each subclass logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, this.getClass().getName());
    
    /**
     * Gets the current state of the flow.
     * @return The current state.
     */
    public abstract GratuityFlowState getState();
    
    /**
     * Begin the flow at this state.
     */
    public void begin()
    {}
    
    /**
     * Called by the router to alert the state to a new message.
     * @param messageId the message id
     */
    public void handleMessage(MESSAGE_ID messageId)
    {
        // By default a message is only logged. Subclasses override this for the messages they
        // expect.
        logUnhandledMessage(messageId);
    }
    
    /**
     * Helper method to log unhandled messages.
     * @param messageId the message id
     */
    protected void logUnhandledMessage(MESSAGE_ID messageId)
    {
        commerceLogger.debug(String.format("Message not handled by state (%s)", messageId));
    }
    
    /**
     * Indicates whether this is the last state of the flow.
     * @return true if this state is the final state, false otherwise
     */
    public boolean isFinished()
    {
        // Non-final by default. Only a terminal state would override this to return true.
        return false;
    }
}
