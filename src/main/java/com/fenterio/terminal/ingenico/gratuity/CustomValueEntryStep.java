package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoAlphaNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.RbaCallbackMessageHandlerUtil;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityCustomValueEntryOperationListener;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

/**
 * Asks the device for a numeric custom gratuity and reports it as ECLMoney in the currency of the
 * base amount.
 */
public class CustomValueEntryStep extends BaseGratuityState implements IngenicoGratuityCustomValueEntryOperationListener {

    private GratuityFlowCustomValueEntryListener listener = null;
    private ECLMoney baseAmount = null;
    private IngenicoOperation operation = null;

    /**
     * Hold onto the consumer's listener and create the IngenicoOperation from the library instance.
     * @param theWrapper is the IngenicoRbaWrapper instance representing the library.
     */
    public void start(IngenicoRbaWrapper theWrapper, GratuityFlowCustomValueEntryListener gratuityFlowCustomValueEntryListener) {
        // Both start and setBaseAmount must be called before begin. The request and the response
        // parsing both use baseAmount.
        this.listener = gratuityFlowCustomValueEntryListener;
        this.operation = new IngenicoOperation(theWrapper);

        this.operation.setGratuityCustomValueListener(this);
    }

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.VALUE_CUSTOM_ENTRY;
    }

    @Override
    public void begin() {
        this.sendCustomValueRequest();
    }

    /**
     * @param theBaseAmount the amount whose currency is used for the custom value
     */
    public void setBaseAmount(ECLMoney theBaseAmount) {
        this.baseAmount = theBaseAmount;
    }

    /**
     * Interpret the numeric input response and send the custom value or the failure to the consumer.
     */
    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        if(messageId == MESSAGE_ID.M21_NUMERIC_INPUT) {
            // check for errors
            String refLengthString = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
            IngenicoAlphaNumericInputExitStatus exitStatus = IngenicoAlphaNumericInputExitStatus.getExitStatusById(refLengthString);
            // Only ENTER_PRESSED and INPUT_BASE64_ENCODED count as success. Every other exit is
            // mapped and reported as a failure.
            if(exitStatus != IngenicoAlphaNumericInputExitStatus.ENTER_PRESSED
                    && exitStatus != IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED) {

                // Reduce the wrapper error into one of our terms.
                IngenicoRbaWrapperError error =  IngenicoRbaErrorMapper.convertNumericInputErrorToWrapperError(exitStatus);
                this.listener.onGratuityCustomValueEntryFailure(error);
            } else {

                // parse the result
                // Base64-encoded input is decoded before it is parsed.
                String numericInput = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P21_RES_INPUT_DATA);
                if(exitStatus == IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED) {
                    numericInput = RbaCallbackMessageHandlerUtil.decodeBase64(numericInput);
                }

                // Missing or blank input gives an amount of 0 rather than a failure.
                if(numericInput == null || numericInput.trim().isEmpty()) {
                    numericInput = "0";
                }

                // Create the money object from the input data.
                ECLMoney customAmount = new ECLMoney(baseAmount.getCurrencyCode(), Long.valueOf(numericInput));
                IngenicoGratuityCustomValueEntryResponse response = new IngenicoGratuityCustomValueEntryResponse(customAmount);

                this.listener.onGratuityCustomValueEntryAvailable(response);
            }
        } else {
            this.logUnhandledMessage(messageId);
        }
    }

    /**
     * Send the custom value entry request for the base amount.
     */
    private void sendCustomValueRequest() {
        IngenicoGratuityCustomValueEntryRequest customValueEntryRequest = new IngenicoGratuityCustomValueEntryRequest(this.baseAmount);
        this.operation.startGratuityCustomValueEntry(customValueEntryRequest);
    }

    @Override
    public void onGratuityCustomValueEntryFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        this.listener.onGratuityCustomValueEntryFailure(ingenicoRbaWrapperError);
    }

    @Override
    public void onGratuityCustomValueEntryStarted() {
        this.listener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED);
    }
}
