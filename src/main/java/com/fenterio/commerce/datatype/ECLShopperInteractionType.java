package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Type of interaction between the customer and the merchant which trigger the transaction.
 **/
@CsdkApiChange(version = "6.6.0", type = ECLApiChangeType.Add)
public enum ECLShopperInteractionType {
    /**
     * There is no UNSET constant here, so an absent interaction type can only be null.
     */
    IN_PERSON,
    MAIL_ORDER,
    MERCHANT_INITIATED,
    TELEPHONE_ORDER
}
