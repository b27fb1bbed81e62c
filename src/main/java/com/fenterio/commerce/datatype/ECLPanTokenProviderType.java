/*
 * Names the provider that issued an ECLPanToken; it types that class's provider field.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
public enum ECLPanTokenProviderType {
    CONVERGE,
    FENTERIO_C2_V1
}
