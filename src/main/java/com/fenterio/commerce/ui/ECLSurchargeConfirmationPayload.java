package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 *   ECLSurchargeConfirmationPayload.java
 *   Contains data for a REQ from the CSDK Framework to libECL requesting that the user confirm or reject their card
 *   being surcharged
 */
public class ECLSurchargeConfirmationPayload {
    public final ECLExtraChargeInfo extraChargeInfo;
    public final ECLMoney transactionAmount;

    public ECLSurchargeConfirmationPayload() {
        this.extraChargeInfo = null;
        this.transactionAmount = null;
    }

    /**
     * Both values are stored unchecked and may be null, so display code should test them before
     * formatting the surcharge or the amount.
     */
    public ECLSurchargeConfirmationPayload(ECLExtraChargeInfo extraChargeInfo,
                                           ECLMoney transactionAmount) {
        this.extraChargeInfo = extraChargeInfo;
        this.transactionAmount = transactionAmount;
    }
}
