/*
 * Tells whether a transaction was started on demand or through the payment gateway; it is set once
 * for each transaction details object.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
public enum ECLCardReaderTransactionOrigin {
    ON_DEMAND,
    PAYMENT_GATEWAY
}
