/*
 * Translates the code reported for offline PIN entry into a constant, using a static table filled
 * from every constant; codes not in the table become UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvOfflinePinEnteredStatus {
	UNKNOWN("-1"),
	OFFLINE_PIN_NOT_ENTERED("-"),
	OFFLINE_PIN_ENTERED("P");
	
	private String id;
	private static final Map<String, IngenicoEmvOfflinePinEnteredStatus> statusesById = new HashMap<String, IngenicoEmvOfflinePinEnteredStatus>();
	
	static {
		for (IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus : EnumSet.allOf(IngenicoEmvOfflinePinEnteredStatus.class)) {
			statusesById.put(offlinePinEnteredStatus.getId(), offlinePinEnteredStatus);
		}
	}
	
	IngenicoEmvOfflinePinEnteredStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public static IngenicoEmvOfflinePinEnteredStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
