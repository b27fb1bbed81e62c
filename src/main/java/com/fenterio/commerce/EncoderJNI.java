/*
 * Wraps a native keyed byte transform (encode) and its counterpart (decode) with helpers that
 * convert between UTF-8 text, raw bytes and Base64 strings. Encoding paths turn text into UTF-8
 * bytes, pass them with the key to encode, and may then Base64 the result. Decoding paths run in
 * reverse: Base64 decode, then native decode, then UTF-8 text. Every helper is static, and the
 * only shared value is the charset name.
 */
package com.fenterio.commerce;

import com.fenterio.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

class EncoderJNI {
    private static final String _UTF8 = "UTF-8";

	public static native byte[] decode(byte[] key, byte[] encodedString);
	public static native byte[] encode(byte[] key, byte[] decodedString);

	public static byte[] encodeStringBuilder(byte[] key, StringBuilder decodedString) throws UnsupportedEncodingException {
        final CharSequence csq = decodedString.subSequence(0, decodedString.length());
        // Charset.encode replaces malformed or unmappable characters, such as a lone surrogate,
        // with a replacement byte sequence instead of throwing.
        ByteBuffer bb = Charset.forName(_UTF8).encode(CharBuffer.wrap(csq));
        // The buffer's backing array can be longer than the encoded data, so exactly remaining()
        // bytes are copied out; for "héllo" that is 6 bytes.
        byte[] decodedBytes = new byte[bb.remaining()];
        bb.get(decodedBytes);
	    return encodeBytes(key, decodedBytes);
	}
    
	public static byte[] encodeString(byte[] key, String decodedString) throws UnsupportedEncodingException {
		byte[] decodedBytes = decodedString.getBytes(_UTF8);
		return encodeBytes(key, decodedBytes);
	}

	public static byte[] encodeBytes(byte[] key, byte[] decodedBytes) {
		return encode(key, decodedBytes);
	}

	public static String encodeStringToBase64String(byte[] key, String decodedString) throws UnsupportedEncodingException {
		byte[] encodedBytes = encodeString(key, decodedString);
		
		return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
	}
    
	public static String encodeStringBuilderToBase64String(byte[] key, StringBuilder decodedString) throws UnsupportedEncodingException {
		byte[] encodedBytes = encodeStringBuilder(key, decodedString);
		
		return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
	}
    
	public static String encodeBytesToBase64String(byte[] key, byte[] decodedBytes) {
		byte[] encodedBytes = encodeBytes(key, decodedBytes);
		
		return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
	}
	
	public static byte[] decodeBytes(byte[] key, byte[] encodedBytes) {
		return decode(key, encodedBytes);
	}
	
	public static String decodeBytesToString(byte[] key, byte[] encodedBytes) throws UnsupportedEncodingException {
        return new String(decode(key, encodedBytes), _UTF8);
	}
    
	public static byte[] decodeBase64String(byte[] key, String base64EncodedString) {
		byte[] encodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
		return decodeBytes(key, encodedBytes);
	}
    
	public static StringBuilder decodeBase64StringToStringBuilder(byte[] key, String base64EncodedString) throws UnsupportedEncodingException {
        byte[] decodedBytes = decodeBase64String(key, base64EncodedString);
		StringBuilder buffer = new StringBuilder();
        
		try {
            ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);
			InputStreamReader isr = new InputStreamReader(bis, "UTF8");
			Reader in = new BufferedReader(isr);
			int ch;
			// Characters are read one at a time until read returns -1; an IOException would end
			// the loop silently and return whatever was read so far.
			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);
			}
		} catch (IOException e) { /* shouldn't happen */
		}	
        
        return buffer; 
	}
    
	/**
	 * Unlike the StringBuilder variant, this converts the whole decoded array at once through the
	 * String constructor.
	 */
	public static String decodeBase64StringToString(byte[] key, String base64EncodedString) throws UnsupportedEncodingException {
		byte[] decodedBytes = decodeBase64String(key, base64EncodedString);
        return new String(decodedBytes, _UTF8);
	}
    
}
