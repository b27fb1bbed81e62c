package com.fenterio.commerce;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CurrencyFlagUtil {

    // High surrogate of the regional indicator symbols, and the low surrogate
    // offset that maps an ASCII capital letter onto its regional indicator
    private static final char highSurrogate = 0xd83c;
    private static final char lowSurrogate = 0xdda5;

    /**
     * Uppercase two-letter ISO country codes, plus "EU" added below so euro codes get a flag.
     */
    private static final Set<String> countryCodes =
            new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

    static {
        countryCodes.add("EU");
    }

    /**
     * The first two letters of the currency code are taken as a country. For example, "USD" gives
     * "US", with low surrogates 0xDDFA and 0xDDF8. Null, a length other than three, or an unknown
     * prefix all return null.
     */
    public static String getUnicodeFlagForCurrency(final String currency) {
        if (currency == null || 3 != currency.length()) {
            return null;
        }

        final String flagCode = currency.substring(0, 2);

        if (!countryCodes.contains(flagCode)) {
            return null;
        }

        // Regional indicator symbols for A-Z are in the range 0xDDE6 to 0xDDFF
        final int baseOffset = 0xdda5;

        final char[] chars = new char[] {
                highSurrogate,
                (char)(baseOffset + flagCode.charAt(0)),
                highSurrogate,
                (char)(baseOffset + flagCode.charAt(1)) };

        return new String(chars);
    }

}
