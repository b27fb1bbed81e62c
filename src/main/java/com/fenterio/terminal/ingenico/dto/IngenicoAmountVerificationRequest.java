/*
 * Carries a transaction type, a final amount and a flag for resetting the card reader. The type
 * and amount start as null and the flag as false until their setters are called. Nothing here
 * checks that the values are filled.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoAmountVerificationRequest {
    private IngenicoTransactionType transactionType = null;
    private ECLMoney finalAmount = null;
    private boolean resetCardReader;

    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public IngenicoTransactionType getTransactionType() {
        return this.transactionType;
    }

    public void setFinalAmount(ECLMoney finalAmount) {
        this.finalAmount = finalAmount;
    }

    public ECLMoney getFinalAmount() {
        return this.finalAmount;
    }

    public boolean isResetCardReader() {
        return this.resetCardReader;
    }

    public void setResetCardReader(boolean resetCardReader) {
        this.resetCardReader = resetCardReader;
    }
}
