package com.fenterio.commerce;

/**
 * Posts the card data retrieval callbacks to the dispatcher. Mag-stripe and EMV data both
 * complete the operation as ECLCardData.
 */
public class RetrieveCardDataDispatchListener extends DeviceOperationDispatchListener<ECLCardReaderRetrieveCardDataListener, ECLCardData> {

    RetrieveCardDataDispatchListener(ECLCardReaderRetrieveCardDataListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
