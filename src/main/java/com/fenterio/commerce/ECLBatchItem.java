/*
 * Pairs a transaction count with a money total for one side of a batch, read from the JSON keys
 * count and total. When the JSON omits them, count stays 0 and total stays null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonProperty;

@CsdkApiChange(
        version = "6.8.0",
        type = ECLApiChangeType.Add
)
public class ECLBatchItem {
    @JsonProperty("count")
    private int count= 0;

    @JsonProperty("total")
    private ECLMoneySupportingNegativeMoney total;

    public ECLBatchItem() {
        //Empty constructor for JSON serializer
    }

    public ECLBatchItem(int count, ECLMoneySupportingNegativeMoney total) {
        this.count = count;
        this.total = total;
    }

    public int getCount(){
        return count;
    }

    public ECLMoneySupportingNegativeMoney getTotal(){
        return total;
    }

}
