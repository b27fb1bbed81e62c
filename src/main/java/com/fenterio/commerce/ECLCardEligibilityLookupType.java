/*
 * Lists the kinds of card eligibility lookup: credit surcharge, service fee and DCC.
 */
package com.fenterio.commerce;

public enum  ECLCardEligibilityLookupType {
    CREDIT_SURCHARGE,
    SERVICE_FEE,
    DCC
}
