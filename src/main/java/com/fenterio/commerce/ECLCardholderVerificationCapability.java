/*
 * Enumerates cardholder verification capabilities: online or offline enciphered PIN, offline
 * plaintext PIN, signature, or no verification.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
public enum ECLCardholderVerificationCapability
{
    PIN_ENCIPHERED_ONLINE,
    PIN_ENCIPHERED_OFFLINE,
    PIN_PLAINTEXT_OFFLINE,
    SIGNATURE,
    NO_CVM
}
