/*
 * Lists the card interfaces through which card data can be output, with NONE meaning no such
 * interface.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(
        version = "6.5.0",
        type = ECLApiChangeType.Add
)
public enum ECLCardDataOutputCapability {
    NONE,
    MAGNETIC_STRIPE,
    EMV_CONTACT,
    EMV_CONTACTLESS
}
