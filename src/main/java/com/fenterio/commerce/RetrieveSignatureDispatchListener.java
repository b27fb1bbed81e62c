package com.fenterio.commerce;

/**
 * Posts the signature retrieval callbacks to the dispatcher; the completed result is the
 * ECLSignatureData.
 */
public class RetrieveSignatureDispatchListener extends DeviceOperationDispatchListener<ECLCardReaderRetrieveSignatureListener, ECLSignatureData> {

    RetrieveSignatureDispatchListener(ECLCardReaderRetrieveSignatureListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
