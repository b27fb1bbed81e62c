package com.fenterio.commerce;

/**
 * Receives a receipt as text, and gives the line width and alignment bytes to format it with.
 */
public interface ECLReceiptContentListener extends ECLReceiptProcessingListener {

    byte[] getLeftAlignmentBytes();

    byte[] getRightAlignmentBytes();

    byte[] getCenterAlignmentBytes();

    /**
     * A value of zero or less means the default width.
     */
    int getNumberOfCharactersPerLine();

    void notifyReceiptContents(ECLReceiptInterface receipt, String contents);
}
