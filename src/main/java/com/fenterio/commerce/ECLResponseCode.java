package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The response code the host gave for a transaction, as it sent it (e.g. "00"). UNKNOWN stands for
 * no response code and carries a null code.
 */
public class ECLResponseCode {

    public static final ECLResponseCode UNKNOWN = new ECLResponseCode(null);

    @JsonProperty("code")
    private final String code;

    @JsonCreator
    public ECLResponseCode(@JsonProperty("code") String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
