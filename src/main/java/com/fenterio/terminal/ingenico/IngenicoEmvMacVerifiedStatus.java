/*
 * Maps status codes to MAC verification outcomes, building a lookup table once at class load so
 * getStatusById can turn a code into a constant.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvMacVerifiedStatus {
	UNKNOWN("-1"),
	NO_MAC_VERIFICATION_PERFORMED("-"),
	VERIFICATION_PASSED("P"),
	VERIFICATION_FAILED("F");
	
	private String id;
	private static final Map<String, IngenicoEmvMacVerifiedStatus> statusesById = new HashMap<String, IngenicoEmvMacVerifiedStatus>();
	
	static {
		for (IngenicoEmvMacVerifiedStatus macVerifiedStatus : EnumSet.allOf(IngenicoEmvMacVerifiedStatus.class)) {
			statusesById.put(macVerifiedStatus.getId(), macVerifiedStatus);
		}
	}
	
	IngenicoEmvMacVerifiedStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Matching is exact and case-sensitive: "P" gives VERIFICATION_PASSED, but "p" or null falls
	 * through to UNKNOWN, and "-1" reaches UNKNOWN through its own entry.
	 */
	public static IngenicoEmvMacVerifiedStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
