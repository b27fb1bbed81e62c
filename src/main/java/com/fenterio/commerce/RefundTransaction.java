package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Base class for refund transactions
 */
public abstract class RefundTransaction extends Transaction {

    /**
     * The amount may be null. getCurrencyCode then returns null instead of throwing, while
     * getAmount passes the null on to the caller.
     */
    private final ECLMoney amount;

    /**
     * Constructor
     * @param type - Transaction type
     * @param amount - Transaction amount
     */
    public RefundTransaction(ECLTransactionType type, ECLMoney amount) { super(type); this.amount = amount; }

    /**
     * Gets the refund amount
     * @return - the refund amount
     */
    public ECLMoney getAmount() {
        return amount;
    }

    /**
     * Gets the currency code for the refund
     */
    @Override
    public ECLCurrencyCode getCurrencyCode() { return amount != null ? amount.getCurrencyCode() : null; }
}
