/*
 * Decodes a cardholder-verification method byte into a constant by turning it into an 8-bit binary
 * string and matching its low six bits. The byte and hex entry points both feed the binary lookup.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationMethod {

	UNKNOWN(""),
	FAIL_CVM_PROCESSING("000000"),
	PLAINTEXT_PIN_VERIFICATION_BY_ICC("000001"),
	ENCIPHERED_PIN_VERIFICATION_ONLINE("000010"),
	PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE("000011"),
	ENCIPHERED_PIN_VERIFICATION_BY_ICC("000100"),
	ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE("000101"),
	SIGNATURE("011110"),
	NO_CVM_REQUIRED("011111"),
	NO_CVM_PERFORMED("111111");

	private static final Map<String, CardholderValidationMethod> methodsById = new HashMap<String, CardholderValidationMethod>();
	
	private String id;
	
	static {		
		for (CardholderValidationMethod method : EnumSet.allOf(CardholderValidationMethod.class)) {
			methodsById.put(method.getId(), method);
		}		
	}
	
	private CardholderValidationMethod(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * Needs an exact six-character match; any other text, including null or the empty string,
	 * gives UNKNOWN.
	 */
	public static CardholderValidationMethod getCardholderValidationMethodByBinaryString(String binaryString) {
		if (methodsById.containsKey(binaryString)) {
			return methodsById.get(binaryString);
		} else {
			return CardholderValidationMethod.UNKNOWN;
		}
	}
	
	/**
	 * Expects one byte as hex text; "1E" becomes 30, then "11110", padded to "00011110", and chars
	 * 2 to 7 give "011110", which is SIGNATURE. The two top bits are dropped, so "5E" also yields
	 * SIGNATURE. Non-hex text makes the BigInteger constructor throw NumberFormatException.
	 */
	public static CardholderValidationMethod getCardholderValidationMethodByHexString(String methodByteInHexString) {
		BigInteger decimalRepresentation = new BigInteger(methodByteInHexString, 16);
		String binaryRepresentation = decimalRepresentation.toString(2);
		String paddedBinaryRepresentation = String.format("%8s", binaryRepresentation).replace(' ', '0');
		String trimmedBinaryRepresentation = paddedBinaryRepresentation.substring(2, 8);
		return CardholderValidationMethod.getCardholderValidationMethodByBinaryString(trimmedBinaryRepresentation);
	}
	
	/**
	 * Renders the byte as hex through HexDataUtil and decodes it as above.
	 */
	public static CardholderValidationMethod getCardholderValidationMethodByByte(byte methodByte) {
		return getCardholderValidationMethodByHexString(HexDataUtil.byteArrayToHexString(new byte[]{methodByte}));
	}
}
