/*
 * Ends a transaction by returning the terminal to ready-to-start mode once no card is inserted.
 * For a non-Axium balance inquiry that has a balance, start does no terminal work at all. While an
 * EMV card is still inserted it leaves the terminal alone; otherwise it issues the ready-to-start
 * reset. Only on Axium devices does this state report transactionFinalized to the flow listener,
 * from either reset callback. The state is not cancellable and does not report that it is waiting
 * for card removal.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;

public class FinalizedTransactionState extends BaseTransactionState {
    private final IngenicoRbaWrapper rbaWrapper;
    private final IngenicoDefaultTransactionFlowListener listener;
    /**
     * Optional; when null, start always goes on to the EMV status check.
     */
    private IngenicoAuthorizationResponse authResponse;

    public FinalizedTransactionState(IngenicoRbaWrapper theWrapper, IngenicoDefaultTransactionFlowListener transactionFlowListener) {
        rbaWrapper = theWrapper;
        listener = transactionFlowListener;
    }

    public void setAuthorizationResponse(IngenicoAuthorizationResponse authorizationResponse) {
        authResponse = authorizationResponse;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.FINALIZED;
    }

    @Override
    public void start() {
        // Example: a balance inquiry with a balance on a non-Axium device returns here with no
        // status check or reset; the same inquiry on Axium continues.
        if ((authResponse != null) && (authResponse.getTransactionType() == IngenicoTransactionType.BALANCE_INQUIRY)
                && (!IngenicoConfigurationHelper.getInstance().isAxiumDevice()) && (authResponse.getAccountBalance() != null)) {

            return;
        }

        IngenicoStatusResponse statusResponse = new IngenicoOperation(rbaWrapper).retrieveEmvStatus();
        // A null status response is treated like no card inserted and leads to the reset.
        if ((statusResponse != null) && (statusResponse.getEmvCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED)) {
            // This branch only logs; no reset is issued and no listener is called from here.
            super.commerceLogger.debug("Card not yet removed, need to wait for it");
        } else {
            super.commerceLogger.debug("Card is not inserted, going to put the pinpad in ready to start mode now");

            new IngenicoOperation(rbaWrapper).putCardReaderInReadyToStartMode(new IngenicoTerminalSoftResetOperationListener() {
                @Override
                public void onTerminalSoftResetFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                    // On Axium a failed reset still reports the transaction as finalized; on other
                    // devices neither callback calls the listener.
                    if (IngenicoConfigurationHelper.getInstance().isAxiumDevice() && listener != null) {
                        listener.transactionFinalized();
                    }
                }

                @Override
                public void onTerminalSoftResetStarted() {
                    if (IngenicoConfigurationHelper.getInstance().isAxiumDevice() && listener != null) {
                        try {
                            // The 300 ms pause runs on the thread that delivers the callback,
                            // before the listener is told; an interrupt is rethrown unchecked, and
                            // the listener is then not called.
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        listener.transactionFinalized();
                    }
                }
            }, false);
        }
    }

    @Override
    public boolean isCancellableState() {
        return false;
    }

    @Override
    public boolean isAwaitingCardRemoval() {
        return false;
    }
}
