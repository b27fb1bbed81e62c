package com.fenterio.commerce.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers shared by the commerce layer and the terminal driver.
 */
public final class ECLStringUtil {

    /** Eight digits in a row, as in the yyyyMMdd date that BMS file names carry. */
    private static final Pattern DATE_YYYYMMDD = Pattern.compile("\\d{8}");

    private ECLStringUtil() {
    }

    /**
     * @param value     the string to check
     * @param trimFirst whether surrounding white space is removed before the emptiness check, so a
     *                  blank string counts as empty
     * @return true if value is null or empty
     */
    public static boolean isNullOrEmpty(String value, boolean trimFirst) {
        if (value == null) {
            return true;
        }
        return trimFirst ? value.trim().isEmpty() : value.isEmpty();
    }

    /**
     * Turns a string of hex digit pairs into the ASCII text that the bytes stand for, e.g. "4142" into
     * "AB". An odd trailing digit is ignored.
     *
     * @return the text, or the value itself if it is null or empty
     * @throws NumberFormatException if the value holds a character that is not a hex digit
     */
    public static String convertToAsciiFromHex(String hexValue) {
        if (isNullOrEmpty(hexValue, false)) {
            return hexValue;
        }
        StringBuilder ascii = new StringBuilder(hexValue.length() / 2);
        for (int i = 0; i + 1 < hexValue.length(); i += 2) {
            ascii.append((char) Integer.parseInt(hexValue.substring(i, i + 2), 16));
        }
        return ascii.toString();
    }

    /**
     * Takes the date out of a file name that carries it as yyyyMMdd, e.g. "CERT_20240131.pem" gives
     * "20240131". The first run of eight digits is taken.
     *
     * @return the eight digits, or an empty string if the name is null or holds no such run
     */
    public static String getDateYYYYMMDD(String fileName) {
        if (fileName == null) {
            return "";
        }
        Matcher matcher = DATE_YYYYMMDD.matcher(fileName);
        return matcher.find() ? matcher.group() : "";
    }
}
