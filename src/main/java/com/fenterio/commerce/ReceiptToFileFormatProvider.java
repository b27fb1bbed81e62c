/*
 * Supplies receipt formatting that adds no control bytes: each formatting, feed, color and image
 * call returns an empty array, the bitmap converters return null, and the width is fixed.
 * getReceiptTextInterface builds a ReceiptTextWriter over a new in-memory byte stream from this
 * provider's width, its empty left and right alignment bytes and UTF-8, so the writer produces
 * plain text.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * This is a dummy receipt format provider that adds no formatting bytes.
 */
public class ReceiptToFileFormatProvider implements FormatProvider {

    /**
     * Passed to the writer as its line width, so text wraps after 50 characters.
     */
    private static final int defaultWidth = 50;

    @Override
    public byte[] getInitialFormattingBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getFeedBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getEmphasizedText(boolean modeOn) {
        return new byte[0];
    }

    @Override
    public byte[] getBigFontBytes(boolean modeOn) {
        return new byte[0];
    }

    @Override
    public byte[] getColorBytes(Color color) {
        return new byte[0];
    }

    @Override
    public int getWidthInCharacters() {
        return defaultWidth;
    }

    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean alignToScreenWidth) {
        return new byte[0];
    }

    @Override
    public Bitmap convertBase64ToBitmap(String base64EncodedImage) {
        return null;
    }

    @Override
    public Bitmap convertSigBin2ToBitmap(String sigBin2Image) {
        return null;
    }

    @Override
    public Charset getCharset() {
        return Charset.forName("UTF-8");
    }

    @Override
    public ReceiptTextInterface getReceiptTextInterface() {
        // A new writer and stream are built on each call, so text written through one writer never
        // shows up in another.
        return new ReceiptTextWriter(
                new ByteArrayOutputStream(),
                this.getWidthInCharacters(),
                this.getLeftAlignmentBytes(),
                this.getRightAlignmentBytes(),
                this.getCharset()
        );
    }
}
