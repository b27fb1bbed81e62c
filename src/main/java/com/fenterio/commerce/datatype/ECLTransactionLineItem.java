package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One item of an itemized transaction, as listed on its receipt. Items are compared by identity, so
 * the same object cannot be added to a transaction twice while equal-looking items can.
 */
public class ECLTransactionLineItem {

    @JsonProperty("description")
    private final String description;
    @JsonProperty("amount")
    private final ECLMoney amount;

    @JsonCreator
    public ECLTransactionLineItem(@JsonProperty("description") String description,
                                  @JsonProperty("amount") ECLMoney amount) {
        this.description = description;
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public ECLMoney getAmount() {
        return amount;
    }
}
