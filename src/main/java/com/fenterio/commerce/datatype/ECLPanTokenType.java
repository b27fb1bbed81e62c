/*
 * Kinds of token an ECLPanToken can carry; PAN is the only constant.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
public enum ECLPanTokenType {
    PAN
}
