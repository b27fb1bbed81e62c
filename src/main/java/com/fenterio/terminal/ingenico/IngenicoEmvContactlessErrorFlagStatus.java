package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Error Flag Status"
 * Status: Description
 * - 	No contactless transaction detected
 * C Contactless collision detected
 * R Re-tap required
 *
 */
public enum IngenicoEmvContactlessErrorFlagStatus
{
	UNKNOWN("-1"),
	/**
	 * "-" means no contactless transaction was seen, not that a contactless transaction had no
	 * error.
	 */
	NO_CONTACTLESS_DETECTED("-"),
	COLLISION_DETECTED("C"),
	RE_TAP_REQUIRED("R");
	
		
	private static final Map<String, IngenicoEmvContactlessErrorFlagStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus: EnumSet.allOf(IngenicoEmvContactlessErrorFlagStatus.class))
        {
            idLookup.put(contactlessErrorFlagStatus.getId(), contactlessErrorFlagStatus);
        }
    }
		
	private String id;
	
	IngenicoEmvContactlessErrorFlagStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Returns UNKNOWN, never null. "C" (collision) and "R" (re-tap) are matched case-sensitively.
	 */
	public static IngenicoEmvContactlessErrorFlagStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
