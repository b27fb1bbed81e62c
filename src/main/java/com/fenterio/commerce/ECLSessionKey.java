package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

/**
 * A session key handed out by the account, to be loaded into the card reader.
 */
public class ECLSessionKey {

    private final ECLSessionKeyType sessionKeyType;
    private final ECCSensitiveDataInterface sessionKey;

    public ECLSessionKey(ECLSessionKeyType sessionKeyType, ECCSensitiveDataInterface sessionKey) {
        this.sessionKeyType = sessionKeyType;
        this.sessionKey = sessionKey;
    }

    public ECLSessionKeyType getSessionKeyType() {
        return sessionKeyType;
    }

    public ECCSensitiveDataInterface getSessionKey() {
        return sessionKey;
    }
}
