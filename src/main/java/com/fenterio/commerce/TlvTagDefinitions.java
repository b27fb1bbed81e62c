package com.fenterio.commerce;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * EMV tags an application may describe through ECLCommerce.replaceCustomTlvList. These are the
 * two-byte tags EMV leaves to proprietary use, so none of them has a standard meaning: the payment
 * system proprietary tags 9F50 to 9F7F and the private class tags DF01 to DF7F. Tags are written as
 * upper-case hex text, like the other tag constants.
 */
final class TlvTagDefinitions {

    static final Set<String> CUSTOMIZABLE_TAGS;

    static {
        Set<String> tags = new LinkedHashSet<>();
        for (int secondByte = 0x50; secondByte <= 0x7F; secondByte++) {
            tags.add(String.format("9F%02X", secondByte));
        }
        for (int secondByte = 0x01; secondByte <= 0x7F; secondByte++) {
            tags.add(String.format("DF%02X", secondByte));
        }
        CUSTOMIZABLE_TAGS = Collections.unmodifiableSet(tags);
    }

    private TlvTagDefinitions() {
    }
}
