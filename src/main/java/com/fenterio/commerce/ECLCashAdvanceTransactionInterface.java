/*
 * Extends the transaction interface with getAmount, which returns the cash advance amount as
 * ECLMoney.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince (Version = "5.2.0")
public interface ECLCashAdvanceTransactionInterface extends ECLTransactionInterface
{

    public ECLMoney getAmount();
}
