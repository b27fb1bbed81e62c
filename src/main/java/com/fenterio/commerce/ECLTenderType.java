package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Identifies core type specializations. This should be
 * used when the concrete type of an {@link ECLTenderInterface}
 * is unknown.
 */
@SupportedSince( Version = "2.4.0" )
public enum ECLTenderType {

    /**
     * The tender type is not known.
     * Applications should not use this to identify a tender.
     * This is used as a fall back when a tender cannot be
     * identified.
     */
    UNKNOWN,

    /**
     * Generic card.
     */
    CARD,

    /**
     * Cash.
     */
    CASH,

    /**
     * Electronic check.
     */
    ELECTRONICCHECK
}
