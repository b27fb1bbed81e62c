package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An encrypted PIN block from the card reader, with the KSN and key management method needed to
 * decrypt it.
 */
public class ECLCardReaderPin {

    @JsonProperty("encryptionMethod")
    private final ECLEncryptionMethod encryptionMethod;
    @JsonProperty("ksn")
    private final String ksn;
    @JsonProperty("pin")
    private final String pin;

    @JsonCreator
    public ECLCardReaderPin(@JsonProperty("encryptionMethod") ECLEncryptionMethod encryptionMethod,
                            @JsonProperty("ksn") String ksn,
                            @JsonProperty("pin") String pin) {
        this.encryptionMethod = encryptionMethod;
        this.ksn = ksn;
        this.pin = pin;
    }

    public ECLEncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    public String getKsn() {
        return ksn;
    }

    public String getPin() {
        return pin;
    }
}
