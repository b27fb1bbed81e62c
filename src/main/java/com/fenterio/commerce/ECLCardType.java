/*
 * Lists the card categories an outcome's cardType field can carry, including UNKNOWN.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince (Version = "2.4.0")
public enum ECLCardType
{
    UNKNOWN, CREDIT, DEBIT, EBT_FOOD_STAMP, EBT_CASH_BENEFIT
}
