package com.fenterio.commerce;

/**
 * Posts the key update callbacks to the dispatcher. Besides the operation callbacks it forwards
 * the percentage reports of the update as updateKeysPercentComplete.
 */
public class UpdateKeysDispatchListener extends DeviceOperationDispatchListener<ECLCardReaderUpdateKeysListener, ECLCardReaderKeysResult> {

    UpdateKeysDispatchListener(ECLCardReaderUpdateKeysListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }

    /**
     * The reader is not part of the listener callback; the percentage is passed on as reported.
     */
    public void updateKeysProgress(final ECLCardReaderInterface cardReader, final int percentComplete, final ECLCardReaderUpdateOperation operation) {
        dispatcher.postRunnable(() -> listener.updateKeysPercentComplete(percentComplete, operation));
    }
}
