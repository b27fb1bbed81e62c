/*
 * Lists action result kinds, each carrying a short code in actionStr. For every failure constant
 * the code differs from the constant name, so CARD_READER_INSTALL_FAILED maps to INSTALL_FAILED.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "5.5.0")
public enum ECLBmsActionResultType {
    SUCCESS("SUCCESS"),
    INSTALLED("INSTALLED"),
    CARD_READER_CERT_DOWNLOAD_FAILED("CR_DL_FAILED"),
    POS_DOWNLOAD_FAILED("POS_DL_FAILED"),
    PROPERTIES_DOWNLOAD_FAILED("PROP_DL_FAILED"),
    CARD_READER_INSTALL_FAILED("INSTALL_FAILED"),
    CARD_READER_CERT_CONNECT_FAILED("CONNECT_FAILED");

    public final String actionStr;

    ECLBmsActionResultType(String actionStr) {
        this.actionStr = actionStr;
    }
}
