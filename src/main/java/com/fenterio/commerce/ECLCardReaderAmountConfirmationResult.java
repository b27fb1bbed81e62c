package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * The cardholder's answer to an amount confirmation on the card reader, with the amount and
 * transaction type that were shown.
 */
public class ECLCardReaderAmountConfirmationResult {

    private final ECLMoney amount;
    private final ECLTransactionType transactionType;
    private final boolean confirmed;

    public ECLCardReaderAmountConfirmationResult(ECLMoney amount, ECLTransactionType transactionType, boolean confirmed) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.confirmed = confirmed;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public ECLTransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
