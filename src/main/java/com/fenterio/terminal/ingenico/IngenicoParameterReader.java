/*
 * Fetches one string parameter from the terminal SDK through RbaOperationRouter.INSTANCE, logs the
 * raw value at debug level, and turns a blank answer into null.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.alnolix.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoParameterReader {

    private static final Logger log = LoggerFactory.getLogger(IngenicoParameterReader.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(log, IngenicoParameterReader.class.getName());

    public String getParameter(PARAMETER_ID parameterId) {
        String parameterValue = RbaOperationRouter.INSTANCE.getStringParam(parameterId);
        commerceLogger.debug("[INGENICO] getParameter :: " + parameterId + " == " + parameterValue);

        // Null and empty results both come back as null, so callers need only a null check.
        if (parameterValue != null && !parameterValue.isEmpty()) {
            return parameterValue;
        }
        return null;
    }
}
