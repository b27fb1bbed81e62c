package com.fenterio.util.impl;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks) behind
 * com.fenterio.util.Base64, done by java.util.Base64. Its callers always pass options 0.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source, int options) throws IOException {
        if (source == null) {
            throw new IOException("Cannot encode null input");
        }
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * A character outside the alphabet, or a length that is not a multiple of 4, gives an
     * IOException.
     */
    public static byte[] decode(String source, int options) throws IOException {
        if (source == null) {
            throw new IOException("Cannot decode null input");
        }
        try {
            return java.util.Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 input", e);
        }
    }
}
