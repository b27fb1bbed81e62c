package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.Serializable;

@SupportedSince(Version = "5.2.0")
public enum ECLInetBootProtocol implements Serializable {
    DHCP,
    STATIC;

    //this version does not want to throw an exception, therefore it checks wrong values and
    // returns null
    public static ECLInetBootProtocol getBootProtocolFromString(String bootProtocolAsString) {
        // Matching is case-insensitive, so "dhcp" gives DHCP. Null input also yields null, because
        // the exception from toUpperCase is caught.
        try {
            return ECLInetBootProtocol.valueOf(bootProtocolAsString.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }
}
