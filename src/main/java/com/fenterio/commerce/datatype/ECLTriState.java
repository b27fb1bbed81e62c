package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Three-valued flag. UNKNOWN keeps "not determined" distinct from NO.
 */
@SupportedSince(Version = "3.0.0")
public enum ECLTriState
{
    /**
     * Indicates the control is in an unknown state.
     */
    UNKNOWN,

    /**
     * Indicates the control is in an on or affirmative state.
     */
    YES,

    /**
     * Indicates the control is in an off or negative state.
     */
    NO
}
