/*
 * Sends the payment type, together with the stored amount, to the card reader. initialize fixes
 * the payment type and registers this state as the operation's listener, then start sends the
 * request with its third argument set to false. The outcome comes only from the operation
 * callbacks: a start is reported to the flow listener as success straight away, and a failure is
 * forwarded unchanged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionPaymentTypeOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionPaymentTypeListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class SetTxnPaymentTypeTransactionState extends BaseTransactionState implements IngenicoSetTransactionPaymentTypeOperationListener {

    private IngenicoPaymentType paymentType;
    private TransactionFlowSetTransactionPaymentTypeListener listener = null;
    private IngenicoOperation operation = null;
    /**
     * Stays null unless setAmount runs before start; whatever value is held is passed to the
     * operation as is.
     */
    private ECLMoney amount = null;

    public SetTxnPaymentTypeTransactionState() {
    }

    public void initialize(IngenicoRbaWrapper theWrapper, IngenicoPaymentType paymentType, TransactionFlowSetTransactionPaymentTypeListener transactionFlowSetTransactionPaymentTypeListener) {
        this.paymentType = paymentType;
        listener = transactionFlowSetTransactionPaymentTypeListener;
        operation = new IngenicoOperation(theWrapper);
        operation.setTransactionPaymentTypeListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_PAYMENT_TYPE;
    }

    @Override
    public void start() {
        sendPaymentType();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // RBA messages are ignored in this state
    }

    public void setAmount(ECLMoney transactionAmount) {
        amount = transactionAmount;
    }

    private void sendPaymentType() {
        operation.setTransactionPaymentType(paymentType, amount, false);
    }

    @Override
    public void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        listener.onSetTransactionPaymentTypeFailure(ingenicoRbaWrapperError);
    }

    /**
     * Success is reported as soon as the operation has started, without waiting for any reply from
     * the reader.
     */
    @Override
    public void onSetTransactionPaymentTypeStarted() {
        listener.onSetTransactionPaymentTypeSuccess();
    }

}
