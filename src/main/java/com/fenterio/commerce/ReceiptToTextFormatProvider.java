/*
 * Supplies text-receipt formatting in which the left, right and center alignment bytes come from a
 * receipt content listener, while the feed, emphasis, font, color and image calls return empty
 * arrays. The line width is the listener's characters-per-line when positive, otherwise 50.
 * getReceiptTextInterface reads the width, the alignment bytes and UTF-8 at call time, so each new
 * writer uses the listener's values as they are at that moment.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * This is a receipt provider for text receipts, taking alignment bytes and line width from a receipt content listener
 */
public class ReceiptToTextFormatProvider  implements FormatProvider {

    /**
     * Fallback width used by getWidthInCharacters when the listener gives no usable value.
     */
    private final int defaultWidth = 50;
    private final ECLReceiptContentListener listener;

    /**
     * Package-private, so only code in this package creates the provider; the alignment getters
     * call the listener directly.
     */
    ReceiptToTextFormatProvider(ECLReceiptContentListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] getInitialFormattingBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return listener.getRightAlignmentBytes();
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return listener.getLeftAlignmentBytes();
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return listener.getCenterAlignmentBytes();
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

    /**
     * Gets the printer width in characters
     */
    @Override
    public int getWidthInCharacters() {
        // Zero or a negative count falls back to the default; for example, 0 gives 50 and 42 gives
        // 42.
        if (listener == null || listener.getNumberOfCharactersPerLine() <= 0) {
            return defaultWidth;
        }
        // The listener is asked a second time here, so the width comes from this call, not from
        // the check above.
        return listener.getNumberOfCharactersPerLine();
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
        return new ReceiptTextWriter(
                new ByteArrayOutputStream(),
                this.getWidthInCharacters(),
                this.getLeftAlignmentBytes(),
                this.getRightAlignmentBytes(),
                this.getCharset()
        );
    }
}
