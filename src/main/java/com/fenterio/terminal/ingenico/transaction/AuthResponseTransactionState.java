/*
 * Shows the result of an authorization on the terminal and passes the response to the flow's
 * auth-response listener. The owner calls configure and setAuthorizationResponse before start. For
 * a balance inquiry that carries a balance, start shows the account balance; otherwise it shows an
 * approval, decline or PIN re-entry message and asks the flow to move on after a display delay.
 * Form-entry callbacks from the terminal end the state only for Axium balance inquiries, and
 * failures of the response operation go to the listener unchanged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAuthResponseOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

public class AuthResponseTransactionState extends BaseTransactionState implements IngenicoAuthResponseOperationListener {

    private IngenicoRbaWrapper rbaWrapper;
    private DefaultTransactionFlow flow;
    /**
     * Extra-charge type the customer was prompted with earlier; only CREDIT_SURCHARGE matters
     * here, where a declined surcharge on an approval switches the message to
     * approved-without-surcharge.
     */
    private ECLExtraChargeType promptedExtraChargeType;
    private TransactionFlowAuthResponseListener responseListener = null;
    /**
     * Set through setAuthorizationResponse; it must be non-null before start, because
     * sendAuthResponse and isBalanceInquiry read it without a null check.
     */
    private IngenicoAuthorizationResponse authResponse = null;
    /**
     * When this is ON_DEMAND, a fixed delay replaces the message type's own display time.
     */
    private ECLCardReaderTransactionOrigin origin;

    public void configure(IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theFlow, ECLExtraChargeType promptedExtraChargeType, TransactionFlowAuthResponseListener transactionFlowAuthResponseListener, ECLCardReaderTransactionOrigin origin) {
        rbaWrapper = theWrapper;
        flow = theFlow;
        this.promptedExtraChargeType = promptedExtraChargeType;
        responseListener = transactionFlowAuthResponseListener;
        this.origin = origin;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.TXN_AUTH_RESPONSE;
    }

    @Override
    public void start() {
        sendAuthResponse();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // Only form-entry callbacks are examined; every other message id is dropped without the
        // debug log the base class would write.
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);

            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);

            if ((exitStatus == IngenicoShowFormExitStatus.SUCCESS) || (exitStatus == IngenicoShowFormExitStatus.AXIUM_SUCCESS)) {
                // A successful form exit finishes the state only for a balance inquiry on an Axium
                // device; any other successful exit is ignored here.
                if (isBalanceInquiry() && (getConfigHelper().isAxiumDevice())) {
                    this.responseListener.onStateFinished();
                }
            } else {
                commerceLogger.warn("AuthResponseTransactionState.handleRbaCallbackMessage - unsuccessful form response: {}", exitStatus);
            }
        }
    }

    /**
     * Must be called before start; the response decides which branch sendAuthResponse takes and is
     * what the listener receives.
     */
    void setAuthorizationResponse(IngenicoAuthorizationResponse authorizationResponse) {
        authResponse = authorizationResponse;
    }

    private void sendAuthResponse() {
        // The listener gets the response data before anything is shown on the terminal.
        onAuthResponseStarted();
        responseListener.onAuthResponseDataAvailable(authResponse);

        boolean showAccountBalance = isBalanceInquiry();

        if (showAccountBalance) {
            new IngenicoOperation(rbaWrapper).showAccountBalance(authResponse);
            // The balance path schedules no state change with the flow; completion is left to the
            // selected device operation and, on Axium, also to the form-entry callback.
            DeviceOperationSelector.INSTANCE.getOperation().completeAuthResponseHandling(responseListener, authResponse);
        } else {
            IngenicoAuthorizationResponsePrompt responsePrompt = authResponse.getResponsePrompt();
            IngenicoPredefinedMessageType messageType = null;
            switch (responsePrompt) {
                case APPROVED:
                    // Example: APPROVED with result PARTIALLY_APPROVED gives
                    // TXN_PARTIALLY_APPROVED whatever the surcharge; APPROVED with another result,
                    // surcharge status DECLINED and a prompted CREDIT_SURCHARGE gives
                    // TXN_APPROVED_WITHOUT_SURCHARGE; any other APPROVED case gives TXN_APPROVED.
                    messageType = (authResponse.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) ? IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED : (
                            (authResponse.getSurchargeStatus() == ECLSurchargeStatus.DECLINED) && (this.promptedExtraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE))
                            ? IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE : IngenicoPredefinedMessageType.TXN_APPROVED;

                    break;
                case DECLINED:
                    messageType = IngenicoPredefinedMessageType.TXN_DECLINED;
                    break;
                case REENTER_PIN:
                    messageType = IngenicoPredefinedMessageType.INVALID_PIN_REENTER;
                    break;
                // Any other prompt leaves messageType null.
                default:
                    break;
            }

            IngenicoShowPredefinedMessageRequest showPredefinedMessageRequest = new IngenicoShowPredefinedMessageRequest(messageType, Integer.valueOf(-1));

            // On-demand transactions use a fixed two-second display time
            int displayTime = (this.origin == ECLCardReaderTransactionOrigin.ON_DEMAND) ? 2 : messageType.getDisplayTime();
            new IngenicoOperation(rbaWrapper).showPredefinedMessage(showPredefinedMessageRequest, null);

            // The state does not wait for the message call to report back; the flow is told to
            // move to the next state after displayTime.
            flow.gotoNextStateAfterDelay(this, displayTime);
        }
    }

    @Override
    public void onAuthResponseFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        responseListener.onAuthResponseFailure(ingenicoRbaWrapperError);
    }

    /**
     * Left empty; sendAuthResponse calls it first, so code added here runs before the listener
     * receives the response data.
     */
    @Override
    public void onAuthResponseStarted() {
    }

    private boolean isBalanceInquiry() {
        // True only when the type is BALANCE_INQUIRY and a balance is present; a balance inquiry
        // with a null balance takes the ordinary message path.
        return (authResponse.getTransactionType() == IngenicoTransactionType.BALANCE_INQUIRY) && (authResponse.getAccountBalance() != null);
    }
}
