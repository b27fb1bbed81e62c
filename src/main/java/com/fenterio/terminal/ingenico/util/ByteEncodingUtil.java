package com.fenterio.terminal.ingenico.util;

import java.util.Base64;

/**
 * Turns binary data into the Base64 text form the terminal takes for MAC data.
 */
public final class ByteEncodingUtil {

    private ByteEncodingUtil() {
    }

    /**
     * Standard Base64 with '=' padding. With wrapLines the text is broken into lines of 76
     * characters separated by CRLF; without it the text is one line. Null gives null.
     */
    public static String encode(byte[] data, boolean wrapLines) {
        if (data == null) {
            return null;
        }
        Base64.Encoder encoder = wrapLines ? Base64.getMimeEncoder() : Base64.getEncoder();
        return encoder.encodeToString(data);
    }
}
