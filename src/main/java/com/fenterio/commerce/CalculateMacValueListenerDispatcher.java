package com.fenterio.commerce;

/**
 * Posts the MAC calculation callbacks to the dispatcher. The state machine reports the
 * calculation under its own names, which map onto the operation callbacks of the listener.
 */
public class CalculateMacValueListenerDispatcher extends DeviceOperationDispatchListener<ECLCardReaderCalculateMacValueListener, ECLMacValueData> {

    CalculateMacValueListenerDispatcher(ECLCardReaderCalculateMacValueListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }

    public void cardReaderDidCalculateMacValue(final ECLCardReaderInterface cardReader, final ECLMacValueData macValue) {
        deviceOperationCompleted(cardReader, macValue);
    }

    public void cardReaderCalculateMacValueProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress progress) {
        deviceOperationProgress(cardReader, progress);
    }

    public void cardReaderCalculateMacValueError(final ECLCardReaderInterface cardReader, final ECCError error) {
        deviceOperationError(cardReader, error);
    }
}
