package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.PARAMETER_ID;

/**
 * Builds the EMV status from the parameters of the terminal's M33_01 message.
 */
public class EmvStatusFactory {

    private final IngenicoParameterReader parameterReader = new IngenicoParameterReader();

    /**
     * Reads the status from the M33_01 message at hand, whether the terminal sent it on its own or
     * answered a request. Absent fields stay UNKNOWN.
     */
    public IngenicoStatusResponse createStatus() {
        IngenicoStatusResponse status = new IngenicoStatusResponse();
        status.setEmvTransactionStep(IngenicoEmvTransactionStep.getTransactionStepById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_TRANSACTION_STEP)));
        status.setEmvFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_FLOW_SUSPENDED_STATUS)));
        status.setEmvTransactionType(IngenicoEmvTransactionType.getTransactionTypeById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_TRANSACTION_TYPE)));
        status.setEmvCardInsertedStatus(IngenicoEmvCardInsertedStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_CARD_INSERTED_STATUS)));
        status.setEmvLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_LANGUAGE_SELECTED_STATUS)));
        status.setEmvApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_APPLICATION_SELECTED_STATUS)));
        status.setEmvApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_APPLICATION_CONFIRMED_STATUS)));
        status.setEmvOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_OFFLINE_PIN_ENTERED_STATUS)));
        status.setContactlessTransactionStartedStatus(IngenicoEmvContactlessTransactionStartedStatus.getStatusById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_CONTACTLESS_TRANSACTION_STARTED_STATUS)));
        status.setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep.getTransactionStepById(
                parameterReader.getParameter(PARAMETER_ID.P33_01_RES_CONTACTLESS_TRANSACTION_SUSPEND_STEP)));
        return status;
    }

    /**
     * Asks the terminal for its EMV status (M33_01) and reads the answer. If the request fails,
     * every status is UNKNOWN.
     */
    public IngenicoStatusResponse getStatusResponse() {
        // The request needs no wrapper: it is only handed on to the message sender.
        return new IngenicoOperation(null).retrieveEmvStatus();
    }
}
