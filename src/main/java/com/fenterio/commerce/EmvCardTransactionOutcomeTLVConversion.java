package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the host's answer in an EMV card transaction outcome into the EMV tags of the authorization
 * response sent to the card reader.
 */
class EmvCardTransactionOutcomeTLVConversion {

    private static final String AUTHORIZATION_RESPONSE_CODE_TAG = "8A";
    private static final String ISSUER_AUTHENTICATION_DATA_TAG = "91";
    private static final String ISSUER_SCRIPT_TEMPLATE_1_TAG = "71";
    private static final String ISSUER_SCRIPT_TEMPLATE_2_TAG = "72";

    /**
     * Issuer authentication data of the form ARPC (8 bytes) followed by the ARC (2 bytes), as
     * hex text.
     */
    private static final int ARPC_WITH_ARC_HEX_LENGTH = 20;
    private static final int ARC_HEX_LENGTH = 4;

    /**
     * 8A carries the authorization response code as text (e.g. "00"); 91, 71 and 72 carry the
     * issuer authentication data and the two issuer script templates as hex. A value the outcome
     * does not have is put as null, which the caller leaves out. For AMEX the response code is the
     * ARC inside the issuer authentication data when that data has the ARPC and ARC form, so the
     * card checks its ARPC against the code it was computed over.
     */
    static Map<String, String> toMap(ECLEmvCardTransactionOutcome outcome, boolean isAmex) {
        final Map<String, String> tlvData = new HashMap<>();
        final String issuerAuthenticationData = outcome.getIccIssuerAuthorization();
        String authorizationResponseCode = outcome.getIccArc();
        if (isAmex && issuerAuthenticationData != null && issuerAuthenticationData.length() == ARPC_WITH_ARC_HEX_LENGTH) {
            final byte[] arc = HexDataUtil.hexStringToByteArray(issuerAuthenticationData.substring(ARPC_WITH_ARC_HEX_LENGTH - ARC_HEX_LENGTH));
            if (arc != null) {
                authorizationResponseCode = new String(arc, StandardCharsets.US_ASCII);
            }
        }

        tlvData.put(AUTHORIZATION_RESPONSE_CODE_TAG, authorizationResponseCode);
        tlvData.put(ISSUER_AUTHENTICATION_DATA_TAG, issuerAuthenticationData);
        tlvData.put(ISSUER_SCRIPT_TEMPLATE_1_TAG, outcome.getIssuerScriptTemplateOne());
        tlvData.put(ISSUER_SCRIPT_TEMPLATE_2_TAG, outcome.getIssuerScriptTemplateTwo());

        return tlvData;
    }
}
