/*
 * Converts a PIN session key load status id into SUCCESS, FAILURE or UNKNOWN through a map filled
 * from all three constants at load time.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPinSessionKeyLoadResponseStatus {

	UNKNOWN("-1"), SUCCESS("0"), FAILURE("1");

	private static final Map<String, IngenicoPinSessionKeyLoadResponseStatus> statusesById = new HashMap<String, IngenicoPinSessionKeyLoadResponseStatus>();

	static {
		for (IngenicoPinSessionKeyLoadResponseStatus status : EnumSet
				.allOf(IngenicoPinSessionKeyLoadResponseStatus.class)) {
			statusesById.put(status.getId(), status);
		}
	}

	private String id;

	private IngenicoPinSessionKeyLoadResponseStatus(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public static IngenicoPinSessionKeyLoadResponseStatus getStatusById(String id) {
		// Anything other than the exact strings "0", "1" or "-1", including null, gives UNKNOWN.
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return IngenicoPinSessionKeyLoadResponseStatus.UNKNOWN;
	}
}
