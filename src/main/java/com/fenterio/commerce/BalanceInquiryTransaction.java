/*
 * A transaction of type BALANCE_INQUIRY that asks for no tax, gratuity or discount and does not
 * need the caller to say whether partial approval is allowed.
 */
package com.fenterio.commerce;

public class BalanceInquiryTransaction extends Transaction implements ECLBalanceInquiryTransactionInterface {

    public BalanceInquiryTransaction() {
        super(ECLTransactionType.BALANCE_INQUIRY);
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

}
