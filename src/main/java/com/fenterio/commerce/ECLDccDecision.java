/*
 * Holds the four values a DCC decision can take: UNSET, ACCEPT, REJECT or CANCEL.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "6.5.0")
public enum ECLDccDecision {
    UNSET,
    ACCEPT,
    REJECT,
    CANCEL
}
