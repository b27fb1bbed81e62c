package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;

/**
 * Card reader transaction of the RBA card reader. Beside the details and the outcome it keeps the
 * state machine listener that hears of this transaction and the device transaction flow that runs
 * it, so the handle and cancel calls of RBACardReader can reach both.
 */
class RBACardReaderTransaction extends CardReaderTransaction {

    private StateMachineTransactionStateListener listener;
    private DefaultTransactionFlow transactionFlow;
    /**
     * Pin pad serial number and POS transaction number of the terminal's own authorization request.
     * The default transaction flow does not report them, so they stay null for its transactions and
     * the authorization response goes out without them.
     */
    private String deviceSerialNumber;
    private String rbaTransactionNumber;

    RBACardReaderTransaction(ECLCardReaderTransactionDetails details) {
        super(details);
    }

    StateMachineTransactionStateListener getListener() {
        return listener;
    }

    void setListener(StateMachineTransactionStateListener listener) {
        this.listener = listener;
    }

    DefaultTransactionFlow getTransactionFlow() {
        return transactionFlow;
    }

    void setTransactionFlow(DefaultTransactionFlow transactionFlow) {
        this.transactionFlow = transactionFlow;
    }

    String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    String getRbaTransactionNumber() {
        return rbaTransactionNumber;
    }
}
