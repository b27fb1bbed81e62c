package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * The authorization mode used for a transaction
 *
 * @since 4.7.0
 *
 */
@SupportedSince(Version = "4.7.0")
public enum ECLTransactionAuthorizationMode {

    /**
     * UNSET marks no mode chosen; only ISSUER and CARD name an authorization mode.
     */
    UNSET, ISSUER, CARD

}
