/*
 * Operation result codes, each bound to a fixed number and grouped in bands. 0 is success, 500 and
 * the 700s are gateway and response problems, and the 1000s are credentials. 1500 to 1650 cover
 * request, payment detail and money construction, and the 1700s are JNI problems.
 */
package com.fenterio.spp.hostmodule.api;

public enum EnumOperationResultCode {
    // Success
    SUCCESS(0),

    // Gateway Response Errors
    ERROR_GATEWAY_RESPONSE_UNPARSABLE(500),

    ERROR_RESPONSE_CONTENT_INVALID(700),
    ERROR_RESPONSE_CREDENTIALS_INVALID(710),

    // Credential Errors
    ERROR_CREDENTIAL_PARAMETER_MISSING(1000),
    ERROR_CREDENTIAL_PARAMETER_INVALID(1001),
    ERROR_CREDENTIAL_PARAMETER_VALUE_INVALID(1002),

    // Request Construction Errors
    ERROR_REQUEST_CONSTRUCTION_PARAMETER_MISSING(1500),
    ERROR_REQUEST_CONSTRUCTION_PARAMETER_MISSING_TYPE(1501),
    ERROR_REQUEST_CONSTRUCTION_PARAMETER_MISSING_PAYMENT_DETAIL(1502),
    ERROR_REQUEST_CONSTRUCTION_PARAMETER_MISSING_AMOUNT(1503),

    // Payment Detail Construction Errors
    ERROR_PAYMENT_DETAIL_CONSTRUCTION_PARAMETER_MISSING_TYPE(1600),
    ERROR_PAYMENT_DETAIL_CONSTRUCTION_PARAMETER_MISSING_APPLICATION_PROVIDER_RID(1601),
    ERROR_PAYMENT_DETAIL_CONSTRUCTION_PARAMETER_MISSING_TRANSACTION_ID(1602),

    // Money Construction Errors
    ERROR_MONEY_CONSTRUCTION_PARAMETER_INVALID_AMOUNT_NEGATIVE(1650),

    // JNI Errors
    ERROR_JNI_JSON_UNABLE_TO_PARSE(1700),
    ERROR_JNI_JSON_ENUM_INVALID(1701),
    ERROR_JNI_HOSTMODULE_UNKNOWN(1702),
    ERROR_JNI_HOSTMODULE_MANAGER_UNINITIALIZED(1703),
    ERROR_JNI_JAVA_AND_NATIVE_CODE_INCONSISTENT(1704);

    private int numericValue;

    EnumOperationResultCode(int numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * This method is package-private, so only code in this package can read the number. The number
     * is separate from ordinal(): ERROR_RESPONSE_CONTENT_INVALID has ordinal 2 but value 700, so
     * reordering the constants leaves the numbers intact.
     */
    int toNumericValue() {
        return this.numericValue;
    }
}
