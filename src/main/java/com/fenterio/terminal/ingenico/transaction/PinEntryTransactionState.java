/*
 * Runs PIN entry on the card reader. initialize builds an operation bound to the wrapper and
 * registers this state as its PIN-entry listener. start then sends a request carrying the stored
 * account number, and the operation reports back through onPinEntryStarted or onPinEntryFailure.
 * When an M31 message arrives, the operation's response status decides the outcome: PIN data is
 * built from the wrapper and handed to the flow listener, or the status is mapped to a PIN entry
 * error and reported as a failure. Any other message is only logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPinDataFactory;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinEntryOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPinEntryListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class PinEntryTransactionState extends BaseTransactionState implements IngenicoPinEntryOperationListener {

    /**
     * Builds the PIN data from the wrapper once the reader reports that a PIN was entered.
     */
    private final IngenicoPinDataFactory pinDataExtractor = new IngenicoPinDataFactory();
    private IngenicoRbaWrapper rbaWrapper;
    private TransactionFlowPinEntryListener pinEntryListener = null;
    private IngenicoOperation operation = null;
    private String accountNumber = null;

    public PinEntryTransactionState() {
    }

    public void initialize(IngenicoRbaWrapper theWrapper, TransactionFlowPinEntryListener transactionFlowPinEntryListener) {
        pinEntryListener = transactionFlowPinEntryListener;
        rbaWrapper = theWrapper;
        // The operation reports back to this state, so initialize must run before start
        // or any RBA message; until then operation is null.
        operation = new IngenicoOperation(theWrapper);
        operation.setPinEntryListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.PIN_ENTRY;
    }

    @Override
    public void start() {
        sendPinEntryRequest();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M31_PIN_ENTRY) {
            // Each named failure status maps one-to-one onto a PinEntryError, while UNKNOWN falls
            // back to the general error.
            IngenicoPinEntryResponseStatus responseStatus = operation.getPinEntryResponseStatus();
            switch (responseStatus) {
                case PIN_ENTERED:
                    notifyPinDataAvailable();
                    break;
                case PIN_TOO_SHORT:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.PinLengthTooShort);
                    break;
                case REQUEST_DECLINED:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.RequestDeclined);
                    break;
                case CANCELLED_ON_DEVICE:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.CancelledOnDevice);
                    break;
                case ACCOUNT_NUMBER_MISMATCH:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.AccountNumberMismatch);
                    break;
                case PIN_KEY_PRESSED:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.PinKeyPressed);
                    break;
                case INVALID_KEY_INDEX:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.InvalidKeyIndex);
                    break;
                case INVALID_PROMPT:
                    onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.InvalidPrompt);
                    break;
                case UNKNOWN:
                    onPinEntryFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
                    break;
                // A status not listed above fires no callback at all, neither data nor failure.
                default:
                    break;
            }
        } else {
            logUnhandledMessage(messageId);
        }
    }

    /**
     * Read when the request is built, so it must be set before start runs; a null value
     * is passed on as is.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    private void sendPinEntryRequest() {
        IngenicoPinEntryRequest request = new IngenicoPinEntryRequest();
        request.setAccountNumber(accountNumber);
        operation.startPinEntry(request);
    }

    private void notifyPinDataAvailable() {
        // The listener is optional on this path; without one the extracted PIN data is simply
        // discarded.
        IngenicoPinData pinData = pinDataExtractor.getPinData(rbaWrapper);
        if (pinEntryListener != null) {
            pinEntryListener.onPinEntryDataAvailable(pinData);
        }
    }

    /**
     * Forwards the error unchanged to the flow listener, whether it came from the operation
     * directly or from the status mapping in handleRbaMessage.
     */
    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        pinEntryListener.onPinEntryFailure(ingenicoRbaWrapperError);
    }

    /**
     * Called by the operation once the request has started, and turned into a PIN_ENTRY_STARTED
     * status update for the flow.
     */
    @Override
    public void onPinEntryStarted() {
        pinEntryListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_ENTRY_STARTED);
    }
}
