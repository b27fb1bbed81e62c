package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Card or Application Blocked Status"
 * Status: Description
 * - 	No card or application block detected
 * B	Card or application blocked has been detected
 *
 */
public enum IngenicoEmvCardOrAppBlockedStatus
{
	UNKNOWN("-1"),
	/**
	 * An unrecognized id gives UNKNOWN rather than "-", so UNKNOWN does not imply the card or
	 * application is unblocked.
	 */
	BLOCK_NOT_DETECTED("-"),
	BLOCK_DETECTED("B");
	
	private static final Map<String, IngenicoEmvCardOrAppBlockedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus: EnumSet.allOf(IngenicoEmvCardOrAppBlockedStatus.class))
        {
            idLookup.put(cardOrAppBlockedStatus.getId(), cardOrAppBlockedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvCardOrAppBlockedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Case-sensitive, so "b" does not match "B" and yields UNKNOWN.
	 */
	public static IngenicoEmvCardOrAppBlockedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
