/*
 * Sends the transaction amount to the card reader and finishes the state when the reader answers
 * with M13. initialize creates an operation and registers this state for its started and failure
 * callbacks. setAmount supplies the amount, start sends it, and failures are passed straight to
 * the flow listener. FinalAmountTransactionState reuses this whole sequence and only changes the
 * reported state.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionAmountOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionAmountListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class SetTxnAmountTransactionState extends BaseTransactionState implements IngenicoSetTransactionAmountOperationListener {

    private ECLMoney amount = null;
    private TransactionFlowSetTransactionAmountListener listener = null;
    private IngenicoOperation operation = null;

    public SetTxnAmountTransactionState() {
    }

    public void initialize(IngenicoRbaWrapper theWrapper, TransactionFlowSetTransactionAmountListener transactionFlowSetTransactionAmountListener) {
        listener = transactionFlowSetTransactionAmountListener;
        operation = new IngenicoOperation(theWrapper);
        operation.setTransactionAmountListener(this);
    }

    /**
     * Must be set before start, since sendAmount dereferences the amount.
     */
    public void setAmount(ECLMoney transactionAmount) {
        amount = transactionAmount;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_AMOUNT;
    }

    @Override
    public void start() {
        sendAmount();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M13_AMOUNT) {
            listener.onStateFinished();
        } else {
            logUnhandledMessage(messageId);
        }
    }

    private void sendAmount() {
        operation.setTransactionAmount(amount.getAmount());
    }

    @Override
    public void onSetTransactionAmountFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        listener.onSetTransactionAmountFailure(ingenicoRbaWrapperError);
    }

    @Override
    public void onSetTransactionAmountStarted() {
        // When the configuration helper reports isAxiumDevice, nothing is signalled at start; the
        // state then only finishes through the M13 message.
        if (!IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            listener.onSetTransactionAmountSuccess();
        }
    }

}
