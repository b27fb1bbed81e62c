package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.HashMap;
import java.util.Map;

/**
 * A class used to associate a name/value pair with a sensitive value.
 */
@SupportedSince(Version = "4.0.0")
public class ECLAccountCredential {
    private final HashMap<String, ECCSensitiveDataInterface> attributes = new HashMap<>();

    /**
     * Entries are copied, so later changes to arms do not reach this credential. A null map throws
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    public ECLAccountCredential(Map<String, ECCSensitiveDataInterface> arms) {
        attributes.putAll(arms);
    }

    /**
     * Returns null for a name that was not supplied.
     */
    public ECCSensitiveDataInterface getAttribute(String name) {
        return attributes.get(name);
    }

}
