/*
 * Sends a MAC calculation request to the reader for terminals whose PIN encryption method is not
 * MasterSession, and reads the MAC and KSN back from the shared response state. calculateMacValue
 * adds fixed values for the key index, session key, key length and KCV, then adds the data, sends
 * the message and returns its error code. getMacValueResponse must come after a send, since it
 * only reads what the router holds from the last reply.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;

class MacKeyCalculatorDukpt implements MacKeyCalculator {
    
    private static final String zeroSessionKeyPlaceholder = "00000000000000000000000000000000";
    private static final String zeroKcvPlaceholder = "00000000";

    @Override
    public ERROR_ID calculateMacValue(IngenicoMacValueCalculationRequest request, IngenicoRbaWrapper theWrapper, CommerceLogger logger) {
        byte[] macData = request.getMacData();
        boolean isDataPreEncoded = request.isDataPreEncoded();
        
        ArrayList<ParamData> parameters = new ArrayList<>();
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_MASTER_KEY_IDX, "1", 0));
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY, zeroSessionKeyPlaceholder, 0));
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_SESSION_KEY_LENGTH, "2", 0));
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_KCV, zeroKcvPlaceholder, 0));
        // Pre-encoded data is turned into a string using the platform default charset; raw bytes
        // go through ByteEncodingUtil.encode first.
        String finalMacData = isDataPreEncoded ? new String(macData) : com.fenterio.terminal.ingenico.util.ByteEncodingUtil.encode(macData, false);
        // Runs once the string form exists; the request's byte data is not read again after this
        // point.
        request.cleanupMacDataInMemory();
        parameters.add(new ParamData(PARAMETER_ID.P80_REQ_MAC_DATA, finalMacData, 0));
        
        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper,
                MESSAGE_ID.M80_MAC_CALCULATION, parameters, null);
        logger.debug("[INGENICO] MacKeyCalculatorDUKPT::doMacValueCalculation :: {}", errorId);
        return errorId;
    }

    @Override
    public IngenicoMacValueCalculationResponse getMacValueResponse() {
        // Reads from the router's shared response state, so it reflects the last MAC reply; call
        // it only after calculateMacValue.
        String macValue = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P80_RES_MAC_VALUE);
        String macKsn = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P80_RES_KSN);
        return new IngenicoMacValueCalculationResponse(macValue, macKsn);
    }

}
