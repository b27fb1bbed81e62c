/*
 * A transaction flow state that either shows the authorization result on the terminal or sends the
 * host's EMV authorization response to the card reader. setParameters must run first: it stores
 * the response and display options, and it creates an IngenicoOperation with this state as its
 * response listener. In the display branch, start picks a result message, shows it and asks the
 * flow to advance after a delay. In the send branch, the operation's started and failure callbacks
 * are forwarded to the flow listener as success or failure.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvAuthResponseOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthResponseListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

public class EmvAuthResponseState extends BaseTransactionState
    implements IngenicoEmvAuthResponseOperationListener
{
    private TransactionFlowEmvAuthResponseListener listener = null;
    /**
     * Created only in setParameters; start() throws NullPointerException if setParameters has not
     * run.
     */
    private IngenicoOperation operation = null;

    //injected data
    private DefaultTransactionFlow flow;

    //stored data
    private IngenicoEmvAuthorizationResponse emvAuthorizationResponse = null;
    private boolean shouldDisplayAuthResult;
    private ECLExtraChargeType cardReaderExtraChargeType;
    private ECLCardReaderTransactionOrigin origin;

    public void setParameters(
        IngenicoRbaWrapper theWrapper,
        DefaultTransactionFlow theFlow,
        IngenicoEmvAuthorizationResponse emvAuthorizationResponse,
        boolean shouldDisplayAuthResult,
        ECLExtraChargeType cardReaderExtraChargeType,
        TransactionFlowEmvAuthResponseListener transactionFlowEmvAuthResponseListener,
        ECLCardReaderTransactionOrigin origin)
    {
        this.flow = theFlow;
        this.emvAuthorizationResponse = emvAuthorizationResponse;
        this.shouldDisplayAuthResult = shouldDisplayAuthResult;
        this.cardReaderExtraChargeType = cardReaderExtraChargeType;
        this.listener = transactionFlowEmvAuthResponseListener;
        this.origin = origin;
        // Registering this state is what routes onEmvAuthResponseStarted and
        // onEmvAuthResponseFailure back here.
        this.operation = new IngenicoOperation(theWrapper);
        operation.setEmvAuthResponseListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_AUTH_RESPONSE;
    }

    @Override
    public void start() {
      processResponse();
    }

    private void processResponse() {
        // Either show the authorization result screen, or send the response on to the card reader
        if (shouldDisplayAuthResult) {
            IngenicoPredefinedMessageType messageType = determinePredefinedMessage();

            // On-demand transactions show the result for a fixed short time
            int displayTime =
                (origin == ECLCardReaderTransactionOrigin.ON_DEMAND)
                    ? 2 : messageType.getDisplayTime();
            // The delay chosen above (2 seconds for ON_DEMAND, otherwise the message type's own
            // time) is not part of this request. It goes only to gotoNextStateAfterDelay below.
            operation.showPredefinedMessage(
                new IngenicoShowPredefinedMessageRequest(
                    messageType, Integer.valueOf(-1)),
                null);

            // Move on once the message has been displayed for displayTime seconds
            flow.gotoNextStateAfterDelay(this, displayTime);
        } else {
            // In this branch the state does not advance by itself. What happens next depends on
            // the listener callbacks registered in setParameters.
            operation.sendEmvAuthResponse(emvAuthorizationResponse);
        }
    }

    /**
     * Within the approved branch, PARTIALLY_APPROVED is checked before the surcharge, so it shows
     * the partial message regardless of surcharge status. A full approval shows the
     * without-surcharge message only when the charge type is CREDIT_SURCHARGE and the host reports
     * the surcharge DECLINED. Any result that isApproved rejects maps to TXN_DECLINED.
     */
    private IngenicoPredefinedMessageType determinePredefinedMessage() {
        if (ECLTransactionAuthorizationResult.isApproved(emvAuthorizationResponse.getTransactionAuthorizationResult()))
        {
            if (emvAuthorizationResponse.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                return IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED;
            }

            if (cardReaderExtraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE
                && emvAuthorizationResponse.getSurchargeStatus() == ECLSurchargeStatus.DECLINED)
            {
                return IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE;
            } else {
                return IngenicoPredefinedMessageType.TXN_APPROVED;
            }
        } else {
            return IngenicoPredefinedMessageType.TXN_DECLINED;
        }
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // Form-entry replies are only checked and logged; a non-SUCCESS exit status does not stop
        // the delayed advance.
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);
            if (exitStatus != IngenicoShowFormExitStatus.SUCCESS) {
                commerceLogger.warn("EmvAuthResponseTransactionState.handleRbaCallbackMessage - unsuccessful form response: {}", exitStatus);
            }
        }
        else if (messageId != MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE) {
            // M33_04 replies get no handling in this state and never reach the base class; every
            // other message does.
            super.handleRbaMessage(messageId);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////// IngenicoEmvAuthResponseOperationListener methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onEmvAuthResponseStarted() {
        // A started notification from the operation is reported to the flow as success.
        listener.onEmvAuthResponseSuccess();
    }

    @Override
    public void onEmvAuthResponseFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        listener.onEmvAuthResponseFailure(ingenicoRbaWrapperError);
    }
}
