/*
 * Jackson builds each instance through the @JsonCreator constructor from the "type" and "money"
 * fields; both fields are final, so none changes after construction.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One tax applied to a transaction: its type and its amount.
 */
public class ECLTax {

    @JsonProperty("type")
    private final ECLTaxType type;
    @JsonProperty("money")
    private final ECLMoney money;

    /**
     * Either argument may be null; no check is made.
     */
    @JsonCreator
    public ECLTax(@JsonProperty("type") ECLTaxType type, @JsonProperty("money") ECLMoney money) {
        this.type = type;
        this.money = money;
    }

    public ECLTaxType getType() {
        return type;
    }

    public ECLMoney getMoney() {
        return money;
    }
}
