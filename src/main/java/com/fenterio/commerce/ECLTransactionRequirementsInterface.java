package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * This interface defines if something is or isn't required.
 */
@SupportedSince(Version = "2.4.0")
public interface ECLTransactionRequirementsInterface {

    /**
     * Returns true if the gateway requires that a tax value be passed in.
     *
     * Tax, if used, must be nonnegative.
     * This value has no meaning until the account info is retrieved.
     *
     * @return true if a tax value is required.
     */
    public boolean isTaxRequired();

    /**
     * Returns true if the gateway requires that a gratuity value be passed in.
     *
     * Gratuity, if used, must be nonnegative.
     * This value has no meaning until the account info is retrieved.
     *
     * @return true if a gratuity value is required.
     */
    public boolean isGratuityRequired();

    /*
     * Discount has no meaning until the account info is retrieved.
     *
     * @return true if a discount value is required.
     */
    public boolean isDiscountRequired();

    /**
     * Returns true if the ECLPreAuthTransaction.isPartialApprovalAllowed must be set.
     *
     * When False, ECLPreAuthTransaction.isPartialApprovalAllowed must not be set.
     *
     * This value has no meaning until the account info is retrieved.
     *
     * @return true if the ECLPreAuthTransaction.isPartialApprovalAllowed must be set, otherwise False.
     */
    @SupportedSince(Version = "6.6.0")
    public boolean requiresSpecifyingIsPartialApprovalAllowed();
}
