package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * <h1>ECLAVSField</h1>
 * Defines the various ways that AVS data that are supplied by the cardholder
 *
 */
@SupportedSince(Version = "4.0.0")
public enum ECLAVSField
{
    /** Indicates that AVS cardholder first name has been given. */
    CARDHOLDER_FIRST_NAME,

    /** Indicates that AVS cardholder last name has been given. */
    CARDHOLDER_LAST_NAME,

    /** Indicates that AVS cardholder street address has been given. */
    CARDHOLDER_ADDRESS,

    /** Indicates that AVS cardholder city has been given. */
    CARDHOLDER_CITY,

    /** Indicates that AVS cardholder state has been given. */
    CARDHOLDER_STATE,

    /** Indicates that AVS cardholder zip or postal code is given. */
    CARDHOLDER_ZIP,

    /** Indicates that AVS cardholder country code is given. */
    CARDHOLDER_COUNTRY,

    /** Indicates that AVS cardholder email is given. */
    CARDHOLDER_EMAIL,
}
