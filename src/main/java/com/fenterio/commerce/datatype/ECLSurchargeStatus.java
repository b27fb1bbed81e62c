package com.fenterio.commerce.datatype;

/**
 * Surcharge Status - this specifies whether the surcharge was applied, not applied or declined.
 */
public enum ECLSurchargeStatus {
    /**
     * No status has been set
     */
    UNSET,

    /**
     * Surcharge was applied to the transaction
     */
    APPLIED,

    /**
     * Surcharge was not applied to the transaction
     */
    NOT_APPLIED,

    /**
     * Surcharge was declined
     */
    DECLINED

}
