package com.fenterio.commerce;

/**
 * Binds the daily reboot time listener to DeviceOperationDispatchListener, with
 * ECLTransactionProgress as its second type argument.
 */
public class SetDailyRebootTimeListenerDispatcher extends DeviceOperationDispatchListener<ECLCardReaderSetDailyRebootTimeListener, ECLTransactionProgress> {

    SetDailyRebootTimeListenerDispatcher(ECLCardReaderSetDailyRebootTimeListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
