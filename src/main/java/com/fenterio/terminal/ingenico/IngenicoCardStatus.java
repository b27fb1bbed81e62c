/*
 * Maps the card presence codes "I", "R" and "P" to constants, resolving anything else to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardStatus {
	UNKNOWN (""),
	INSERTED ("I"),
	REMOVED ("R"),
	PROBLEM ("P");

	private String code;
	private static final Map<String, IngenicoCardStatus> statusByCode = new HashMap<String, IngenicoCardStatus>();
	
	static {
		for(IngenicoCardStatus cardInsertedStatus: EnumSet.allOf(IngenicoCardStatus.class)) {
			statusByCode.put(cardInsertedStatus.getCode(), cardInsertedStatus);
		}
	}
	
	IngenicoCardStatus(String code) {
        this.code = code;
    }
	
	public String getCode() {
		return code;
	}

    /**
     * Null or unlisted ids, such as a lowercase "i", come back as UNKNOWN rather than null.
     */
    public static IngenicoCardStatus getStatusById(String id) {
	    IngenicoCardStatus value = statusByCode.get(id);
	    if (value == null)
	        value = UNKNOWN;
	    return value;
    }
}
