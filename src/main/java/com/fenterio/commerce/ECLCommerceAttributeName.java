package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * <p>
 * Names to use to identify Commerce properties that can be set or queried.
 * Noms à utiliser pour identifier les propriétés de Commerce qui peuvent être définies ou interrogées.
 * </p>
 */
@CsdkApiChange (version = "6.5.0", type = ECLApiChangeType.Add)
public enum ECLCommerceAttributeName
{
    // Each constant only identifies a property to set or query. Append new names so that existing
    // ordinals stay unchanged.
    UG_INTEGRATOR_ID,
    UG_TERMINAL_PROVISIONING_CODE,
    UG_MERCHANT_ID,
    UG_MERCHANT_PASSWORD,
    UG_TERMINAL_ID,
    UG_PROCESSOR_ACCOUNT,
    UG_HOST_LAST_EMV_KEY_UPDATE_TIME,
    UG_HSM_CARD_ID,
    UG_SURCHARGE_ADVICE_ID,
    UG_DCC_ADVICE_ID
}
