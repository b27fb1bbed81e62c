package com.fenterio.terminal.ingenico.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Assorted string utils.
 */
public final class StringUtil {

    /**
     * UTF 8 Character encoding type
     * */
    public static final Charset utf8Charset = StandardCharsets.UTF_8;

    /**
     * Indicates whether the specified argument is not null and not whitespace.
     *
     * @param str - string to check
     * @return - true if the string is not null, not empty, and not whitespace, else returns false
     */
    public static boolean isNotBlank(String str) {
        // trim only removes characters up to U+0020, so other Unicode spaces count as content.
        return str != null && !str.trim().isEmpty();
    }

    public static String removeWhitespace(String value) {
        // "\s" matches only ASCII whitespace. A null value throws NullPointerException.
        return value.replaceAll("\\s", "");
    }

}
