/*
 * Maps signature request codes to constants that track a signature from start ("S") to completion
 * ("E"), plus "R" for a paper signature request; getStatusById reads a table built at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvSignatureRequestStatus {
	UNKNOWN("-1"),
	NO_SIGNATURE_REQUEST_DETECTED("-"),
	SIGNATURE_REQUEST_STARTED("S"),
	SIGNATURE_REQUEST_COMPLETED("E"),
	PAPER_SIGNATURE_REQUESTED("R");
	
	private String id;
	private static final Map<String, IngenicoEmvSignatureRequestStatus> statusesById = new HashMap<String, IngenicoEmvSignatureRequestStatus>();
	
	static {
		for (IngenicoEmvSignatureRequestStatus signatureRequestStatus : EnumSet.allOf(IngenicoEmvSignatureRequestStatus.class)) {
			statusesById.put(signatureRequestStatus.getId(), signatureRequestStatus);
		}
	}
	
	IngenicoEmvSignatureRequestStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Codes not in the table, such as null or a lowercase letter, resolve to UNKNOWN.
	 */
	public static IngenicoEmvSignatureRequestStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
