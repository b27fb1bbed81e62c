package com.fenterio.commerce;

/**
 * Posts the session key load callbacks to the dispatcher. Completion carries no result, so it is
 * always null.
 */
public class SessionKeyDispatcher extends DeviceOperationDispatchListener<ECLCardReaderLoadSessionKeysListener, Void> {

    SessionKeyDispatcher(ECLCardReaderLoadSessionKeysListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }
}
