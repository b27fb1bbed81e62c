/*
 * Reports the cardholder verification applied, with UNKNOWN and FAILED outcomes and two separate
 * no-verification cases: not required and not performed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince (Version = "3.0.0")
public enum ECLCardholderVerificationMethod
{
    UNKNOWN, FAILED, PIN, SIGNATURE, PIN_AND_SIGNATURE, NO_CVM_REQUIRED,
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add) NO_CVM_PERFORMED
}
