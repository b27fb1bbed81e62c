/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Connection attribute ids.
 * Only the constants this project names are declared. The integer code of a constant is its
 * position; toInteger and fromInteger only have to agree with each other.
 */
package com.alnolix.rba_sdk;

public enum ATTRIBUTE_ID
{
    SSL_LOCAL_CERTIFICATE_FILE,
    SSL_PRIVATE_KEY_FILE;

    private static final ATTRIBUTE_ID[] VALUES = values();

    public static int toInteger(ATTRIBUTE_ID id)
    {
        return id.ordinal();
    }

    public static ATTRIBUTE_ID fromInteger(int id)
    {
        if (id < 0 || id >= VALUES.length)
        {
            throw new IllegalArgumentException("Unknown ATTRIBUTE_ID " + id);
        }
        return VALUES[id];
    }
}
