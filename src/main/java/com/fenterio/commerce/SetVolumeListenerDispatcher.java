package com.fenterio.commerce;

/**
 * Binds the set volume listener to DeviceOperationDispatchListener, with ECLTransactionProgress as
 * its second type argument.
 */
public class SetVolumeListenerDispatcher extends DeviceOperationDispatchListener<ECLCardReaderSetVolumeListener, ECLTransactionProgress> {

    SetVolumeListenerDispatcher(ECLCardReaderSetVolumeListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
