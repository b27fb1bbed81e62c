/*
 * Maps the one-letter confirmation response codes A, D, C and E to constants through a map built
 * when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoConfirmationResponseCode {
    APPROVED("A"),
    DECLINED("D"),
    COMPLETED("C"),
    ERROR("E");

    private String code;
    private static final Map<String, IngenicoConfirmationResponseCode> responseCodeByCode = new HashMap<String, IngenicoConfirmationResponseCode>();

    static {
        for (IngenicoConfirmationResponseCode paymentType : EnumSet.allOf(IngenicoConfirmationResponseCode.class)) {
            responseCodeByCode.put(paymentType.getCode(), paymentType);
        }
    }

    IngenicoConfirmationResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * There is no fallback constant: a lowercase "a", any unlisted code or null returns null.
     */
    public static IngenicoConfirmationResponseCode getByCode(String code) {
        return responseCodeByCode.get(code);
    }
}
