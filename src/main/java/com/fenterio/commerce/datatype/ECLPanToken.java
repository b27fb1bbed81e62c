/*
 * Holds a PAN token value with its provider and token type, serialized by Jackson under the keys
 * token, provider and type. Values come from the three-argument constructor or from Jackson, which
 * fills the annotated private fields because there are no setters.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a PAN token together with its provider and token type.
 */
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
public class ECLPanToken {

    @JsonProperty(value = "token")
    private String token;

    @JsonProperty(value = "provider")
    private ECLPanTokenProviderType provider;

    @JsonProperty(value = "type")
    private ECLPanTokenType type;

    /**
     * Empty constructor lets Jackson create the instance first; the fields stay null until set.
     */
    public ECLPanToken() {
    }
    public ECLPanToken(final String token, final ECLPanTokenProviderType provider, final ECLPanTokenType type) {
        this.token = token;
        this.provider = provider;
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public ECLPanTokenProviderType getProvider() {
        return provider;
    }

    public ECLPanTokenType getType() {
        return type;
    }
}
