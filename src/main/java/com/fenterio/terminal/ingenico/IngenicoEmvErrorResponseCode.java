/*
 * Turns the short error codes of terminal responses into enum constants. A static block fills a
 * lookup table keyed by each constant's code when the class loads, and getFromCode reads it;
 * unlike the status enums beside it, there is no UNKNOWN constant.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/*
 * #### Error Status Codes #### 
 * Unknown codes map to null in getFromCode.
 */
public enum IngenicoEmvErrorResponseCode
{
	APPLICATION_BLOCKED("APBLK"),
	AUTH_REQUEST_SENT_FAILED("ARSF"),
	AUTH_RESPONSE_TIMEOUT("ARRT"),
	CONFIRMATION_RESPONSE_FAILED("CRSF"),
	TRANSACTION_CANCELLED("CAN"),
	CARD_DATA_INVALID("CDIV"),
	CARD_DATA_INVALID_NO_FALLBACK("CDIVN"),
	CARD_APPLICATION_EXPIRED("CEXP"),
	CARD_APPLICATION_BLOCKED("CABLK"),
	TRACK_2_CONSISTENCY_CHECK("T2CF"),
	FATAL_ERROR("FATAL"),
	USER_INTERFACE_TIMEOUT("UITMO"),
	CARD_REMOVED_PREMATURELY("CRPRE"),
	CARD_NOT_SUPPORTED("CNSUP"),
	TRANSACTION_PREPARATION_SENT_FAILED("TPSF");

	
	private static final Map<String, IngenicoEmvErrorResponseCode> codeLookup;
	
	static
	{
		EnumSet<IngenicoEmvErrorResponseCode> codes = EnumSet.allOf(IngenicoEmvErrorResponseCode.class);

		// All codes are distinct, so no put overwrites another.
		codeLookup = new HashMap<>(codes.size());

		for (IngenicoEmvErrorResponseCode code : codes) 
		{
			codeLookup.put(code.getCode(), code);
		}
	}
	
	private String code;
	
	IngenicoEmvErrorResponseCode(String code)
	{
		this.code = code;
	}
	
	private String getCode() 
	{
		return code;
	}
	
	/**
	 * Matching is exact and case-sensitive: "CAN" gives TRANSACTION_CANCELLED, "can" does not.
	 */
	public static IngenicoEmvErrorResponseCode getFromCode(String code) 
	{
		return codeLookup.get(code);
	}
}
