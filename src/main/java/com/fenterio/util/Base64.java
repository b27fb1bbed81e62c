/*
 * Delegates Base64 encoding and decoding to the impl class, rethrowing its IOException unchecked.
 */
package com.fenterio.util;

import java.io.IOException;

/**
 * Minimal implementation of android.util.Base64
 */
public class Base64 {
    public static final int DEFAULT = 0;

    public static String encodeToString(byte[] input, int flags) {
       // The flags argument is ignored; options are always 0.
       int options = 0;
       try {
            return com.fenterio.util.impl.Base64.encodeBytes(input, options);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
	private static String padForBase64Decode(String value) {
	    // Appends '=' until the length is a multiple of 4, so "QQ" becomes "QQ==" before decoding.
	    while ((value.length() % 4) != 0) {
	    	value += "=";
	    }
	    return value;
	}

    public static byte[] decode(String input, int flags) {
        int options = 0;
        try {
        	input = padForBase64Decode(input);
            return com.fenterio.util.impl.Base64.decode(input, options);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
