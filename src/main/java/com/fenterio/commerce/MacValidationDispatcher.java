package com.fenterio.commerce;

/**
 * Posts the MAC validation callbacks to the dispatcher. A failed validation still completes, with
 * false.
 */
public class MacValidationDispatcher extends DeviceOperationDispatchListener<ECLCardReaderValidateMacValueListener, Boolean> {

    MacValidationDispatcher(ECLCardReaderValidateMacValueListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
