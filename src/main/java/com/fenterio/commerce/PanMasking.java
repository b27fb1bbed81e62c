/*
 * Replaces all but the final four characters of a trimmed string with asterisks.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

/**
 * Mask a PAN (card number) except for the last group of four digits.
 */
public class PanMasking {
    private static final int VISIBLE_DIGITS = 4;

    private PanMasking() {
        // no-op
    }

    public static String maskPan(String originalPan) {
        // Null and empty input is returned exactly as given.
        if (ECLStringUtil.isNullOrEmpty(originalPan, true)) {
            return originalPan;
        }

        String panWithoutWhiteSpace = originalPan.trim();
        int panWithoutWhiteSpaceLength = panWithoutWhiteSpace.length();
        // Four characters or fewer are returned trimmed but not masked.
        if (panWithoutWhiteSpaceLength <= VISIBLE_DIGITS) {
            return panWithoutWhiteSpace;
        }

        StringBuilder maskedPan = new StringBuilder();
        // Every character before the last four becomes '*', inner spaces included: "1234 5678
        // 9012" (14 characters) gives ten asterisks, then "9012".
        for (int idx = 0; idx < panWithoutWhiteSpaceLength - VISIBLE_DIGITS; idx++) {
            maskedPan.append('*');
        }
        maskedPan.append(panWithoutWhiteSpace.substring(panWithoutWhiteSpaceLength - VISIBLE_DIGITS));
        return maskedPan.toString();
    }

}
