package com.fenterio.commerce;

/**
 * Posts the PIN retrieval callbacks to the dispatcher; the completed result is the
 * ECLCardReaderPin.
 */
public class RetrievePinDispatchListener extends DeviceOperationDispatchListener<ECLCardReaderRetrievePinListener, ECLCardReaderPin> {

    RetrievePinDispatchListener(ECLCardReaderRetrievePinListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
