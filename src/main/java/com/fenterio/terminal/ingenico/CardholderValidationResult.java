/*
 * Maps a cardholder-verification result byte to a constant by matching its hex text against each
 * constant's two-digit id. Any text with no matching id falls back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationResult {

	UNKNOWN(""),
	RESULT_UNKNOWN("00"),
	RESULT_FAILED("01"),
	RESULT_SUCCESSFUL("02");
	
	private static final Map<String, CardholderValidationResult> resultsById = new HashMap<String, CardholderValidationResult>();
	
	private String id;
	
	static {
		for (CardholderValidationResult rule : EnumSet.allOf(CardholderValidationResult.class)) {
			resultsById.put(rule.getId(), rule);
		}
	}
	
	private CardholderValidationResult(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * The match is exact string equality, so "02" gives RESULT_SUCCESSFUL while "2" or "03" give
	 * UNKNOWN.
	 */
	public static CardholderValidationResult getCardholderValidationResultByHexString(String resultByteInHexString) {
		if (resultsById.containsKey(resultByteInHexString)) {
			return resultsById.get(resultByteInHexString);
		} else {
			return CardholderValidationResult.UNKNOWN;
		}
	}

	/**
	 * The byte maps to a named result only if HexDataUtil renders it as exactly one of the ids,
	 * for example 0x01 as "01".
	 */
	public static CardholderValidationResult getCardholderValidationResultByByte(byte resultByte) {
		return getCardholderValidationResultByHexString(HexDataUtil.byteArrayToHexString(new byte[]{resultByte}));
	}
	
}
