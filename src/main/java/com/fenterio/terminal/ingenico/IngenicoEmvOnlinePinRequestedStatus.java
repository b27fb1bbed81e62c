/*
 * Decodes the online PIN request code into one of five constants covering request, cancellation
 * and acceptance; a static map built at class load answers getStatusById, defaulting to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvOnlinePinRequestedStatus {
	UNKNOWN("-1"),
	NOT_REQUESTED("-"),
	PIN_ENTRY_REQUESTED("R"),
	PIN_ENTRY_CANCELLED("C"),
	PIN_ACCEPTED("A");
	
	private String id;
	private static final Map<String, IngenicoEmvOnlinePinRequestedStatus> statusesById = new HashMap<String, IngenicoEmvOnlinePinRequestedStatus>();
	
	static {
		for (IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus : EnumSet.allOf(IngenicoEmvOnlinePinRequestedStatus.class)) {
			statusesById.put(onlinePinRequestedStatus.getId(), onlinePinRequestedStatus);
		}
	}
	
	IngenicoEmvOnlinePinRequestedStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Checking containsKey first means a missing code such as "X" or null returns UNKNOWN instead
	 * of the null that get would give.
	 */
	public static IngenicoEmvOnlinePinRequestedStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
