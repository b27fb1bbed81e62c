/*
 * A transaction flow state that hands the prepared EMV authorization request to the flow's
 * listener as soon as it starts. setParameters stores the request, the listener and the
 * transaction type. start passes the request on unchanged, and getTransactionType exposes the
 * stored type. Every RBA message goes to the base class handling.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthRequestListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthRequestState extends BaseTransactionState {

    private IngenicoEmvAuthorizationRequest emvAuthorizationRequest;
    private TransactionFlowEmvAuthRequestListener listener = null;
    /**
     * Null until setParameters runs; getTransactionType returns whatever was stored there,
     * including null.
     */
    private IngenicoTransactionType transactionType = null;

    /**
     * Must be called before start(); with no listener set, notifyAuthRequest throws
     * NullPointerException.
     */
    public void setParameters(
        IngenicoEmvAuthorizationRequest emvAuthorizationRequest,
        TransactionFlowEmvAuthRequestListener transactionFlowEmvAuthRequestListener,
        IngenicoTransactionType transactionType)
    {
        this.emvAuthorizationRequest = emvAuthorizationRequest;
        this.listener = transactionFlowEmvAuthRequestListener;
        this.transactionType = transactionType;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_AUTH_REQUEST;
    }

    @Override
    public void start() {
      notifyAuthRequest();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
       super.handleRbaMessage(messageId);
    }

    public IngenicoTransactionType getTransactionType() {
        return transactionType;
    }

    private void notifyAuthRequest() {
        listener.onEmvAuthRequestDataAvailable(emvAuthorizationRequest);
    }
}
