/*
 * Reports whether EMV processing has begun: "S" maps to EMV_STARTED, "-" to EMV_NOT_STARTED, and
 * any other code to UNKNOWN via a map filled when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvStartedStatus {
	UNKNOWN("-1"),
	EMV_NOT_STARTED("-"),
	EMV_STARTED("S");
	
	private String id;
	private static final Map<String, IngenicoEmvStartedStatus> statusesById = new HashMap<String, IngenicoEmvStartedStatus>();
	
	static {
		for (IngenicoEmvStartedStatus startedStatus : EnumSet.allOf(IngenicoEmvStartedStatus.class)) {
			statusesById.put(startedStatus.getId(), startedStatus);
		}
	}
	
	IngenicoEmvStartedStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * "-1" also returns UNKNOWN, through its own map entry rather than the fallback.
	 */
	public static IngenicoEmvStartedStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
