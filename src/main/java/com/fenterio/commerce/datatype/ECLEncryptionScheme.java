package com.fenterio.commerce.datatype;

public enum ECLEncryptionScheme {

    /**
     * No extra encryption scheme, the data sent is encrypted by
     * protocol itself. (e.g. HTTPS)
     */
    NONE,

    /**
     * The data is secured with TLS 1.2.
     */
    TLS_12;

    /**
     * Only TLS_12 counts as secured; NONE and null return false.
     */
    public static boolean isSecured(final ECLEncryptionScheme encryptionScheme) {
        return (TLS_12 == encryptionScheme);
    }
}
