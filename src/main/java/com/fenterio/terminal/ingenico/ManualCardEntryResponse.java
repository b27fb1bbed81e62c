/*
 * Exposes the partial card number details of a manual card entry: request counter, PAN length, and
 * leading and trailing digits. Nothing is read at construction. The first getManualCardEntryData
 * call reads four parameters into a new IngenicoPanDigits, logs each one at debug level and caches
 * the object. handle passes the response to handleManualCardEntry, then calls dispatch.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualCardEntryResponse extends ResponseBase {
    private final static Logger logger = LoggerFactory.getLogger (ManualCardEntryResponse.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ManualCardEntryResponse.class.getName());
    private IngenicoPanDigits manualCardEntryData;

    public ManualCardEntryResponse(MESSAGE_ID messageId) {
        super(messageId);
    }

    /**
     * synchronized so that two concurrent first calls cannot both fill the cache. The values come
     * from the parameter reader at the moment of this first call, not at construction, and later
     * calls return the same object without reading again.
     */
    public synchronized IngenicoPanDigits getManualCardEntryData() {
        if(manualCardEntryData == null) {
            manualCardEntryData = new IngenicoPanDigits();
            IngenicoParameterReader parameterHelper = new IngenicoParameterReader();

            // Each value is stored exactly as the returned string, with no parsing or length
            // check, so a missing parameter passes through as is.
            String requestCounter = parameterHelper.getParameter(PARAMETER_ID.P19_REQ_COUNTER);
            commerceLogger.debug("[INGENICO] getCardDataForManualCardEntryRequest - P19_REQ_COUNTER: " + requestCounter);
            manualCardEntryData.setRequestCounter(requestCounter);

            String panLength = parameterHelper.getParameter(PARAMETER_ID.P19_REQ_PAN_LENGTH);
            commerceLogger.debug("[INGENICO] getCardDataForManualCardEntryRequest - P19_REQ_PAN_LENGTH: " + panLength);
            manualCardEntryData.setPanLength(panLength);

            String leadingDigits = parameterHelper.getParameter(PARAMETER_ID.P19_REQ_LEADING_PAN_DIGS);
            commerceLogger.debug("[INGENICO] getCardDataForManualCardEntryRequest - P19_REQ_LEADING_PAN_DIGS: " + leadingDigits);
            manualCardEntryData.setLeadingDigits(leadingDigits);

            String trailingDigits = parameterHelper.getParameter(PARAMETER_ID.P19_REQ_TRAILING_PAN_DIGS);
            commerceLogger.debug("[INGENICO] getCardDataForManualCardEntryRequest - P19_REQ_TRAILING_PAN_DIGS: " + trailingDigits);
            manualCardEntryData.setTrailingDigits(trailingDigits);
        }
        return manualCardEntryData;
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleManualCardEntry(this);
        dispatch();
    }
}
