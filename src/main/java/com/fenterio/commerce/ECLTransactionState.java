package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Identifies transaction states.
 */
@SupportedSince(Version = "2.4.0")
public enum ECLTransactionState {

    /**
     * Transaction has not been sent to the gateway.
     */
    UNCOMMITTED,
    /**
     * Transaction has been committed.
     */
    COMMITTED,
    /**
     * Transaction has been partially committed.
     */
    PARTIALLY_COMMITTED,
    /**
     * Transaction has been voided.
     */
    VOID,
    /**
     * Transaction is on hold.
     */
    HOLD,
    /**
     * Transaction is under review by gateway vendor.
     */
    UNDER_REVIEW,
    /**
     * Transaction was denied by a post-authorization rule.
     */
    FAILED_DUE_TO_POST_AUTH_RULE,
    /**
     * Transaction was denied by a pre-authorization rule.
     */
    FAILED_DUE_TO_PRE_AUTH_RULE,
    /**
     * Transaction was denied by a fraud check.
     */
    FAILED_DUE_TO_FRAUD_PREVENTION,
    /**
     * Unknown value.
     */
    UNKNOWN;

    /**
     * Returns: true if the parameter is ECLTransactionState.committed, otherwise false.
     *
     * @param stateToCheck Any ECLTransactionState value.
     * @return true if committed, otherwise false.
     */
    public static boolean isCommitted(ECLTransactionState stateToCheck) {
        // Only COMMITTED gives true. PARTIALLY_COMMITTED and every other state give false. A null
        // argument also gives false, because the test is a plain reference comparison.
        return (stateToCheck == COMMITTED);
    }
}
