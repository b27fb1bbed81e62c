package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Auth Response Received Status"
 * Status: 	Description
 * - 	EMV auth response not received yet
 * R	EMV auth response received from the host
 * T	EMV response timed out waiting for reply from the host
 * H	EMV host server is unavailable
 *
 */
public enum IngenicoEmvAuthResponseReceivedStatus
{
	/**
	 * UNKNOWN means the id was unrecognized, while NOT_RECEIVED ("-") means no response yet.
	 */
	UNKNOWN("-1"),
	NOT_RECEIVED("-"),
	RECEIVED("R"),
	TIMEOUT("T"),
	HOST_UNAVAILABLE("H");
	
	private static final Map<String, IngenicoEmvAuthResponseReceivedStatus> idLookup = new HashMap<>();
    
    /**
     * Every constant is registered here, so a new constant needs no other change to be found by
     * lookup.
     */
    static
    {
        for (IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus: EnumSet.allOf(IngenicoEmvAuthResponseReceivedStatus.class))
        {
            idLookup.put(authResponseReceivedStatus.getId(), authResponseReceivedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvAuthResponseReceivedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Exact match only, so lowercase "r" or padded " R" give UNKNOWN.
	 */
	public static IngenicoEmvAuthResponseReceivedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
	
}
