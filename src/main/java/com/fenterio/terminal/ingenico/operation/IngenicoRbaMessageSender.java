package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.CardReaderConnectionManager;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends messages to the terminal through the connection manager.
 */
public enum IngenicoRbaMessageSender {
    INSTANCE;

    private static final Logger logger = LoggerFactory.getLogger(IngenicoRbaMessageSender.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoRbaMessageSender.class.getName());

    /**
     * Sends a message with its parameters and tag parameters; either list may be null.
     */
    public ERROR_ID sendMessage(IngenicoRbaWrapper theWrapper, MESSAGE_ID messageId, List<ParamData> parameters,
            List<TagParamData> tagParameters) {
        return sendMessage(theWrapper, messageId, parameters, tagParameters, false);
    }

    /**
     * Sends a message. If waiting for the response times out and reconnectIfNeeded is set, the
     * wrapper also reconnects to the terminal; the timeout is still returned.
     */
    public ERROR_ID sendMessage(IngenicoRbaWrapper theWrapper, MESSAGE_ID messageId, List<ParamData> parameters,
            List<TagParamData> tagParameters, boolean reconnectIfNeeded) {
        ERROR_ID result = CardReaderConnectionManager.INSTANCE.processMessageWithParameters(messageId, parameters, tagParameters);
        if (result == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] sendMessage :: {} sent", messageId);
            return result;
        }

        commerceLogger.error("[INGENICO] sendMessage :: {} failed: {}", messageId, result);
        if (result == ERROR_ID.RESULT_ERROR_TIMEOUT && reconnectIfNeeded && theWrapper != null) {
            commerceLogger.info("[INGENICO] sendMessage :: {} timed out, reconnecting", messageId);
            boolean reconnected = theWrapper.disconnectAndConnectPinPad();
            commerceLogger.info("[INGENICO] sendMessage :: reconnected = {}", reconnected);
        }
        return result;
    }

    /**
     * Sends a raw message text, e.g. a form request "24.&lt;form&gt;...".
     */
    public ERROR_ID sendCustomMessage(IngenicoRbaWrapper theWrapper, String customMessage, boolean hasAckBeenSent) {
        ERROR_ID result = CardReaderConnectionManager.INSTANCE.sendCustomMessage(customMessage, hasAckBeenSent);
        if (result == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] sendCustomMessage :: sent");
        } else {
            commerceLogger.error("[INGENICO] sendCustomMessage :: failed: {}", result);
        }
        return result;
    }
}
