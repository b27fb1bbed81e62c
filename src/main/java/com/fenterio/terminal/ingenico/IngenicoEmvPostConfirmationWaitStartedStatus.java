/*
 * Resolves the post-confirmation wait code, where "-" means not started and "S" started, by
 * looking it up in a map filled from every constant when the class loads; other codes give
 * UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPostConfirmationWaitStartedStatus {
	UNKNOWN("-1"),
	POST_CONFIRMATION_WAIT_NOT_STARTED("-"),
	POST_CONFIRMATION_WAIT_STARTED("S");
	
	private String id;
	private static final Map<String, IngenicoEmvPostConfirmationWaitStartedStatus> statusesById = new HashMap<String, IngenicoEmvPostConfirmationWaitStartedStatus>();
	
	static {
		// The map is keyed by getId, so each constant needs a distinct id, or a later constant
		// would overwrite an earlier one here.
		for (IngenicoEmvPostConfirmationWaitStartedStatus lastPinTryStatus : EnumSet.allOf(IngenicoEmvPostConfirmationWaitStartedStatus.class)) {
			statusesById.put(lastPinTryStatus.getId(), lastPinTryStatus);
		}
	}
	
	IngenicoEmvPostConfirmationWaitStartedStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public static IngenicoEmvPostConfirmationWaitStartedStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
