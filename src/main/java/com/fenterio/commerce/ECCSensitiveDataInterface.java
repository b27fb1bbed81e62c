/*
 * Sensitive card data exposed as characters, a string, raw bytes, cipher text and key random data.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Represents a data object containing sensitive card data.
 *
 */
@SupportedSince(Version = "5.2.0")
public interface ECCSensitiveDataInterface {

    /**
     * Jackson skips the members marked JsonIgnore; getLength, getCipherText and getKeyRandomData
     * carry no mark, so they remain serializable.
     */
    @JsonIgnore public int charAt(int index);
    public int getLength();
    @JsonIgnore public String getData();

    @JsonIgnore public byte[] getDataInRawForm();

    @SupportedSince(Version = "6.5.0")
    public byte[] getCipherText();

    @SupportedSince(Version = "6.5.0")
    public byte[] getKeyRandomData();

}
