/*
 * Funding transaction fixed to the OCT funding type, with no tax, gratuity, discount or partial
 * approval flag. It always refuses receipts through a dedicated error code.
 */
package com.fenterio.commerce;

public class OctFundingTransaction extends Transaction implements ECLOctFundingTransactionInterface {

    public OctFundingTransaction() {
        super(ECLTransactionType.OCT_FUNDING);
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }

    @Override
    public ECLCommerceError checkReceiptSupport() {
        // Returns a new error on every call instead of null, so receipt support is never granted.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSupportedForOctFunding);
    }
}
