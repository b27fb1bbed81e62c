package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "3.0.0")
public enum ECLCardEntryType {
    /**
     * Card entry type unknown or not specified
     */
    UNSET,

    /**
     * Card entry type unknown
     */
    UNKNOWN,

    /**
     * Card data read from host to sign device via payment cradle and magnetic stripe reader
     */
    SWIPE,

    /**
     * Magnetic stripe data read via contactless reader
     */
    MSD_PROXIMITY,

    /**
     * Card entered manually
     */
    MANUALLY_ENTERED,

    /**
     * Card read from host to sign device via contact smart card reader
     */
    EMV_CONTACT,

    /**
     * Card or other data read from host to sign device via contactless (NFC) reader
     */
    EMV_PROXIMITY,

    /**
     * Device read from host to sign wallet PCI-tokenized payment data
     */
    MOBILE,

    /**
     * Card data provided to ECL is a token
     */
    TOKEN;

    /**
     * True only for chip reads, contact or contactless. MSD_PROXIMITY is also contactless but
     * returns false, as do null and every other value.
     */
    public static boolean isEmv(final ECLCardEntryType type) {

        return type == EMV_CONTACT || type == EMV_PROXIMITY;
    }
}
