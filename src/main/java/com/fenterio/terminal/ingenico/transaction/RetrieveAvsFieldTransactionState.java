/*
 * Collects the cardholder ZIP code for AVS by showing a single zip code prompt on the card reader.
 * The prompt's value is passed to the listener as the CARDHOLDER_ZIP field, and its status updates
 * are forwarded. Its finish or error ends the state: an unsupported feature counts as a normal
 * finish, while any other error is logged and reported as a retrieval failure.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowRetrieveAvsFieldListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

class RetrieveAvsFieldTransactionState extends BaseTransactionState {
    private DefaultTransactionFlow transactionFlow;
    protected IngenicoRbaWrapper wrapper;
    private TransactionFlowRetrieveAvsFieldListener listener = null;
    private AdditionalPrompt zipPrompt;

    public void initialize(DefaultTransactionFlow transactionFlow, IngenicoRbaWrapper theWrapper, TransactionFlowRetrieveAvsFieldListener transactionFlowRetrieveAvsFieldListener) {
        this.transactionFlow = transactionFlow;
        wrapper = theWrapper;
        listener = transactionFlowRetrieveAvsFieldListener;
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // Relies on start having created zipPrompt before any RBA message arrives.
        zipPrompt.handleRbaCallbackMessage(messageId);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.AVS_FIELD_RETRIEVAL;
    }

    @Override
    public void start() {
        // A new prompt is built on each start, so a restarted state does not keep the previous
        // prompt or its listener.
        zipPrompt = new ZipCodePrompt(zipCode -> listener.avsFieldDataRetrieved(ECLAVSField.CARDHOLDER_ZIP, zipCode));
        zipPrompt.setListener(new AdditionalPromptListener() {
            @Override
            public void onPromptStatus(IngenicoRbaWrapperStatus status) {
                listener.avsFieldRetrievalStatus(status);
            }

            @Override
            public void onPromptFinished() {
                listener.onStateFinished();
            }

            @Override
            public void onPromptError(IngenicoRbaWrapperError error) {
                // A device that cannot show the prompt finishes the state normally with no ZIP
                // reported, so the flow continues without the field.
                if (error == IngenicoRbaWrapperError.GeneralError.UnsupportedFeature) {
                    commerceLogger.info("RetrieveAvsFieldTransactionState.start - skipped AVS field retrieval: unsupported for device");
                    listener.onStateFinished();
                } else {
                    commerceLogger.error("RetrieveAvsFieldTransactionState.start - failed due to error: {}", error);
                    // A cancel on the device also runs the device-specific cancel handling on the
                    // flow before the failure is reported.
                    if (error == IngenicoRbaWrapperError.CardReadError.CancelledOnDevice) {
                        DeviceOperationSelector.INSTANCE.getOperation().operateUponAdditionalPromptCancel(transactionFlow);
                    }
                    listener.failedToRetrieveAvsField();
                }
            }
        });
        zipPrompt.displayPromptOnCardReader(new IngenicoOperation(wrapper));
    }
}
