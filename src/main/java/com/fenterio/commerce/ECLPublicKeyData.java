/*
 * Immutable record of one key entry. Jackson builds it through the creator constructor, where each
 * parameter takes the JSON property with the field's name. The field annotations pin the same
 * names when the object is written back out, so the keys round-trip whatever the getter names are.
 * The getters return the stored strings unchanged.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One EMV certification authority public key, as the gateway sends it for a card reader key
 * update. Every value is a hex string, stored as given.
 */
public class ECLPublicKeyData {

    @JsonProperty("rId")
    private final String rId;
    @JsonProperty("hashId")
    private final String hashId;
    @JsonProperty("cAPublicKeyIndex")
    private final String cAPublicKeyIndex;
    @JsonProperty("digitalSignatureId")
    private final String digitalSignatureId;
    @JsonProperty("cAPublicKey")
    private final String cAPublicKey;
    /**
     * The length is stored as text and is not compared with the length of cAPublicKey.
     */
    @JsonProperty("cAPublicKeyLength")
    private final String cAPublicKeyLength;
    @JsonProperty("exponent")
    private final String exponent;
    /**
     * The checksum is stored as given and is not verified against the key anywhere in this class.
     */
    @JsonProperty("checkSum")
    private final String checkSum;

    /**
     * A property missing from the JSON arrives here as null and is stored as null, since no value
     * is checked.
     */
    @JsonCreator
    public ECLPublicKeyData(@JsonProperty("rId") String rId,
                            @JsonProperty("hashId") String hashId,
                            @JsonProperty("cAPublicKeyIndex") String cAPublicKeyIndex,
                            @JsonProperty("digitalSignatureId") String digitalSignatureId,
                            @JsonProperty("cAPublicKey") String cAPublicKey,
                            @JsonProperty("cAPublicKeyLength") String cAPublicKeyLength,
                            @JsonProperty("exponent") String exponent,
                            @JsonProperty("checkSum") String checkSum) {
        this.rId = rId;
        this.hashId = hashId;
        this.cAPublicKeyIndex = cAPublicKeyIndex;
        this.digitalSignatureId = digitalSignatureId;
        this.cAPublicKey = cAPublicKey;
        this.cAPublicKeyLength = cAPublicKeyLength;
        this.exponent = exponent;
        this.checkSum = checkSum;
    }

    /**
     * The getter name keeps the lowercase letter after "get"; the JSON name still comes from the
     * field annotation.
     */
    public String getrId() {
        return rId;
    }

    public String getHashId() {
        return hashId;
    }

    public String getcAPublicKeyIndex() {
        return cAPublicKeyIndex;
    }

    public String getDigitalSignatureId() {
        return digitalSignatureId;
    }

    public String getcAPublicKey() {
        return cAPublicKey;
    }

    public String getcAPublicKeyLength() {
        return cAPublicKeyLength;
    }

    public String getExponent() {
        return exponent;
    }

    public String getCheckSum() {
        return checkSum;
    }
}
