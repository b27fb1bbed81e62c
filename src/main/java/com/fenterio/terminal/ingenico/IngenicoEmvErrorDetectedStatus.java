package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Error Detected Status"
 *  Status: Description
 *  - 	No fatal error detected
 *  F Fatal error detected
 *  K Track 2 data consistency failed
 *  O User interface timeout
 *
 */
public enum IngenicoEmvErrorDetectedStatus
{
	UNKNOWN("-1"),
	/**
	 * "-" rules out only fatal errors. "K" and "O" are reported as separate ids from "F".
	 */
	NO_FATAL_ERROR_DETECTED("-"),
	FATAL_ERROR_DETECTED("F"),
	TRACK2_DATA_CONSISTENCY_FAILED("K"),
	USER_INTERFACE_TIMEOUT("O");
	
	private static final Map<String, IngenicoEmvErrorDetectedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvErrorDetectedStatus errorDetectedStatus: EnumSet.allOf(IngenicoEmvErrorDetectedStatus.class))
        {
            idLookup.put(errorDetectedStatus.getId(), errorDetectedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvErrorDetectedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * UNKNOWN for null or unlisted ids. A lowercase "k" or "o" does not match.
	 */
	public static IngenicoEmvErrorDetectedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
