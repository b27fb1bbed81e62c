package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * Supplies the output-specific side of receipt formatting: the command bytes for alignment,
 * emphasis, font size and feed, the line width, image conversion and the text writer that a
 * ReceiptFormatter writes through. A printer answers with its own command set; text and file
 * output answer with no command bytes at all.
 */
public interface FormatProvider {

    /**
     * Print colour for printers that can print more than one colour. No colour is named yet, so
     * single-colour output is all there is.
     */
    enum Color {
    }

    /**
     * Bytes written once at the start of a receipt to put the output into a known state.
     */
    byte[] getInitialFormattingBytes();

    byte[] getRightAlignmentBytes();

    byte[] getLeftAlignmentBytes();

    byte[] getCenterAlignmentBytes();

    /**
     * Bytes written at the end of a receipt, such as paper feed and cut.
     */
    byte[] getFeedBytes();

    byte[] getEmphasizedText(boolean modeOn);

    byte[] getBigFontBytes(boolean modeOn);

    byte[] getColorBytes(Color color);

    int getWidthInCharacters();

    /**
     * @param alignToScreenWidth true to scale the image to the full print width
     */
    byte[] getPrintImageBytes(Bitmap bitmap, boolean alignToScreenWidth);

    Bitmap convertBase64ToBitmap(String base64EncodedImage);

    Bitmap convertSigBin2ToBitmap(String sigBin2Image);

    Charset getCharset();

    /**
     * Each call returns a new writer with no text in it.
     */
    ReceiptTextInterface getReceiptTextInterface();
}
