package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The address verification (AVS) result code the host gave for a transaction, as it sent it.
 */
public class ECLAvsResponseCode {

    @JsonProperty("code")
    private final String code;

    @JsonCreator
    public ECLAvsResponseCode(@JsonProperty("code") String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
