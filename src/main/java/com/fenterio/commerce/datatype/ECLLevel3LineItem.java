/*
 * Constants naming the fields a level 3 line item can carry.
 */
package com.fenterio.commerce.datatype;

public enum ECLLevel3LineItem {
    ITEM_CODE,
    ITEM_COMMODITY_CODE,
    ITEM_DESCRIPTION,
    ITEM_QUANTITY,
    ITEM_UNIT_OF_MEASURE,
    ITEM_UNIT_COST,
    ITEM_TOTAL_COST,
    ITEM_DISCOUNT_AMOUNT,
    ITEM_TAX_AMOUNT,
    ITEM_TAX_RATE;
}
