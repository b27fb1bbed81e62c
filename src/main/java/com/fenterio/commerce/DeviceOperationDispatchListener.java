package com.fenterio.commerce;

/**
 * Wraps a card reader operation listener so that each of its three callbacks is posted to the
 * dispatcher instead of running on the thread that reported it. The per-operation dispatchers
 * extend this class and bind the listener type and the result type.
 */
public class DeviceOperationDispatchListener<L extends ECLCardReaderOperationListener<R>, R> implements ECLCardReaderOperationListener<R> {
    protected final L listener;
    protected final ECLDispatcher dispatcher;

    DeviceOperationDispatchListener(L listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void deviceOperationCompleted(final ECLCardReaderInterface cardReader, final R result) {
        dispatcher.postRunnable(() -> listener.deviceOperationCompleted(cardReader, result));
    }

    @Override
    public void deviceOperationProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress progress) {
        dispatcher.postRunnable(() -> listener.deviceOperationProgress(cardReader, progress));
    }

    @Override
    public void deviceOperationError(final ECLCardReaderInterface cardReader, final ECCError error) {
        dispatcher.postRunnable(() -> listener.deviceOperationError(cardReader, error));
    }
}
