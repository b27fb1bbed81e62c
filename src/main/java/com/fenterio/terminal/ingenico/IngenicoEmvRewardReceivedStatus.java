/*
 * Decodes the reward exchange code into NOT_RECEIVED, REQUEST_RECEIVED or RESPONSE_SENT through a
 * static map keyed by id, falling back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvRewardReceivedStatus {
	UNKNOWN("-1"),
	NOT_RECEIVED("-"),
	REQUEST_RECEIVED("R"),
	RESPONSE_SENT("S");
	
	private String id;
	private static final Map<String, IngenicoEmvRewardReceivedStatus> statusesById = new HashMap<String, IngenicoEmvRewardReceivedStatus>();
	
	static {
		for (IngenicoEmvRewardReceivedStatus rewardReceivedStatus : EnumSet.allOf(IngenicoEmvRewardReceivedStatus.class)) {
			statusesById.put(rewardReceivedStatus.getId(), rewardReceivedStatus);
		}
	}
	
	IngenicoEmvRewardReceivedStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * For example "S" returns RESPONSE_SENT, while "s" or "Z" returns UNKNOWN because matching is
	 * exact.
	 */
	public static IngenicoEmvRewardReceivedStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
