/*
 * Enum of extra-charge kinds with two null-tolerant checks: one accepts every non-null value
 * except NONE, the other accepts only the two service-fee kinds.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

public enum ECLExtraChargeType {

    NONE,
    CREDIT_SURCHARGE,
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Update)
    SERVICE_FEE_FIXED_AMOUNT,
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Update)
    SERVICE_FEE_PERCENTAGE;

    public static boolean isKnownType(ECLExtraChargeType extraChargeType){
        return extraChargeType != null && extraChargeType != ECLExtraChargeType.NONE;
    }

    public static boolean isServiceFeeType(ECLExtraChargeType extraChargeType){
        // CREDIT_SURCHARGE passes isKnownType but fails this check, and null fails both checks
        // without throwing.
        return (extraChargeType != null &&
                (extraChargeType == ECLExtraChargeType.SERVICE_FEE_PERCENTAGE ||
                        extraChargeType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT));
    }
}
