/*
 * Receives message IDs from the RBA SDK, builds the matching Response subclass and queues it on
 * the most recently added ResponseProcessor. Processors sit in a synchronized list used like a
 * stack: addProcessor appends one and links it back to this handler, and removeProcessor removes
 * it and stops it. Only the last processor receives responses, so a newer flow shadows older ones
 * until it is removed. Messages with no Response type only have their parameters read through
 * IngenicoOperation, and M33_02 also marks the wrapper before its response is queued.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.EventHandlerInterface;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Event Callback Handler is responsible for the interaction
 * between the RBA SDK and the executing flows within RBAConnector.
 * <p>
 *     The SDK issues a callback to RBAConnector, whenever a message occurs (M00, M04, M62)
 *     The event callback handler will get notified, construct the correct
 *     {@link Response} object and dispatches it
 *     to the Response Handler.
 * </p>
 */
public class IngenicoEventCallbackHandler implements RbaOperation.MessageNotification, EventHandlerInterface {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoEventCallbackHandler.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoEventCallbackHandler.class.getName());

    /**
     * Besides the list's own locking, every size-then-get and add-then-size sequence holds the
     * list's monitor, so the last element cannot change between the two calls.
     */
    private final List<ResponseProcessor> processors;
    private final IngenicoRbaWrapper wrapper;

    /**
     * The wrapper may be null; it is used only for the M33_02 mark, which checks for null first.
     */
    public IngenicoEventCallbackHandler(IngenicoRbaWrapper theWrapper) {
        wrapper = theWrapper;
        processors = Collections.synchronizedList(new ArrayList<ResponseProcessor>());
    }

    /**
     * Add a responseHandler
     *
     * @param responseHandler the response handler
     */
    public ResponseProcessor addProcessor(ResponseHandler responseHandler, String source) {
        // Each call creates a new processor, so adding the same handler twice yields two separate
        // entries in the list.
        final ResponseProcessor processor = new ResponseProcessor(responseHandler);
        processor.setEventCallbackHandler(this);
        synchronized (processors) {
            processors.add(processor);
            commerceLogger.debug("added processor (source = {}) to EventCallbackHandler - {} (processors_size = {})", source, processor.hashCode(), processors.size());
        }
        return processor;
    }

    /**
     * Remove a response handler
     *
     * @param processor the processor to remove
     */
    public void removeProcessor(ResponseProcessor processor, String source) {
        synchronized (processors) {
            processors.remove(processor);
            commerceLogger.debug("removed processor (source = {}) from EventCallbackHandler - {} (processors_size = {})", source, processor.hashCode(), processors.size());
        }
        // Stopped only after removal, so getLatestProcessor can no longer hand it new responses.
        processor.stop();
    }

    /**
     * A null response, or an empty processor list, drops the response without error.
     */
    public void dispatchResponse(Response response) {
        if (response != null) {
            ResponseProcessor processor = getLatestProcessor();
            if (processor != null) {
                processor.addResponse(response);
            }
        }
    }

    @Override
    public void message(MESSAGE_ID mid) {
        commerceLogger.debug("[INGENICO] PinPadMessageCallBack --------- " + mid);
        Response response = null;

        // Each case either builds a Response for dispatch or leaves response null, in which case
        // nothing is queued.
        switch (mid) {
            case M00_OFFLINE:
                response = new OfflineResponse(mid);
                break;

            // M03 neither reads parameters nor produces a response.
            case M03_SET_SESSION_KEY:
                // no response for this message
                break;

            case M04_SET_PAYMENT_TYPE:
                response = new GenericResponse(mid);
                break;

            case M09_SET_ALLOWED_PAYMENT:
                response = new CardStatusResponse(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT);
                break;

            case M10_HARD_RESET:
                response = new HardResetResponse(mid);
                break;

            case M13_AMOUNT:
                response = new AmountResponse(mid);
                break;

            case M19_BIN_LOOKUP:
                response = new ManualCardEntryResponse(mid);
                break;
            case M20_SIGNATURE:
                response = new SignatureResponse(mid);
                break;

            // Numeric and alphanumeric input share one response type, which keeps the original
            // message ID.
            case M21_NUMERIC_INPUT:
            case M27_ALPHA_INPUT:
                response = new AlphaNumericInputResponse(mid);
                break;

            case M23_CARD_READ:
                response = new CardReadResponse(mid);
                break;

            case M24_FORM_ENTRY:
                response = new FormEntryResponse(mid);
                break;

            case M31_PIN_ENTRY:
                response = new PinEntryResponse(mid);
                break;

            case M33_00_EMV_TRANSACTION_INITIATION:
                response = new EmvInitiationResponse(mid);
                break;

            case M33_01_EMV_STATUS:
                response = new EmvStatusResponse(mid);
                break;

            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE:
                // The mark is set before the response is queued, so it is already in place when a
                // processor receives the preparation response.
                if (wrapper != null) {
                    wrapper.markTransactionPreparationReceived();
                }
                response = new EmvPreparationResponse(mid);
                break;

            case M33_03_EMV_AUTHORIZATION_REQUEST:
                response = new EmvAuthorizationRequestResponse(mid);
                break;

            case M33_04_EMV_AUTHORIZATION_RESPONSE:
                response = new EmvAuthorizationResponse(mid);
                break;

            case M33_05_EMV_AUTHORIZATION_CONFIRMATION:
                response = new EmvAuthorizationConfirmationResponse(mid);
                break;

            case M33_06_EMV_TERMINATE:
                response = new EmvTerminateResponse(mid);
                break;

            case M33_07_EMV_TERMINAL_CAPABILITIES:
                response = new EmvTerminalCapabilitiesResponse(mid);
                break;

            case M33_11_EMV_EXTERNAL_AID_SELECT_NOTIFICATION:
                response = new EmvExtApplicationSelectionRequestResponse(mid);
                break;

            case M35_MENU:
                response = new MenuResponse(mid);
                break;

            case M50_AUTHORIZATION:
                response = new AuthorizationResponse(mid);
                break;

            case M58_DISCOVER_DEVICES:
                response = new DiscoverDevicesResponse(mid);
                break;

            case M62_FILE_WRITE:
                response = new FileWriteResponse(mid);
                break;

            case M70_UPDATE_FORM_ELEMENT:
                response = new UpdateFormElementResponse(mid);
                break;

            // MAC calculation and verification only have their parameters read; nothing is
            // dispatched to a processor.
            case M80_MAC_CALCULATION:
            case M81_MAC_VERIFICATION:
                new IngenicoOperation(null).readMessageParameters(mid);
                break;

            // Raw data such as "70.xyz" is reported as an M70 update rather than as a raw
            // response; any other raw data has its parameters read and is not dispatched.
            case RAW_PINPAD_RESPONSE:
                // a raw request starting with "70." is an update form element response
                final IngenicoParameterReader parameterHelper = new IngenicoParameterReader();
                final String requestData = parameterHelper.getParameter(PARAMETER_ID.RAW_REQUEST_DATA);
                if (requestData != null && requestData.startsWith("70.")) {
                    response = new UpdateFormElementResponse(MESSAGE_ID.M70_UPDATE_FORM_ELEMENT);
                } else {
                    new IngenicoOperation(null).readMessageParameters(mid);
                }
                break;

            // Unlisted message IDs are read and then dropped, because response stays null.
            default:
                new IngenicoOperation(null).readMessageParameters(mid);
                break;
        }

        // pass response back to ResponseHandler via ResponseProcessor

        dispatchToLatestProcessor(response);
    }

    /**
     * Does the same as dispatchResponse; M03, MAC, non-70 raw and unlisted messages stop here
     * because their response is null.
     */
    private void dispatchToLatestProcessor(Response response) {
        if (response != null) {
            ResponseProcessor processor = getLatestProcessor();
            if (processor != null) {
                processor.addResponse(response);
            }
        }
    }

    /**
     * Callback method for ingenico
     *
     * @param mid the message id
     * @deprecated use {@link #message(MESSAGE_ID)}
     */
    @Deprecated
    public void PinPadMessageCallBack(MESSAGE_ID mid) {
        // Kept as an alias that forwards straight to message.
        message(mid);
    }

    /**
     * Get latest processor
     *
     * @return latest ResponseProcessor
     */
    private ResponseProcessor getLatestProcessor() {
        // The newest entry wins: after adding A and then B, every response goes to B until B is
        // removed, after which A receives them again.
        ResponseProcessor processor = null;
        synchronized (processors) {
            int size = processors.size();
            if (size > 0) {
                processor = processors.get(size - 1);
                commerceLogger.debug("retrieved processor from EventCallbackHandler (processors_size = " + size + ") - " + processor.hashCode());
            }
        }
        return processor;
    }
}
