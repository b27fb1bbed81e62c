/*
 * Money transfer transaction fixed to the OCT money transfer type. It holds an amount and a
 * reference number, and the constructor checks the reference number.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

public class OctMoneyTransferTransaction extends Transaction implements ECLOctMoneyTransferTransactionInterface {
    private final String octRefNumber;
    private final ECLMoney amount;

    public OctMoneyTransferTransaction(ECLMoney amount, String octRefNumber) throws ECLCommerceException {
        super(ECLTransactionType.MONEY_TRANSFER_OCT);
        // The amount is stored before the reference checks and is not validated; a null amount is
        // accepted.
        this.amount = amount;

        // A null or empty reference number is rejected with the not-set code before the length is
        // checked.
        if (octRefNumber == null || octRefNumber.isEmpty()) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionOctRefNumberNotSet);
        }
        // Up to 16 characters are accepted: a 16-character reference passes and a 17-character one
        // fails with the too-long code.
        if (octRefNumber.length() > 16) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionOctRefNumberTooLong);
        }
        this.octRefNumber = octRefNumber;

    }

    public String getOctRefNumber() {
        return octRefNumber;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // Falls back to null when no amount was given, rather than failing.
        return amount != null ? amount.getCurrencyCode() : null;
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
