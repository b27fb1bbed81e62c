/*
 * Checked exception that carries the error code for a failed JSON read.
 */
package com.fenterio.commerce.saf;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Exception thrown by JniDeserialization methods.
 */
class JniDeserializationException extends Exception {
    /**
     * Callers turn this code into an ECLCommerceError for the native side.
     */
    private ECLCommerceError.Codes code;

    JniDeserializationException(ECLCommerceError.Codes code) {
        this.code = code;
    }

    ECLCommerceError.Codes getCode() {
        return code;
    }
}
