/*
 * Converts the premature card removal flag into a constant: "R" means removal was detected, "-"
 * that it was not, and any other code maps to UNKNOWN via a table built once at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPrematureCardRemovalStatus {
	UNKNOWN("-1"),
	NO_PREMATURE_CARD_REMOVAL_DETECTED("-"),
	PREMATURE_CARD_REMOVAL_DETECTED("R");
	
	private String id;
	private static final Map<String, IngenicoEmvPrematureCardRemovalStatus> statusesById = new HashMap<String, IngenicoEmvPrematureCardRemovalStatus>();
	
	static {
		for (IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus : EnumSet.allOf(IngenicoEmvPrematureCardRemovalStatus.class)) {
			statusesById.put(prematureCardRemovalStatus.getId(), prematureCardRemovalStatus);
		}
	}
	
	IngenicoEmvPrematureCardRemovalStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * The table is only written in the static block, so each lookup just reads it.
	 */
	public static IngenicoEmvPrematureCardRemovalStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
