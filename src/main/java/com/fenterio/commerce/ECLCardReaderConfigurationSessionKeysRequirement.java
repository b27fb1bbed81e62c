package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;

/**
 * The session key types the card reader configuration needs before the transaction can go on.
 */
public class ECLCardReaderConfigurationSessionKeysRequirement {

    private final EnumSet<ECLSessionKeyType> sessionKeyTypes;

    /**
     * The collection is kept by reference, as the tender hands it over.
     */
    public ECLCardReaderConfigurationSessionKeysRequirement(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
        this.sessionKeyTypes = sessionKeyTypes;
    }

    public EnumSet<ECLSessionKeyType> getSessionKeyTypes() {
        return sessionKeyTypes;
    }
}
