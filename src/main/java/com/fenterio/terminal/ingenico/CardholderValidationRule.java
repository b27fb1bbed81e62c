/*
 * Maps a cardholder-verification condition byte to a rule by matching its hex text against each
 * constant's two-digit id, falling back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationRule {

	UNKNOWN(""),
	APPLY_WITH_NO_RESTRICTION("00"),
	APPLY_TO_TXN_WITH_CASH_OR_CASHBACK("01"),
	APPLY_TO_TXN_WITH_NO_CASH_AND_NO_CASHBACK("02"),
	APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL("03"),
	APPLY_TO_TXN_WITH_CASH("04"),
	APPLY_TO_TXN_WITH_CASHBACK("05");
	
	private static final Map<String, CardholderValidationRule> rulesById = new HashMap<String, CardholderValidationRule>();
	
	private String id;
	
	static {
		for (CardholderValidationRule rule : EnumSet.allOf(CardholderValidationRule.class)) {
			rulesById.put(rule.getId(), rule);
		}
	}
	
	private CardholderValidationRule(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * Exact string match only: "03" gives APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, while "06", "3"
	 * or null give UNKNOWN.
	 */
	public static CardholderValidationRule getCardholderValidationRuleByHexString(String ruleByteInHexString) {
		if (rulesById.containsKey(ruleByteInHexString)) {
			return rulesById.get(ruleByteInHexString);
		} else {
			return CardholderValidationRule.UNKNOWN;
		}
	}

	/**
	 * The byte reaches a named rule only when HexDataUtil renders it as one of the ids, for
	 * example 0x05 as "05".
	 */
	public static CardholderValidationRule getCardholderValidationRuleByByte(byte ruleByte) {
		return getCardholderValidationRuleByHexString(HexDataUtil.byteArrayToHexString(new byte[]{ruleByte}));
	}
	
}
