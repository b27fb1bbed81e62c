/*
 * Maps the string status ids returned during file writes onto named constants. A static map,
 * filled once from every constant when the enum loads, serves the lookups so they avoid scanning
 * the values. Any id not in the map resolves to UNKNOWN rather than null.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoFileWriteStatus {

	UNKNOWN("-1"),
	SUCCESS("0"),
	OUT_OF_ORDER_MESSAGE("1"),
	FILE_IO_ERROR("2"),
	DATA_ERROR("3"),
	ERROR_UNPACKING_FILE("8"),
	ABORT_CURRENT_FILE("9"),
	STARTING_SINGLE_RECORD_FILE_WRITE("15"),
	STARTING_MULTI_RECORD_FILE_WRITE("16"),
	DATA_BLOCK_WRITTEN("17"),

	;

	private static final Map<String, IngenicoFileWriteStatus> statusesById = new HashMap<String, IngenicoFileWriteStatus>();

	static {
		for (IngenicoFileWriteStatus fileWriteStatus : EnumSet.allOf(IngenicoFileWriteStatus.class)) {
			statusesById.put(fileWriteStatus.getId(), fileWriteStatus);
		}
	}

	private String id;

	private IngenicoFileWriteStatus(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public static IngenicoFileWriteStatus getFileWriteStatusById(String id) {
		// Null or blank input, as judged by the helper, returns UNKNOWN at once. Otherwise
		// surrounding whitespace is trimmed first, so " 17 " resolves to DATA_BLOCK_WRITTEN.
		if (ECLStringUtil.isNullOrEmpty(id, true)) {
			return UNKNOWN;
		}
		String trimmedId = id.trim();
		if (statusesById.containsKey(trimmedId)) {
			return statusesById.get(trimmedId);
		} else {
			return UNKNOWN;
		}
	}

}
