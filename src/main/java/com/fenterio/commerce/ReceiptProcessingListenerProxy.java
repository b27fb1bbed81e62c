package com.fenterio.commerce;

/**
 * Re-posts the receipt results onto the caller's queue. Without a queue the results are delivered
 * on the calling thread; without a listener they are dropped.
 */
class ReceiptProcessingListenerProxy implements ECLReceiptProcessingListener {

    private final ECLReceiptProcessingListener listener;
    private final ECLDispatcher queue;

    ReceiptProcessingListenerProxy(ECLReceiptProcessingListener theListener, ECLDispatcher theQueue) {
        listener = theListener;
        queue = theQueue;
    }

    protected void post(Runnable runnable) {
        if (listener != null) {
            TransactionListenerProxy.postOrRun(queue, runnable);
        }
    }

    @Override
    public void receiptDidSucceed(final ECLReceiptInterface receipt, final ECLReceiptOutputType outputType) {
        post(() -> listener.receiptDidSucceed(receipt, outputType));
    }

    @Override
    public void receiptDidFail(final ECLReceiptInterface receipt, final ECLReceiptOutputType outputType, final ECCError error) {
        post(() -> listener.receiptDidFail(receipt, outputType, error));
    }
}
