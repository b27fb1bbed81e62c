package com.fenterio.commerce;

/**
 * Re-posts the receipt text and the receipt results onto the caller's queue. The formatting
 * values (alignment bytes, line width) are read from the listener at once, on the calling thread,
 * because the formatter needs them while it writes.
 */
class ReceiptContentListenerProxy extends ReceiptProcessingListenerProxy implements ECLReceiptContentListener {

    private final ECLReceiptContentListener contentListener;

    ReceiptContentListenerProxy(ECLReceiptContentListener theListener, ECLDispatcher theQueue) {
        super(theListener, theQueue);
        contentListener = theListener;
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return contentListener.getLeftAlignmentBytes();
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return contentListener.getRightAlignmentBytes();
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return contentListener.getCenterAlignmentBytes();
    }

    /**
     * Without a listener the default width applies.
     */
    @Override
    public int getNumberOfCharactersPerLine() {
        return (contentListener != null) ? contentListener.getNumberOfCharactersPerLine() : 0;
    }

    @Override
    public void notifyReceiptContents(final ECLReceiptInterface receipt, final String contents) {
        post(() -> contentListener.notifyReceiptContents(receipt, contents));
    }
}
