package com.fenterio.terminal.ingenico.util;

/**
 * Conversions between bytes and their hexadecimal text, as used for EMV tag values.
 */
public final class HexDataUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexDataUtil() {
    }

    /**
     * Two upper-case hex digits per byte, e.g. {0x1E, 0x03} gives "1E03". Null gives null.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * Reads two hex digits (either case) per byte, e.g. "0a1B" gives {0x0A, 0x1B}. Null, an odd
     * number of digits or a non-hex character gives null.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hexString.charAt(i * 2), 16);
            int low = Character.digit(hexString.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Four binary digits per hex digit, padded on the left with zeros to at least the given number
     * of bits: "81" gives "10000001", and "5" with 8 bits gives "00000101". Null or a non-hex
     * character gives null.
     */
    public static String hexStringToBinaryString(String hexString, int bits) {
        if (hexString == null) {
            return null;
        }
        StringBuilder binary = new StringBuilder(Math.max(bits, hexString.length() * 4));
        for (int i = 0; i < hexString.length(); i++) {
            int digit = Character.digit(hexString.charAt(i), 16);
            if (digit < 0) {
                return null;
            }
            for (int bit = 3; bit >= 0; bit--) {
                binary.append((digit >> bit) & 1);
            }
        }
        while (binary.length() < bits) {
            binary.insert(0, '0');
        }
        return binary.toString();
    }
}
