package com.fenterio.commerce;

/**
 * Binds the time zone offset listener to DeviceOperationDispatchListener, with
 * ECLTransactionProgress as its second type argument.
 */
public class SetTimeZoneListenerDispatcher extends DeviceOperationDispatchListener<ECLCardReaderSetTimeZoneOffsetFromUTCListener, ECLTransactionProgress> {

    SetTimeZoneListenerDispatcher(ECLCardReaderSetTimeZoneOffsetFromUTCListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
