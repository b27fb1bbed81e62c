/*
 * Sends a MAC calculation request to the reader for master/session terminals, using either the
 * session key in the request or the one loaded in the configuration. calculateMacValue resolves
 * the key index and session key, derives a key-length code from the key's character count, builds
 * the parameters, sends the message and returns its error code. getMacValueResponse then reads
 * only the MAC value from the router's response state, so it must follow a send.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException2;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;

class MacKeyCalculatorMasterSession implements MacKeyCalculator {
    
    /**
     * Taken from the shared helper at construction; the package-private setter replaces it, and
     * the next calculation uses the replacement.
     */
    private IngenicoConfigurationHelper configurationHelper;
    
    MacKeyCalculatorMasterSession() {
        this.configurationHelper = IngenicoConfigurationHelper.getInstance();
    }
    
    void setConfigurationHelper(IngenicoConfigurationHelper configurationHelper) {
        this.configurationHelper = configurationHelper;
    }

    @Override
    public ERROR_ID calculateMacValue(IngenicoMacValueCalculationRequest request, IngenicoRbaWrapper theWrapper, CommerceLogger logger)
            throws IngenicoRbaWrapperException2 {
        int macKeyIndexRequested = request.getMacKeyIndex();
        String sessionKeyRequested = request.getSessionKey();
        byte[] macData = request.getMacData();
        boolean isDataPreEncoded = request.isDataPreEncoded();

        // Stays -1 only when the resolved key is blank, because then the length switch below is
        // skipped.
        int sessionKeyLength = -1;
        String sessionKey;
        
        // -1 selects the default MAC key index
        int macKeyIndex = macKeyIndexRequested == -1 ? 9 : macKeyIndexRequested;

        // A blank request key falls back to the configured key. That key must be reported as
        // loaded, or the call throws before anything is sent.
        if (!StringUtil.isNotBlank(sessionKeyRequested)) {
            if (!configurationHelper.isMacSessionKeyLoaded()) {
                throw new IngenicoRbaWrapperException2(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyNotLoaded);
            }
            sessionKey = configurationHelper.getMacSessionKey();
        } else {
            sessionKey = sessionKeyRequested;
        }

        if (StringUtil.isNotBlank(sessionKey)) {
            // The code counts the key in 16-character units: 16 characters give 1 and 32 give 2.
            // Any other length, for example 24, throws before sending.
            switch (sessionKey.length()) {
                case 16:
                    sessionKeyLength = 1;
                    break;
                case 32:
                    sessionKeyLength = 2;
                    break;
                default:
                    throw new IngenicoRbaWrapperException2(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyLengthInvalid);
            }
        }
        
        ArrayList<ParamData> parameters = new ArrayList<>();
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_MASTER_KEY_IDX, Integer.toString(macKeyIndex), 0));
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY, sessionKey, 0));
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_SESSION_KEY_LENGTH, Integer.toString(sessionKeyLength), 0));
        // Handled the same way as in the DUKPT calculator: pre-encoded bytes become a string with
        // the platform charset, raw bytes are encoded first, and the request's cleanup runs right
        // after.
        String finalMacData = isDataPreEncoded ? new String(macData) : com.fenterio.terminal.ingenico.util.ByteEncodingUtil.encode(macData, false);
        request.cleanupMacDataInMemory();
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_MAC_DATA, finalMacData, 0));
        
        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M80_MAC_CALCULATION, parameters, null);
        logger.debug("[INGENICO] MacKeyCalculatorMasterSession::doMacValueCalculation :: {}", errorId);
        return errorId;
    }

    @Override
    public IngenicoMacValueCalculationResponse getMacValueResponse() {
        // Unlike the DUKPT variant, no KSN is read, so the response is built from the MAC value
        // alone.
        String macValue = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P80_RES_MAC_VALUE);
        return new IngenicoMacValueCalculationResponse(macValue);
    }

}
